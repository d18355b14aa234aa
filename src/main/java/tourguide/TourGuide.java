package tourguide;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talmelix.flashcard.maker.memory.reminder.R;

/**
 * Shows one step of a tour over an activity: a dimming overlay (TourGuideView) with a hole over
 * the highlighted view, and a tooltip with the step's title and description above, below or
 * beside it (ToolTip.gravity). Both are added to the activity's decor view; clicks on the overlay
 * go to the overlay options' clickListener.
 */
public final class TourGuide {

    /** handed to the overlay: how the highlighted view takes touches (TourGuideView.motionType) */
    public int motionType;
    public View highlightedView;
    public final Activity activity;
    public TourGuideView overlayView;
    public ViewGroup toolTipView;
    public ToolTip toolTip;
    public OverlayOptions overlay;
    /** right-to-left layout: the tooltip is placed by its right margin */
    public final boolean rtl;

    public TourGuide(Activity activity) {
        this.activity = activity;
        this.rtl = activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    /** Shows the step on the target at once if it is laid out, else after its first layout. */
    public void playOn(View target) {
        highlightedView = target;
        if (target.isLaidOut()) {
            startView();
        } else {
            target.getViewTreeObserver().addOnGlobalLayoutListener(new OnceLayoutListener(this));
        }
    }

    public void startView() {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        overlayView = new TourGuideView(activity, highlightedView, overlay);
        overlayView.motionType = motionType;
        overlayView.enforceMotionType();
        overlayView.setOnClickListener(overlay != null && overlay.clickListener != null
                ? overlay.clickListener : new NoOpClickListener());
        decor.addView(overlayView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (toolTip != null && toolTip.enabled) {
            showToolTip(decor);
        } else {
            toolTipView = null;
        }
    }

    private void showToolTip(ViewGroup decor) {
        toolTipView = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.tourguide_tooltip, decor, false);
        toolTipView.setBackgroundColor(toolTip.backgroundColor);
        TextView title = toolTipView.findViewById(R.id.tv_tourguide_title);
        TextView description = toolTipView.findViewById(R.id.tv_tourguide_description);
        title.setText(toolTip.title);
        title.setTextColor(toolTip.textColor);
        title.setVisibility(toolTip.title == null || toolTip.title.isEmpty() ? View.GONE : View.VISIBLE);
        description.setText(toolTip.description);
        description.setTextColor(toolTip.textColor);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        if (toolTip.maxWidth > 0) {
            description.setMaxWidth(toolTip.maxWidth);
        }

        int[] target = new int[2];
        highlightedView.getLocationOnScreen(target);
        toolTipView.measure(View.MeasureSpec.makeMeasureSpec(metrics.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int width = toolTipView.getMeasuredWidth();
        int centreX = target[0] + highlightedView.getWidth() / 2;
        int horizontal = Gravity.getAbsoluteGravity(toolTip.gravity, rtl ? View.LAYOUT_DIRECTION_RTL
                : View.LAYOUT_DIRECTION_LTR) & Gravity.HORIZONTAL_GRAVITY_MASK;
        int x = horizontal == Gravity.LEFT ? centreX - width : horizontal == Gravity.RIGHT ? centreX : centreX - width / 2;
        x = Math.max(0, Math.min(x, metrics.widthPixels - width));

        // Placed by its left margin (right margin when rtl); MarginLayoutListener keeps that and
        // sets the top margin once the height is known.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.TOP | (rtl ? Gravity.RIGHT : Gravity.LEFT));
        params.setMargins(rtl ? 0 : x, 0, rtl ? metrics.widthPixels - width - x : 0, 0);
        decor.addView(toolTipView, params);

        // The gap keeps the tooltip off the hole drawn around the target.
        float gap = overlay != null && (overlay.holeShape == 2 || overlay.holeShape == 3)
                ? overlay.padding * metrics.density
                : Math.max(0, (overlay != null && overlay.radius != -1 ? overlay.radius : overlayView.holeRadius)
                - highlightedView.getHeight() / 2f);
        final ViewTreeObserver observer = toolTipView.getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new MarginLayoutListener(this, target[1], gap, params));
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                toolTipView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                toolTipView.setLayoutParams(params);
            }
        });
        if (toolTip.enterAnimation != null) {
            toolTipView.startAnimation(toolTip.enterAnimation);
        }
    }

    /**
     * The tooltip's top: above the target for TOP gravity, below it for BOTTOM, else centred on
     * it; gap is the space between them. Kept on the screen.
     */
    public int getYForTooltip(int gravity, int toolTipHeight, int targetY, float gap) {
        int vertical = gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int y;
        if (vertical == Gravity.TOP) {
            y = (int) (targetY - toolTipHeight - gap);
        } else if (vertical == Gravity.BOTTOM) {
            y = (int) (targetY + highlightedView.getHeight() + gap);
        } else {
            y = targetY + (highlightedView.getHeight() - toolTipHeight) / 2;
        }
        int screenHeight = activity.getResources().getDisplayMetrics().heightPixels;
        return Math.max(0, Math.min(y, screenHeight - toolTipHeight));
    }
}
