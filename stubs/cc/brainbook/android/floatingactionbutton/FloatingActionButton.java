// Stand-in for the maker's floating action button (cc.brainbook.android.floatingactionbutton): a
// round-ended button with its text (a word, or "+" on a menu's main button). When draggable, a
// drag that starts on it moves its FloatingActionsMenu (if the menu allows dragging) instead of
// clicking.
package cc.brainbook.android.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.Button;

public class FloatingActionButton extends Button {
    private boolean mDraggable;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0xFF3F51B5);
        background.setCornerRadius(28 * context.getResources().getDisplayMetrics().density);
        setBackground(background);
        setTextColor(Color.WHITE);
        setAllCaps(false);
    }

    public void isDraggable(boolean draggable) {
        mDraggable = draggable;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        FloatingActionsMenu menu = getParent() instanceof FloatingActionsMenu ? (FloatingActionsMenu) getParent() : null;
        if (!mDraggable || menu == null || !menu.mDraggable) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getRawX();
                mDownY = event.getRawY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - mDownX;
                float dy = event.getRawY() - mDownY;
                if (!mMoved && Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    mMoved = true;
                    setPressed(false);
                }
                if (mMoved) {
                    menu.setTranslationX(menu.getTranslationX() + dx);
                    menu.setTranslationY(menu.getTranslationY() + dy);
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mMoved) {
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }
}
