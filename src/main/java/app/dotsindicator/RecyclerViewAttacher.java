/*
 * Fixes the attacher's type parameters to RecyclerView and its adapter.
 */
package app.dotsindicator;

import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerViewAttacher extends DotsIndicatorAttacher<RecyclerView, RecyclerView.Adapter<?>> {
}
