package com.talmelix.flashcard.launch.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.talmelix.flashcard.main.activity.GuideActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start as the tests take it: the launch intent of the manifest started as a launcher would, then each
 * activity the app starts, the way the system starts it. The storage permission is granted beforehand.
 */
public final class AppLaunch {
    private AppLaunch() {
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static LaunchActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(LaunchActivity.class.getName(), intent.getComponent().getClassName());
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** The activity that {@code from} started last, started by its intent. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    public static AlertDialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    public static void chooseRow(AlertDialog dialog, int row) {
        ListView list = dialog.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        idle();
    }

    /** Skip on the carousel; its result goes back to the launch screen. */
    public static void skipCarousel(LaunchActivity launch) {
        Intent intent = shadowOf(launch).peekNextStartedActivity();
        CarouselActivity carousel = next(launch, CarouselActivity.class);
        carousel.findViewById(R.id.btn_skip).performClick();
        shadowOf(launch).receiveResult(intent, shadowOf(carousel).getResultCode(), shadowOf(carousel).getResultIntent());
        idle();
    }

    /** The whole start to the home screen: on a first run the language dialog's first row and Skip. */
    public static GuideActivity home() {
        LaunchActivity launch = launch();
        AlertDialog dialog = showingDialog();
        if (dialog != null) {
            chooseRow(dialog, 0);
        }
        if (CarouselActivity.class.getName().equals(shadowOf(launch).peekNextStartedActivity().getComponent().getClassName())) {
            skipCarousel(launch);
        }
        return next(launch, GuideActivity.class);
    }
}
