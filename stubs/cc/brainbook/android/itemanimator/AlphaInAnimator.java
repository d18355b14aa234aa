/*
 * Stand-in for the cc.brainbook item animator library: rows fade in when added and fade out
 * when removed, which is what RecyclerView's DefaultItemAnimator does for adds and removes.
 */
package cc.brainbook.android.itemanimator;

import androidx.recyclerview.widget.DefaultItemAnimator;

public class AlphaInAnimator extends DefaultItemAnimator {
}
