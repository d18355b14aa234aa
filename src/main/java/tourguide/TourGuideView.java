/*
 * Draws a screen-sized translucent overlay with a transparent hole over a target view and decides
 * which touches reach what lies beneath. The constructor records the target's screen position and
 * default hole size; onDraw fills an offscreen bitmap with the overlay color, erases the hole from
 * it and copies it onto the view. onDetachedFromWindow frees the bitmap and stops animators.
 */
package tourguide;

import android.animation.AnimatorSet;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;

public final class TourGuideView extends FrameLayout {
    public Paint clearPaint;
    public Paint holeFillPaint;
    public Bitmap overlayBitmap;
    public Canvas overlayCanvas;
    public Activity activity;

    public OverlayOptions overlayOptions;
    public TextPaint textPaint;
    public View holeView;
    public float density;
    public int[] holeLocation;
    public RectF holeRect;
    public int holeRadius;
    public int motionType;
    public ArrayList<AnimatorSet> animatorSets;

    public TourGuideView(Activity activity, View holeView, OverlayOptions overlayOptions) {
        super(activity);
        this.activity = activity;
        this.holeView = holeView;
        // FrameLayout skips onDraw by default; without this the overlay would never be painted.
        setWillNotDraw(false);
        // text paint
        textPaint = new TextPaint();
        textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.LEFT);
        Point size = new Point();
        size.x = this.activity.getResources().getDisplayMetrics().widthPixels;
        size.y = this.activity.getResources().getDisplayMetrics().heightPixels;
        // If creating the display-sized bitmap throws an Exception, overlayBitmap stays null and
        // onDraw never copies anything to the screen.
        try {
            overlayBitmap = Bitmap.createBitmap(size.x, size.y,
                    Bitmap.Config.ARGB_4444);
            overlayCanvas = new Canvas(overlayBitmap);

        } catch (Exception e) {
            overlayBitmap = null;
            overlayCanvas = new Canvas();
        }
        new Paint().setColor(0xCC000000);
        clearPaint = new Paint();
        clearPaint.setColor(getResources().getColor(android.R.color.transparent));
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        // CLEAR mode makes every shape drawn with this paint erase overlay pixels to transparent,
        // which is how the hole is cut; the white color has no visible effect.
        holeFillPaint = new Paint();
        holeFillPaint.setColor(Color.WHITE);
        holeFillPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        holeFillPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        Log.d("tourguide", "getHeight: " + size.y);
        Log.d("tourguide", "getWidth: " + size.x);
        enforceMotionType();
        this.overlayOptions = overlayOptions;
        // holeView location on the screen
        holeLocation = new int[2];
        // Read once here and reused by onDraw, while isInsideHole reads the position again on
        // every touch.
        this.holeView.getLocationOnScreen(holeLocation);
        // Default hole radius is 20 dp plus half the larger side: density 2 and a 100x60 px target
        // give 40 + 50 = 90 px.
        density = activity.getResources().getDisplayMetrics().density;
        // calculate default radius
        holeRadius = (int) (density * 20) + (this.holeView.getHeight() > this.holeView.getWidth() ?
                this.holeView.getHeight() : this.holeView.getWidth()) / 2;
        // 0 makes enforceMotionType leave the target's touch handling alone.
        motionType = 0;
        // rounded square hole
        if (this.overlayOptions != null && this.overlayOptions.holeShape == 3) {
            // Built only here, for shape 3; padding 10 at density 2 extends the rectangle 20 px
            // past each side.
            int scaledScreenPadding = (int) (this.overlayOptions.padding * density);
            this.holeRect = new RectF(holeLocation[0] - scaledScreenPadding + 0,
                    holeLocation[1] - scaledScreenPadding + 0,
                    holeLocation[0] + this.holeView.getWidth() + scaledScreenPadding + 0,
                    holeLocation[1] + this.holeView.getHeight() + scaledScreenPadding + 0);
        }
    }

    /**
     * Mode 2 installs a touch listener on holeView, mode 3 makes it non-clickable; other values or
     * a null holeView change nothing.
     */
    public void enforceMotionType() {
        Log.d("tourguide", "enforceMotionType 1");
        if (this.holeView != null) {
            Log.d("tourguide", "enforceMotionType 2");
            if (motionType != 0) {
                if (motionType == 2) {// click only
                    Log.d("tourguide", "enforceMotionType 3");
                    Log.d("tourguide", "only Clicking");
                    // Returning false lets holeView handle the touch itself, while its parent is
                    // told not to intercept the gesture.
                    this.holeView.setOnTouchListener(new OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // disable parent pass touch events
                            TourGuideView.this.holeView.getParent().requestDisallowInterceptTouchEvent(true);
                            return false;
                        }
                    });
                } else if (motionType == 3) {// swipe only
                    Log.d("tourguide", "enforceMotionType 4");
                    Log.d("tourguide", "only Swiping");
                    holeView.setClickable(false);
                }
            }
        }
    }

    /**
     * Compares raw screen coordinates with the target's current bounds, edges included; padding
     * and hole shape are ignored.
     */
    public boolean isInsideHole(MotionEvent event) {
        int[] holePt = new int[2];
        holeView.getLocationOnScreen(holePt);
        return event.getRawY() >= holePt[1] && event.getRawY() <= holePt[1] + holeView.getHeight()
                && event.getRawX() >= holePt[0] && event.getRawX() <= holePt[0] + holeView.getWidth();
    }

    /**
     * Inside the hole, blockClickThrough consumes the touch so nothing gets it; otherwise
     * returning false leaves it to views beneath.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // detect if touchEvent is inside the bounding rect of the hole
        if (holeView != null) {
            //just used for consume event
            if (isInsideHole(event) && overlayOptions != null && (overlayOptions.blockClickThrough)) {
                Log.d("tourguide", "block user clicking through hole");
                return true;
            }
            if (isInsideHole(event)) {
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The canvas releases the bitmap before recycling, and nulling it makes later onDraw calls
        // skip the copy.
        overlayCanvas.setBitmap(null);

        if (overlayBitmap != null && (!overlayBitmap.isRecycled())) {
            overlayBitmap.recycle();
            overlayBitmap = null;
        }
        // end() runs before listeners are removed, so they still receive their end callbacks.
        if (animatorSets != null && (!animatorSets.isEmpty())) {
            for (int i = 0; i < animatorSets.size(); i++) {
                animatorSets.get(i).end();
                animatorSets.get(i).removeAllListeners();
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // drawColor blends over existing pixels, so without this wipe each redraw would stack more
        // of the translucent color.
        if (overlayBitmap != null) {overlayBitmap.eraseColor(0x00000000);}// clear bitmap

        if (overlayOptions != null) {
            overlayCanvas.drawColor(overlayOptions.backgroundColor);

            int scaledScreenPadding = (int) (overlayOptions.padding * density);

            Log.i("TOURGUIDE",
                    String.format("**********PADDING: %s**********", scaledScreenPadding));

            if (overlayOptions.holeShape == 2) {// square
                overlayCanvas.drawRect(holeLocation[0] - scaledScreenPadding + 0,
                        holeLocation[1] - scaledScreenPadding + 0,
                        holeLocation[0] + holeView.getWidth() + scaledScreenPadding + 0,
                        holeLocation[1] + holeView.getHeight() + scaledScreenPadding + 0, holeFillPaint);
            } else if (overlayOptions.holeShape == 4) {// no hole
                overlayCanvas.drawCircle(holeLocation[0] + holeView.getWidth() / 2 + 0,
                        holeLocation[1] + holeView.getHeight() / 2 + 0, 0, holeFillPaint);
            } else if (overlayOptions.holeShape == 3) {// rounded square
                // Corners are 10 dp, which is 30 px at density 3.
                int radius = (int) (10 * density);
                overlayCanvas.drawRoundRect(holeRect, radius, radius, holeFillPaint);
            } else {// circle
                // -1 picks the constructor's holeRadius; any other value is used as pixels.
                int circleHoleRadius =
                        overlayOptions.radius == -1 ? holeRadius : overlayOptions.radius;
                overlayCanvas.drawCircle(holeLocation[0] + holeView.getWidth() / 2 + 0,
                        holeLocation[1] + holeView.getHeight() / 2 + 0, circleHoleRadius,
                        holeFillPaint);
            }
        }
        // The bitmap holds screen coordinates but is drawn at this view's origin, so the hole
        // lines up only when the overlay starts at the screen's top-left.
        if (overlayBitmap != null) {canvas.drawBitmap(overlayBitmap, 0, 0, null);}
    }

    /**
     * Only the touch rule is reapplied; holeLocation, holeRadius and holeRect keep the
     * constructor's values.
     */
    public void setViewHole(View holeView) {
        this.holeView = holeView;
        enforceMotionType();
    }
}
