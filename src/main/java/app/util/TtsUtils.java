/*
 * Speaks text through whichever TextToSpeech.speak overload the running API level offers, passing
 * the utterance id directly or through the older parameter map.
 */
package app.util;

import android.speech.tts.TextToSpeech;

import androidx.annotation.NonNull;

import java.util.HashMap;

public abstract class TtsUtils {
    @SuppressWarnings("deprecation")
    public static int speak(@NonNull TextToSpeech tts, String text, int queueMode, String utteranceId) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // No extra engine parameters are passed; the result is the engine's SUCCESS or ERROR
            // code.
            return tts.speak(text, queueMode, null, utteranceId);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceId);
            return tts.speak(text, queueMode, params);
        }
    }
}
