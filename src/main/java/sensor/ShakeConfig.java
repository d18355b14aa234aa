package sensor;

import androidx.annotation.NonNull;

import shake.ShakeDetector;

/** Applies the shake sensitivity setting ("key_shake_detector_sensitivity") to a detector. */
public final class ShakeConfig {

    private ShakeConfig() {
    }

    public static void setSensitivity(@NonNull ShakeDetector detector, int sensitivity) {
        detector.sensitivity = sensitivity;
    }
}
