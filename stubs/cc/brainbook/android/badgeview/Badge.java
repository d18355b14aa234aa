// Stand-in for the maker's badge API (cc.brainbook.android.badgeview): the badge type and the
// listener told about a drag of the badge (the drag states are the constants below).
package cc.brainbook.android.badgeview;

import android.view.View;

public interface Badge {

    interface BadgeDragListener {
        int STATE_START = 1;
        int STATE_CANCELED = 2;
        int STATE_SUCCEED = 3;

        void onDragStateChanged(int dragState, Badge badge, View targetView);
    }
}
