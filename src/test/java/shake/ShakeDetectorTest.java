/*
 * Shakes the home screen through Robolectric's sensor manager shadow and checks when the shake
 * detector the application set up opens the feedback screen. shake feeds fake accelerometer events
 * to every registered listener. The activity shadow's queue of started activities shows what
 * opened, and the sensor shadow's listener list shows whether the detector is registered.
 */
package shake;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import app.util.PrefsUtils;

import com.talmelix.flashcard.feedback.activity.FeedbackActivity;
import com.talmelix.flashcard.main.activity.GuideActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class ShakeDetectorTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
    /**
     * Each test adds this sensor with addSensor before building the activity, so the detector
     * finds an accelerometer when it registers.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    /** Acceleration well above the hard threshold (15 m/s²) for the given time. */
    private void shake(long length) {
        // One event every 50 ms from 0 to length inclusive, so 500 gives 11 events and 800 gives
        // 17.
        for (long ms = 0; ms <= length; ms += 50) {
            // The vector's length is about 31.6 m/s², the square root of 30² + 9.8², about twice
            // the threshold; timestamps are given in nanoseconds.
            sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{30f, 0f, 9.8f})
                    .setTimestamp(ms * 1_000_000L).build());
        }
    }

    @Test
    public void aShakeOpensFeedbackWithAScreenshotOnlyWhileResumedAndEnabled() {
        sensors.addSensor(accelerometer);
        // the detector is the one MyApplication made and registered; the home screen is shaken
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        shake(500);
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), intent.getComponent().getClassName());
        // The feedback intent carries the screenshot as a byte array extra.
        assertNotNull(intent.getByteArrayExtra(FeedbackActivity.KEY_SCREENSHOT_BYTE_ARRAY));

        controller.pause();
        // Pausing leaves no sensor listener registered.
        assertTrue(sensors.getListeners().isEmpty());

        // With the setting off, a shake after resuming must start nothing.
        PrefsUtils.putBoolean(app, "key_enable_shake_detector", false);
        controller.resume();
        shake(500);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void oneLongShakeOpensFeedbackOnce() {
        sensors.addSensor(accelerometer);
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        shake(800);
        // getNextStartedActivity removes what it returns, so a null second call shows that the 800
        // ms shake started only one screen.
        assertNotNull(shadowOf(controller.get()).getNextStartedActivity());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
