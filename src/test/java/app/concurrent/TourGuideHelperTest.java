/*
 * Robolectric tests for TourGuideHelper.showTour. The first builds an activity with two buttons
 * and runs a two-step tour. It follows the tour by finding the TourGuideView child of the decor
 * view, tapping outside the hole, and finally checking the closing dialog and the dismiss
 * callback. The second removes the only target before its first layout, then counts the overlays
 * after a bounded run of main-looper tasks. Both tests drive the main looper by hand, so each step
 * that can queue work is followed by an idle or runOneTask before any assertion.
 */
package app.concurrent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.util.PrefsUtils;

import com.talmelix.flashcard.maker.memory.reminder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tourguide.TourGuideView;

@RunWith(RobolectricTestRunner.class)
public class TourGuideHelperTest {

    /**
     * Scans only the decor view's direct children and returns the first TourGuideView, or null
     * when none is attached. The first test reads null as "the overlay has gone". The second test
     * counts children itself instead, because this method would hide a duplicate.
     */
    private static TourGuideView overlay(ViewGroup decor) {
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof TourGuideView) {
                return (TourGuideView) decor.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Sends a down and then an up at the same point, the up 50 ms later on the event clock, then
     * idles the main looper so any work the tap queued has run before the caller asserts. The
     * coordinates are relative to the view that receives the events.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tourShowsEachStepOverTheActivityAndAdvancesOnTap() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        AppCompatActivity activity = controller.get();
        // The theme is set after get() but before create(), so onCreate already runs with
        // R.style.AppTheme.
        activity.setTheme(R.style.AppTheme);
        controller.create();
        LinearLayout content = new LinearLayout(activity);
        Button add = new Button(activity);
        Button check = new Button(activity);
        content.addView(add);
        content.addView(check);
        activity.setContentView(content);
        // Resuming and making the activity visible only after the content is set lets layout give
        // both buttons real positions and sizes, which the tooltip position check below needs.
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        // A one-element array lets the anonymous callback set a flag that the test reads
        // afterwards; a local boolean could not be assigned from inside it.
        final boolean[] dismissed = {false};

        // The arrays are parallel: index i pairs a target view with its title, description and
        // gravity, so both steps here place their tooltip at Gravity.BOTTOM.
        TourGuideHelper.showTour(activity, new View[]{add, check}, new String[]{"Add", "Check"},
                new String[]{"Adds a card", "Checks in"}, new int[]{Gravity.BOTTOM, Gravity.BOTTOM},
                new TourGuideHelper.TourCallback() {
                    @Override
                    public void onStep(int index, String name) {
                    }

                    @Override
                    public void onDismiss() {
                        dismissed[0] = true;
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        TourGuideView first = overlay(decor);
        assertNotNull(first);
        assertEquals(add, first.holeView);
        TextView title = decor.findViewById(R.id.tv_tourguide_title);
        assertEquals("Add", title.getText().toString());
        assertTrue(title.isShown());
        // the tooltip lies below the highlighted button
        int[] at = new int[2];
        ((View) title.getParent()).getLocationOnScreen(at);
        int[] target = new int[2];
        add.getLocationOnScreen(target);
        // The tooltip's container must start at or below the button's bottom edge. For example, a
        // button at y=100 with height 48 requires the container's top to be at 148 or more.
        assertTrue(at[1] >= target[1] + add.getHeight());

        // a tap away from the hole moves the tour to the next anchor
        tap(decor, decor.getWidth() - 5, decor.getHeight() - 5);
        TourGuideView second = overlay(decor);
        assertEquals(check, second.holeView);
        // Each step gets a new TourGuideView rather than reusing the old one. The test therefore
        // checks the new overlay's hole and also that the first overlay has been detached.
        assertNull(first.getParent());
        assertEquals("Check", ((TextView) decor.findViewById(R.id.tv_tourguide_title)).getText().toString());

        // after the last anchor the overlay goes and OK on the closing dialog stores the tour as shown
        tap(decor, decor.getWidth() - 5, decor.getHeight() - 5);
        assertNull(overlay(decor));
        // Clicking the positive button and then idling lets its handler run before the stored
        // prefs and the dismissed flag are read.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PrefsUtils.getStringSet(activity, null).contains(activity.getLocalClassName()));
        assertTrue(dismissed[0]);
    }

    @Test
    public void aStepWhoseTargetLeavesBeforeItsFirstLayoutIsShownOnce() {
        // setup() takes the activity through create, start, resume and visible in one call, so the
        // empty content below lays out normally.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        LinearLayout content = new LinearLayout(activity);
        activity.setContentView(content);
        shadowOf(Looper.getMainLooper()).idle();
        // a row added (not laid out yet: the step waits for the next layout) and taken away, as a swiped card
        Button add = new Button(activity);
        content.addView(add);
        // The callback is null here, so this test observes no step or dismiss events, only the
        // overlays in the decor view.
        TourGuideHelper.showTour(activity, new View[]{add}, new String[]{"Add"}, new String[]{"Adds a card"},
                new int[]{Gravity.BOTTOM}, null);
        // The button is removed before any main-looper task runs, so the step that waits for the
        // next layout sees a target that is no longer in the hierarchy.
        content.removeView(add);
        for (int i = 0; i < 100; i++) { // a bounded run: the fault is an endless layout loop
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        int overlays = 0;
        for (int i = 0; i < decor.getChildCount(); i++) {
            overlays += decor.getChildAt(i) instanceof TourGuideView ? 1 : 0;
        }
        // Exactly one overlay: the step must be shown, and it must not be shown again on every
        // pass of the loop.
        assertEquals(1, overlays);
    }
}
