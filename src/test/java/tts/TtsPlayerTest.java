/*
 * Reads a card aloud on the review screen against Robolectric's TextToSpeech shadow. The test
 * stores one card whose front is rich text and sets preferences for the back side's voice, rate
 * and pitch. It then starts ReviewActivity for that card and completes the engine's initialisation
 * by hand. It checks the utterances queued for the front and plays the back once the front's end
 * utterance is reported done. Last, it checks that destroying the activity stops and shuts down
 * the engine.
 */
package tts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.view.View;

import app.concurrent.TourGuideHelper;
import app.database.MemoryDatabase;
import app.util.PrefsUtils;

import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.HeadSpan;

import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.activity.ReviewActivity;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TtsPlayerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private Realm realm;

    @Before
    public void setUp() {
        realm = MemoryDatabase.getRealm();
        // The tour guide is turned off for every test in this class.
        PrefsUtils.putBoolean(context, "key_show_tour_guide", false);
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
    }

    @Test
    public void readsTheFrontThenTheBackInItsOwnVoiceRateAndPitchThenReleasesTheEngine() {
        // "Head bold tail": a heading over "Head bold" with "bold" also bold inside it
        SpannableStringBuilder front = new SpannableStringBuilder("Head bold tail");
        // The heading covers 0 to 9, "Head bold"; the bold span covers 5 to 9, "bold", inside it.
        front.setSpan(new HeadSpan(), 0, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        front.setSpan(new BoldSpan(), 5, 9, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The front is stored as the rich editor's JSON so the review screen receives the spans
        // along with the text.
        long id = MemoryDatabase.getInstance().insertCard(realm, 1, RichEditorJsonHelper.toJson(front, front.length()),
                "back text", 3, MemoryDatabase.getInstance().getDefaultDeck(realm, context), "", "", 0, 0, true);
        PrefsUtils.putInt(context, "key_tts_play_interval", 0);
        PrefsUtils.putBoolean(context, "key_tts_enable_special", true);
        PrefsUtils.putBoolean(context, "key_tts_enable_secondary", true);
        PrefsUtils.putInt(context, "key_tts_secondary_rate", 150);
        PrefsUtils.putInt(context, "key_tts_secondary_pitch", 80);
        // The back side's voice is set by name, and ShadowTextToSpeech is given a voice of that
        // name so the screen can select it.
        PrefsUtils.putString(context, "key_tts_secondary_voice", "back-voice");
        Voice backVoice = new Voice("back-voice", Locale.UK, Voice.QUALITY_NORMAL, Voice.LATENCY_NORMAL, false,
                Collections.emptySet());
        ShadowTextToSpeech.addVoice(backVoice);
        // Marks the speaker tour as already shown.
        TourGuideHelper.markTourShown(context, "tts_tour_Guide");

        ActivityController<ReviewActivity> controller = Robolectric.buildActivity(ReviewActivity.class,
                new Intent(context, ReviewActivity.class).putExtra("key_item_id", id)).setup();
        ReviewActivity activity = controller.get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The shadow does not call the init listener on its own, so success is reported here
        // before the speaker button is checked.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        shadowOf(Looper.getMainLooper()).idle();
        View fab = activity.findViewById(R.id.fab_speaker);
        assertEquals(View.VISIBLE, fab.getVisibility());

        fab.performClick();
        // the styled text once, then the rest, then the end mark of the side
        assertEquals(Arrays.asList("Head bold", "tail", " "), shadowOf(tts).getSpokenTextList());
        // The front ends when its end utterance is reported done; the back then follows as the
        // fourth spoken text.
        shadowOf(tts).getUtteranceProgressListener().onDone("utterance_id_end");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("back text", shadowOf(tts).getSpokenTextList().get(3));
        assertEquals(backVoice, shadowOf(tts).getCurrentVoice());
        // Rate and pitch are read by reflection from TextToSpeech's private mParams bundle.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        assertEquals(150, ((Number) params.get("rate")).intValue());
        assertEquals(80, ((Number) params.get("pitch")).intValue());

        // Pausing, stopping and destroying the activity must stop speech, shut the engine down and
        // hide the speaker button.
        controller.pause().stop().destroy();
        assertTrue(shadowOf(tts).isStopped());
        assertTrue(shadowOf(tts).isShutdown());
        assertEquals(View.GONE, fab.getVisibility());
    }
}
