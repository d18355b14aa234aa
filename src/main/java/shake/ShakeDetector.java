package shake;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmelix.flashcard.feedback.activity.FeedbackActivity;

import java.io.ByteArrayOutputStream;

import app.util.PrefsUtils;

/**
 * Shake to send feedback. Registered by the application for the activity lifecycle, it listens to
 * the accelerometer (Square's seismic) while an activity is resumed and the setting
 * "key_enable_shake_detector" is on (default on). A shake takes a screenshot of that activity
 * and opens the feedback screen with it.
 */
public final class ShakeDetector implements Application.ActivityLifecycleCallbacks,
        com.squareup.seismic.ShakeDetector.Listener {

    /** Longest side of the screenshot; the feedback screen shows it below 1024 px anyway. */
    private static final int SCREENSHOT_MAX_SIZE = 1023;

    /** The detector the application made; the settings screen starts, stops and tunes it. */
    public static ShakeDetector instance;

    /** Acceleration (m/s²) a shake must pass: 11 light, 13 medium, 15 hard. */
    public int sensitivity = com.squareup.seismic.ShakeDetector.SENSITIVITY_MEDIUM;

    @Nullable
    private com.squareup.seismic.ShakeDetector detector;
    @Nullable
    private Activity resumedActivity;

    public ShakeDetector() {
        instance = this;
    }

    /** Starts listening to the accelerometer, with the current sensitivity. */
    public void start(@NonNull SensorManager sensorManager) {
        if (detector == null) {
            detector = new com.squareup.seismic.ShakeDetector(this);
        } else {
            detector.stop();
        }
        detector.setSensitivity(sensitivity);
        detector.start(sensorManager);
    }

    public void stop() {
        if (detector != null) {
            detector.stop();
        }
    }

    @Override
    public void hearShake() {
        final Activity activity = resumedActivity;
        // No second feedback screen over the feedback screens.
        if (activity == null || activity.isFinishing()
                || activity.getClass().getName().startsWith("com.talmelix.flashcard.feedback.")) {
            return;
        }
        final Intent intent = new Intent().setClass(activity, FeedbackActivity.class);
        final byte[] screenshot = takeScreenshot(activity);
        if (screenshot != null) {
            intent.putExtra(FeedbackActivity.KEY_SCREENSHOT_BYTE_ARRAY, screenshot);
        }
        activity.startActivity(intent);
        // The rest of a long shake opens no second one; the next activity to resume is heard again.
        resumedActivity = null;
    }

    /** The activity's window as PNG bytes, scaled to fit an Intent extra; null when not laid out. */
    @Nullable
    private static byte[] takeScreenshot(@NonNull Activity activity) {
        final View view = activity.getWindow().getDecorView();
        final int width = view.getWidth();
        final int height = view.getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        final float scale = Math.min(1f, (float) SCREENSHOT_MAX_SIZE / Math.max(width, height));
        final Bitmap bitmap = Bitmap.createBitmap(Math.max(1, Math.round(width * scale)),
                Math.max(1, Math.round(height * scale)), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.scale(scale, scale);
        view.draw(canvas);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        bitmap.recycle();
        return out.toByteArray();
    }

    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        resumedActivity = activity;
        if (PrefsUtils.getBoolean(activity, "key_enable_shake_detector", Boolean.TRUE)) {
            start((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        }
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        if (resumedActivity == activity) {
            resumedActivity = null;
        }
        stop();
    }

    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(@NonNull Activity activity) {
    }

    @Override
    public void onActivityStopped(@NonNull Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
    }
}
