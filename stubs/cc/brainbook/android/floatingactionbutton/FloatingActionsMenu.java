// Stand-in for the maker's FloatingActionsMenu (cc.brainbook.android.floatingactionbutton): a
// vertical column whose children from the layout (the actions) show above a main "+" button; the
// main button expands and collapses them. mDraggable lets the main button drag the whole menu.
package cc.brainbook.android.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

public class FloatingActionsMenu extends LinearLayout {
    public boolean mDraggable;
    public FloatingActionButton mMainButton;
    private boolean mExpanded;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
        mMainButton = new FloatingActionButton(context);
        mMainButton.setText("+");
        mMainButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mExpanded) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        addView(mMainButton, new LayoutParams(size, size));
        collapse();
    }

    public void expand() {
        setActionsVisibility(VISIBLE);
        mExpanded = true;
    }

    public void collapse() {
        setActionsVisibility(GONE);
        mExpanded = false;
    }

    private void setActionsVisibility(int visibility) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != mMainButton) {
                child.setVisibility(visibility);
            }
        }
    }
}
