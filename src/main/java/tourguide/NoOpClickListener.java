/*
 * Click listener whose onClick does nothing with any click.
 */
package tourguide;

import android.view.View;

public final class NoOpClickListener implements View.OnClickListener {
    @Override
    public void onClick(View v) {
    }
}
