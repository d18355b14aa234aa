/*
 * Speaks flashcards with Android TextToSpeech, started and configured from a floating action
 * button. ttsInit creates the engine and shows the button once it reports success. play then
 * builds a list of Utterance objects for the current card's title and front, or for its back,
 * queues them in order, and ends with a blank marker utterance. When that marker finishes,
 * onUtteranceDone waits a configured interval and calls playNext, which moves playCount on and,
 * after the configured number of rounds, asks the CardProvider for the next card. Several settings
 * are kept in preferences under keys suffixed per screen mode, and stopGeneration lets ttsStop and
 * ttsDestroy cancel a pending continuation.
 */
package tts;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Parcelable;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Editable;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;

import app.util.PrefsUtils;
import app.util.TtsUtils;

import app.concurrent.TourGuideHelper;
import app.concurrent.ToastManager;

import cc.brainbook.android.richeditortoolbar.bean.SpanBean;
import cc.brainbook.android.richeditortoolbar.bean.TextBean;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import cc.brainbook.android.richeditortoolbar.span.character.BlockSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BoldSpan;
import cc.brainbook.android.richeditortoolbar.span.character.BorderSpan;
import cc.brainbook.android.richeditortoolbar.span.paragraph.HeadSpan;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.talmelix.flashcard.activity.CardDetailActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.activity.ReviewActivity;

import io.realm.RealmObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import log.Logger;

import textutil.EditableUtils;
import textutil.SpanStartComparator;

/**
 * Speaks the current card with TextToSpeech, controlled by a floating action button.
 */
public final class TtsPlayer {
    /**
     * CardProvider Interface
     */
    public interface CardProvider {
        /**
         * Get the current card to play back
         *
         * @return the current card
         */
        RealmCardItem getCurrentCard();

        /**
         * Automatically advance to the next item in list
         *
         * @param currentItem The current card
         * @return Successfully advance to the next card or not
         */
        boolean advanceCard(final RealmCardItem currentItem);
    }

    /**
     * Default pause, in seconds, between a side finishing and the next playNext. onUtteranceDone
     * multiplies it by 1000, and the key_tts_play_interval preference overrides it.
     */
    private static final int DELAYED_TIME_AFTER_ON_DONE = 3;

    /**
     * Base preference keys. Every read or write appends _review, _detail or _list according to
     * mode, so each screen type keeps its own value.
     */
    private static final String KEY_TTS_ENABLE_AUTO_PLAY = "key_tts_enable_auto_play";
    private static final String KEY_TTS_ENABLE_ONLY_FRONT = "key_tts_enable_only_front";
    private static final String KEY_TTS_MAX_PLAY_ROUND = "key_tts_max_play_round";

    private static final String KEY_TTS_FILTER_INCLUDE_SPECIAL = "key_tts_filter_include_special";
    private static final String KEY_TTS_FILTER_EXCLUDE_REG = "key_tts_filter_exclude_reg";
    /**
     * Default exclusion pattern, returned by getExcludeRegex when nothing is stored for the mode.
     * It matches URL-like text with one of the listed schemes, so enqueue deletes such text before
     * it is spoken.
     */
    public static final String FILTER_EXCLUDE_REG =
            "(https?|ftp|file|mailto|content)://[-A-Za-z0-9+&@#/%?=~_|!:,.;]+[-A-Za-z0-9+&@#/%=~_|]";

    /**
     * Ids for the title and for the trailing blank utterance. Only UTTERANCE_ID_END makes
     * onUtteranceDone continue; body pieces use "start,end" character offsets as their ids.
     */
    private static final String UTTERANCE_ID_TITLE = "utterance_id_title";
    private static final String UTTERANCE_ID_END = "utterance_id_end";

    public final Activity activity;
    public final FloatingActionButton fab;
    public final CardProvider provider;

    /**
     * Null until ttsInit runs, and null again after a failed init or ttsDestroy. play and the
     * long-click listener return early while it is null.
     */
    public TextToSpeech tts;
    /**
     * Counts the sides spoken for currentItem. Even values mean title plus front and odd values
     * mean the back, so playCount / 2 is the number of finished rounds, which is compared with
     * getMaxPlayRound. It is reset to 0 when the card changes or the provider advances.
     */
    public int playCount;
    public RealmCardItem currentItem;
    /**
     * Written only on the UI thread, inside updateSpeakingIcon's posted task. It stays null until
     * the first such task runs.
     */
    public Boolean speaking;
    /**
     * ttsStop and ttsDestroy increment it. onUtteranceDone captures it before its pause and drops
     * the continuation if it has changed, so a stop during the pause is not undone by playNext.
     */
    private volatile int stopGeneration;
    /**
     * Fixed at construction from the activity type. It selects the preference-key suffix and the
     * dialog title, and MODE_LIST is the fallback for any other activity.
     */
    public final int mode;
    private static final int MODE_LIST = 0;
    private static final int MODE_REVIEW = 1;
    private static final int MODE_DETAIL = 2;

    /**
     * Looks up the speaker button in the activity's layout, so the activity's content view must
     * already be set. The listeners are attached separately through bindListeners.
     */
    public TtsPlayer(@NonNull final Activity activity, final CardProvider provider) {
        this.activity = activity;
        this.provider = provider;
        this.mode = activity instanceof ReviewActivity ? MODE_REVIEW :
                activity instanceof CardDetailActivity ? MODE_DETAIL : MODE_LIST;
        this.fab = activity.findViewById(R.id.fab_speaker);
    }

    /**
     * On the first call it creates the engine with the button hidden, and onInit shows the button.
     * On later calls it stops current speech and shows the button at once. Both paths start
     * playback when auto-play is enabled for this mode.
     */
    public final void ttsInit() {
        Logger.debug("TextToSpeech# ttsInit()# ");

        if (tts == null) {
            updateSpeakingIcon(false);
            fab.setVisibility(View.GONE);
            // A one-element array lets the anonymous listener write a flag that the enclosing
            // method reads.
            final boolean[] initFailed = {false};
            tts = new TextToSpeech(activity, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(final int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        Logger.debug("TextToSpeech# onInit(): status == TextToSpeech.SUCCESS ");

                        // ttsDestroy and the failure branch set tts to null. If it is null here,
                        // there is no engine to attach the progress listener to.
                        if (tts == null) {
                            Logger.error("Error! TextToSpeech# onInit(): TextToSpeech is null");
                            return;
                        }

                        // The progress callbacks do their UI work through runOnUiThread, both in
                        // updateSpeakingIcon and in onUtteranceDone.
                        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                            @Override
                            public void onStart(String utteranceId) {
                                Logger.debug("TextToSpeech# onStart(String utteranceId): %s", utteranceId);
                                updateSpeakingIcon(true);
                                if (UTTERANCE_ID_TITLE.equals(utteranceId)) {
                                }
                            }

                            @Override
                            public void onDone(String utteranceId) {
                                Logger.debug("TextToSpeech# onDone(String utteranceId): %s", utteranceId);
                                onUtteranceDone(TtsPlayer.this, utteranceId);
                            }

                            @Override
                            public void onError(String utteranceId) {
                                Logger.error("Error! TextToSpeech# onError(String utteranceId): %s", utteranceId);
                                // Errors take the same path as completions, so a failed end marker
                                // still continues to the next side instead of stalling playback.
                                onUtteranceDone(TtsPlayer.this, utteranceId);
                            }
                        });

                        // Posted to the UI thread because it changes the button's visibility and
                        // may start play.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Logger.debug("TextToSpeech# onInit(): mTextToSpeech.isSpeaking(): %s", tts.isSpeaking());

                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                    tts.getLanguage();
                                }

                                fab.setVisibility(View.VISIBLE);

                                if (isAutoPlay()) {
                                    play();
                                }
                            }
                        });
                    } else {
                        // On failure tts is cleared and the button stays hidden, so the user
                        // cannot start playback.
                        Logger.error("Error! TextToSpeech# onInit(): status: %s", status);
                        initFailed[0] = true;
                        tts = null;
                    }
                }
            });
            if (initFailed[0])
                tts = null;
        } else {
            // The engine already exists, so speech and any pending continuation from before are
            // cut off before the button is shown again.
            ttsStop();
            fab.setVisibility(View.VISIBLE);

            if (isAutoPlay()) {
                play();
            }
        }
    }

    /**
     * Builds and queues speech for the current side of the current card. playCount selects the
     * side. If that side yields nothing to speak, the loop tries the next side until something is
     * queued or the round limit is reached. When nothing is queued at all, playNext is scheduled
     * instead, so the provider can advance.
     */
    public final void play() {
        if (activity == null || tts == null)
            return;

        // Refuses to start when the engine reports speaking while this player's own flag is false.
        // When this player is the one speaking, its queue is replaced further down.
        if (!speaking && tts.isSpeaking()) {
            Toast.makeText(activity, activity.getString(R.string.tts_is_busy), Toast.LENGTH_SHORT).show();
            return;
        }

        final RealmCardItem currentCard = provider.getCurrentCard();
        if (currentCard == null || !RealmObject.isValid(currentCard)) {
            Toast.makeText(activity, activity.getString(R.string.card_activity_invalid_item), Toast.LENGTH_SHORT).show();
            return;
        }

        // A different card, or a card whose Realm object is no longer valid, restarts from the
        // front side. Playing the same card again keeps the side count.
        if (currentItem == null || !RealmObject.isValid(currentItem) || !currentCard.equals(currentItem))
            playCount = 0;
        currentItem = currentCard;

        ArrayList<Utterance> utterances = new ArrayList<>();
        // Even counts speak the title and front, odd counts the back; skip ahead while nothing is left to speak
        do {
            // The system default rate and pitch are stored as percentages: 100 becomes 1.0f and
            // 150 becomes 1.5f.
            float rate  = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.TTS_DEFAULT_RATE, 100) / 100.0f;
            float pitch = Settings.Secure.getInt(activity.getContentResolver(), Settings.Secure.TTS_DEFAULT_PITCH, 100) / 100.0f;
            String text;
            if (playCount % 2 == 0) {
                // A title is queued only on the front side, and only when it has non-whitespace
                // content.
                if (!TextUtils.isEmpty(currentItem.getTitle()) && currentItem.getTitle().trim().length() > 0) {
                    utterances.add(new Utterance(currentItem.getTitle(), rate, pitch, UTTERANCE_ID_TITLE));
                }
                text = currentItem.getFrontText();
            } else {
                if (isOnlyFront()) {
                    // In a do-while, continue jumps to the loop condition, which increments
                    // playCount, so the next pass reads the front side again.
                    continue;
                }
                // With a secondary voice enabled, the back side uses its own stored rate and pitch
                // percentages in place of the system defaults.
                if (PrefsUtils.getBoolean(activity, "key_tts_enable_secondary", false)) {
                    rate  = PrefsUtils.getInt(activity, "key_tts_secondary_rate", 100) / 100.0f;
                    pitch = PrefsUtils.getInt(activity, "key_tts_secondary_pitch", 100) / 100.0f;
                }
                text = currentItem.getBackText();
            }

            // Example with max rounds 2 and an empty back. At playCount 1 nothing is queued, and
            // the condition raises it to 2; 2/2=1<2, so the front is tried. At playCount 3 the
            // back is empty again, and 4/2=2 ends the loop with nothing queued.
            splitAndQueue(utterances, rate, pitch, text);
        } while (utterances.isEmpty() && ++playCount / 2 < getMaxPlayRound());

        if (!utterances.isEmpty()) {
            if (tts.isSpeaking()) {
                Logger.error("Error! TextToSpeech# ttsPlay()# textToSpeech is speaking... clearing queue.");
                // ttsStop bumps stopGeneration, so an end marker still pending from the old queue
                // will not trigger playNext.
                ttsStop();
            }
            utterances.add(new Utterance(" ", 0, 0, UTTERANCE_ID_END)); // Add blank utterance to complete play

            // On API 23+, use the default voice for the front and the secondary voice for the back
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // On the front side playCount is even, so front speech uses the engine's default
                // voice.
                if (playCount % 2 == 0) {
                    final Voice defaultVoice = tts.getDefaultVoice();
                    if (defaultVoice != null && !defaultVoice.equals(tts.getVoice()))
                        tts.setVoice(defaultVoice);
                } else if (PrefsUtils.getBoolean(activity, "key_tts_enable_secondary", false)) {
                    // Finds the secondary voice by its stored name among the installed voices. A
                    // missing name or voice falls back to the default voice.
                    String otherVoice = PrefsUtils.getString(activity, "key_tts_secondary_voice", null);
                    Voice voice = null;
                    final Set<Voice> voices = tts.getVoices();
                    if (voices != null) {
                        for (Voice temp : voices) {
                            if (temp.getName().equals(otherVoice)) {
                                voice = temp;
                                break;
                            }
                        }
                    }
                    if (voice == null)
                        voice = tts.getDefaultVoice();
                    if (voice != null && !voice.equals(tts.getVoice()))
                        tts.setVoice(voice);
                }
            }

            // Speak the list
            for (Utterance utter : utterances) {
                Logger.debug("TextToSpeech# ttsPlay()# ttsSpeak.speak(): %s, %d, %s", utter.text, utter.queueMode, utter.utteranceId);

                TextToSpeech tts = this.tts;
                final int queueMode = utter.queueMode;
                final float speechRate = utter.speechRate;
                final float pitch = utter.pitch;
                String utteranceId = utter.utteranceId;

                // Rate and pitch are engine-wide and are set before each speak call. The end
                // marker carries 0, so it keeps whatever the previous utterance set.
                if (speechRate > 0)
                    tts.setSpeechRate(speechRate);

                if (pitch > 0)
                    tts.setPitch(pitch);

                int statusCode = TextToSpeech.SUCCESS;

                // Split text into 4000 characters on a word boundary
                String[] tempList = utteranceId.split(",");
                // An id of the form "start,end" gives the utterance's offset in the plain text,
                // and chunk ids are computed from that start. Other ids, such as the title's,
                // start counting at 0 for any chunks, but keep their own id for the final piece.
                int startIndex = 0;
                if (tempList.length > 1)
                    startIndex = Integer.parseInt(tempList[0]);
                String sentence = utter.text;
                // Example: for a 5000-character sentence whose last space within the first 4000 is
                // at 3990, characters 0..3990 are spoken, and the rest continues from that space.
                // With no space past index 0, the cut falls exactly at 4000.
                while (sentence.length() > 4000) {
                    int idx = sentence.substring(0, 4000).lastIndexOf(" ");
                    String splitPoint = sentence.substring(0, idx > 0 ? idx : 4000);

                    // Speak each chunk with its own offsets as utterance id
                    int endIndex = startIndex + splitPoint.length();
                    utteranceId = String.format(Locale.ENGLISH, "%d,%d", startIndex, endIndex);
                    int currentStatusCode = TtsUtils.speak(tts, splitPoint, queueMode, utteranceId);
                    if (currentStatusCode != TextToSpeech.SUCCESS) {
                        statusCode = TextToSpeech.ERROR;
                    }
                    // Move to the next chunk of this sentence
                    sentence = sentence.substring(idx > 0 ? idx : 4000);
                    startIndex = endIndex;
                }
                // Speak the last bit of this sentence
                if (sentence.length() != 0) {
                    // Only offset-style ids are rewritten for the tail. The title and end marker
                    // keep their fixed ids, which onStart and onUtteranceDone compare against.
                    if (tempList.length > 1) {
                        int endIndex = startIndex + sentence.length();
                        utteranceId = String.format(Locale.ENGLISH, "%d,%d", startIndex, endIndex);
                    }
                    int currentStatusCode = TtsUtils.speak(tts, sentence, queueMode, utteranceId);
                    if (currentStatusCode != TextToSpeech.SUCCESS) {
                        statusCode = TextToSpeech.ERROR;
                    }
                }

                // statusCode records whether any chunk of this utterance failed. The result is
                // only logged, and playback goes on.
                if (statusCode == TextToSpeech.SUCCESS) {
                    Logger.debug("Success! TextToSpeech# ttsPlay()# utteranceId: %s", utter.utteranceId);
                } else {
                    Logger.error("Error! TextToSpeech# ttsPlay()# utteranceId: %s", utter.utteranceId);
                }
            }
        } else {
            // With nothing to speak on this card, playNext is posted through the toast executor
            // and then the UI thread instead of being called directly, so play returns before
            // playNext runs.
            ToastManager.getInstance().executor.execute(new Runnable() {
                @Override
                public void run() {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playNext(TtsPlayer.this);
                        }
                    });
                }
            });
        }
    }

    /**
     * Moves to the next side. Once playCount / 2 reaches the round limit, the provider is asked to
     * advance; if it cannot, playback ends with a toast and a reset count. Example with a limit of
     * 1: after the back, playCount becomes 2, and 2/2=1>=1, so the card advances.
     */
    public static void playNext(final TtsPlayer player) {
        Logger.debug("TextToSpeech# playNext()# mTextToSpeechCount: %s", player.playCount);

        player.updateSpeakingIcon(false);

        player.playCount++;
        if (player.playCount / 2 >= player.getMaxPlayRound()) {
            if (!player.provider.advanceCard(player.currentItem)) {
                Logger.debug("TextToSpeech# ttsPlayFinished()# mTextToSpeechCount: %s", player.playCount);
                player.playCount = 0;
                player.updateSpeakingIcon(false);
                Toast.makeText(player.activity, player.activity.getString(R.string.tts_play_finished), Toast.LENGTH_SHORT).show();
                return;
            }

            // Reset here as well as in play, because play resets only when it sees a different
            // card. If advanceCard returns true but keeps the same card, this restarts it from the
            // front.
            player.playCount = 0;
        }

        player.play();
    }

    /**
     * One queued speech request. A speechRate or pitch of 0 or less leaves the engine's current
     * value in place. The constructor sets queueMode to QUEUE_ADD, so items play in list order
     * after whatever is already queued.
     */
    public static final class Utterance {
        public String text;
        public int queueMode;
        public float speechRate;
        public float pitch;
        public String utteranceId;

        public Utterance(final String text, final float speechRate, final float pitch, final String utteranceId) {
            this.text = text;
            this.queueMode = TextToSpeech.QUEUE_ADD;
            this.speechRate = speechRate;
            this.pitch = pitch;
            this.utteranceId = utteranceId;
        }
    }

    /**
     * A tap starts playback. Until "tts_tour_Guide" is in the stored string set, a dialog explains
     * the feature first. Both buttons start playback, but only the neutral one marks the tour as
     * shown, so pressing OK brings the dialog back on the next tap.
     */
    public final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.debug("TextToSpeech# mFABTextToSpeech.onClick()# mTextToSpeechCount: %s", playCount);

            final Set<String> stringSet = PrefsUtils.getStringSet(activity, new ArraySet<>());
            if (!stringSet.contains("tts_tour_Guide")) {
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity)
                        .setMessage(R.string.tts_play_msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                play();
                            }
                        })
                        .setNeutralButton(R.string.tool_guide_alert, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                TourGuideHelper.markTourShown(activity, "tts_tour_Guide");
                                play();
                            }
                        });
                dialogBuilder.show();
            } else {
                play();
            }
        }
    };

    /**
     * A long press stops playback while this player is speaking, and otherwise opens the settings
     * dialog for this screen mode. Both paths return true, so the event is consumed.
     */
    public final View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if (tts == null) return true;

            Logger.debug("TextToSpeech# mFABTextToSpeech.onLongClick()# mTextToSpeech.isSpeaking(): %s", tts.isSpeaking());

            if (speaking && tts.isSpeaking()) {
                ttsStop();
            } else {
                @SuppressLint("InflateParams")
                final View dialogView = activity.getLayoutInflater().
                        inflate(R.layout.layout_dialog_tts, null);

                final CheckBox cbLoop = dialogView.findViewById(R.id.cb_tts_is_loop_play);
                cbLoop.setChecked(PrefsUtils.getBoolean(activity, "key_tts_enable_loop_play_list", false));
                // The loop option is shown only in list mode; review and detail have higher
                // constants and hide it.
                cbLoop.setVisibility(mode > MODE_LIST ? View.GONE : View.VISIBLE);

                final CheckBox cbAutoPlay = dialogView.findViewById(R.id.cb_tts_is_auto_play);
                cbAutoPlay.setChecked(isAutoPlay());

                final CheckBox cbOnlyFront = dialogView.findViewById(R.id.cb_tts_is_only_front);
                cbOnlyFront.setChecked(isOnlyFront());

                final NumberPicker npMaxPlayRound = dialogView.findViewById(R.id.np_tts_max_play_round);
                // The picker limits rounds to 1..9.
                npMaxPlayRound.setMinValue(1);
                npMaxPlayRound.setMaxValue(9);
                npMaxPlayRound.setValue(getMaxPlayRound());

                final CheckBox cbIncludeSpecial = dialogView.findViewById(R.id.cb_tts_filter_include_special);
                cbIncludeSpecial.setChecked(isIncludeSpecial());

                final EditText etExcludeReg = dialogView.findViewById(R.id.et_tts_filter_exclude_reg);
                etExcludeReg.setText(getExcludeRegex());

                final Button button = dialogView.findViewById(R.id.btn_tts_filter_exclude_validate);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Validation here only reports its result; nothing is saved until OK is
                        // pressed.
                        boolean valid;
                        try {
                            Pattern.compile(etExcludeReg.getText().toString());
                            valid = true;
                        } catch (PatternSyntaxException e) {
                            e.printStackTrace();
                            valid = false;
                        }
                        Toast.makeText(activity, valid ?
                                activity.getString(R.string.tts_regular_expression_validation_succeeded) :
                                activity.getString(R.string.tts_regular_expression_validation_failed), Toast.LENGTH_SHORT).show();
                    }
                });

                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity)
                        .setTitle(((mode == MODE_REVIEW) ? activity.getString(R.string.tooltip_review) :
                                        ((mode == MODE_DETAIL) ? activity.getString(R.string.title_card_detail) : activity.getString(R.string.title_card_list))) +
                                " TTS " + activity.getString(R.string.setting_activity_title))
                        .setView(dialogView)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                PrefsUtils.putBoolean(activity, "key_tts_enable_loop_play_list", cbLoop.isChecked());
                                // Each setting is saved under its base key plus the mode suffix,
                                // matching the getters below. The loop setting has no suffix and
                                // is shared across modes.
                                PrefsUtils.putBoolean(activity, mode == MODE_REVIEW ? KEY_TTS_ENABLE_AUTO_PLAY + "_review" :
                                        mode == MODE_DETAIL ? KEY_TTS_ENABLE_AUTO_PLAY + "_detail" : KEY_TTS_ENABLE_AUTO_PLAY + "_list", cbAutoPlay.isChecked());

                                PrefsUtils.putBoolean(activity, mode == MODE_REVIEW ? KEY_TTS_ENABLE_ONLY_FRONT + "_review" :
                                        mode == MODE_DETAIL ? KEY_TTS_ENABLE_ONLY_FRONT + "_detail" : KEY_TTS_ENABLE_ONLY_FRONT + "_list", cbOnlyFront.isChecked());
                                PrefsUtils.putInt(activity, mode == MODE_REVIEW ? KEY_TTS_MAX_PLAY_ROUND + "_review" :
                                        mode == MODE_DETAIL ? KEY_TTS_MAX_PLAY_ROUND + "_detail" : KEY_TTS_MAX_PLAY_ROUND + "_list", npMaxPlayRound.getValue());

                                PrefsUtils.putBoolean(activity, mode == MODE_REVIEW ? KEY_TTS_FILTER_INCLUDE_SPECIAL + "_review" :
                                        mode == MODE_DETAIL ? KEY_TTS_FILTER_INCLUDE_SPECIAL + "_detail" : KEY_TTS_FILTER_INCLUDE_SPECIAL + "_list", cbIncludeSpecial.isChecked());

                                final String excludeRegex = etExcludeReg.getText().toString();
                                // An invalid pattern is not saved, so the previous one stays in
                                // effect. The other settings above are saved regardless.
                                boolean valid;
                                try {
                                    Pattern.compile(excludeRegex);
                                    valid = true;
                                } catch (PatternSyntaxException e) {
                                    e.printStackTrace();
                                    valid = false;
                                }
                                if (valid)
                                    PrefsUtils.putString(activity, mode == MODE_REVIEW ? KEY_TTS_FILTER_EXCLUDE_REG + "_review" :
                                            mode == MODE_DETAIL ? KEY_TTS_FILTER_EXCLUDE_REG + "_detail" : KEY_TTS_FILTER_EXCLUDE_REG + "_list", excludeRegex);
                                else
                                    Toast.makeText(activity, activity.getString(R.string.tts_regular_expression_validation_failed), Toast.LENGTH_SHORT).show();
                            }
                        })
                        .setNegativeButton(android.R.string.no, null);
                alertDialog.show();
            }

            return true;
        }
    };

    /**
     * Continues playback after a side's end marker and ignores all other ids. The pause runs on
     * the thread that delivered the callback. stopGeneration is captured before the pause, so a
     * ttsStop or ttsDestroy during it cancels the pending playNext. Example: with the default
     * interval of 3, the thread waits 3000 ms and then posts playNext.
     */
    public static void onUtteranceDone(final TtsPlayer player, final String utteranceId) {
        if (player.activity == null)
            return;

        if (UTTERANCE_ID_END.equals(utteranceId)) {
            final int generation = player.stopGeneration;
            // sleep a bit between each speaking
            try {
                // The interval preference is in whole seconds; multiplying by 1000L makes the
                // product a long.
                Thread.sleep(PrefsUtils.getInt(player.activity,
                        "key_tts_play_interval", DELAYED_TIME_AFTER_ON_DONE) * 1000L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            player.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (generation != player.stopGeneration)
                        return;
                    playNext(player);
                }
            });
        }
    }

    /**
     * The getters read preferences on every call, so settings saved by the dialog take effect on
     * the next play with no cached state.
     */
    public final boolean isAutoPlay() {
        return PrefsUtils.getBoolean(activity,
                mode == MODE_REVIEW ? KEY_TTS_ENABLE_AUTO_PLAY + "_review" :
                        mode == MODE_DETAIL ? KEY_TTS_ENABLE_AUTO_PLAY + "_detail" :
                                KEY_TTS_ENABLE_AUTO_PLAY + "_list",
                false);
    }

    public final boolean isOnlyFront() {
        return PrefsUtils.getBoolean(activity,
                mode == MODE_REVIEW ? KEY_TTS_ENABLE_ONLY_FRONT + "_review" :
                        mode == MODE_DETAIL ? KEY_TTS_ENABLE_ONLY_FRONT + "_detail" :
                                KEY_TTS_ENABLE_ONLY_FRONT + "_list",
                false);
    }

    /**
     * Unlike the filter settings, this flag is global, not per mode. When it is set, styled spans
     * use the special rate and pitch.
     */
    public final boolean isSpecialEnabled() {
        return PrefsUtils.getBoolean(activity, "key_tts_enable_special", false);
    }

    /**
     * Returns the stored pattern for this mode, or FILTER_EXCLUDE_REG when none is stored. An
     * empty stored string turns off filtering in enqueue.
     */
    public final String getExcludeRegex() {
        return PrefsUtils.getString(activity,
                mode == MODE_REVIEW ? KEY_TTS_FILTER_EXCLUDE_REG + "_review" :
                        mode == MODE_DETAIL ? KEY_TTS_FILTER_EXCLUDE_REG + "_detail" :
                                KEY_TTS_FILTER_EXCLUDE_REG + "_list",
                FILTER_EXCLUDE_REG);
    }

    /**
     * When true, splitAndQueue speaks only the styled spans and drops the plain text around them.
     */
    public final boolean isIncludeSpecial() {
        return PrefsUtils.getBoolean(activity,
                mode == MODE_REVIEW ? KEY_TTS_FILTER_INCLUDE_SPECIAL + "_review" :
                        mode == MODE_DETAIL ? KEY_TTS_FILTER_INCLUDE_SPECIAL + "_detail" :
                                KEY_TTS_FILTER_INCLUDE_SPECIAL + "_list",
                false);
    }

    /**
     * Defaults to one round, so each side is spoken once before the card advances.
     */
    public final int getMaxPlayRound() {
        return PrefsUtils.getInt(activity,
                mode == MODE_REVIEW ? KEY_TTS_MAX_PLAY_ROUND + "_review" :
                        mode == MODE_DETAIL ? KEY_TTS_MAX_PLAY_ROUND + "_detail" :
                                KEY_TTS_MAX_PLAY_ROUND + "_list",
                1);
    }

    // Splits the rich text into utterances: styled ("special") spans may get their own rate and pitch,
    // and with "include special only" just those spans are spoken.
    public final void splitAndQueue(ArrayList<Utterance> utterances, float rate, float pitch, final String text) {
        // Blank input adds nothing, which lets the caller's loop move on to the next side.
        if (TextUtils.isEmpty(text) || text.trim().length() == 0)
            return;

        // The side text is rich-editor JSON. It is parsed to an Editable, trimmed with a newline
        // argument, and converted to plain text plus spans whose offsets index into that plain
        // text.
        final Editable editable = (Editable) RichEditorJsonHelper.fromJson(text);
        EditableUtils.trim(editable, "\n");

        TextBean textBean = RichEditorJsonHelper.toTextBean(editable, 0, editable.length(), true);

        final String plainText = textBean.getText();
        if (plainText == null) return;

        // With both special options off, the whole text becomes one utterance with id "0,length",
        // and spans are ignored.
        if (!isSpecialEnabled() && !isIncludeSpecial()) {
            enqueue(utterances, plainText, rate, pitch, String.format(Locale.ENGLISH, "%d,%d", 0, plainText.length()));
            return;
        }

        final List<SpanBean> spans = textBean.getSpans();
        SpanBean[] spanBeansOrdered = null;
        // Keeps only the styles treated as special (heading, block, bold, underline, border and
        // colour spans) and sorts them by start offset, so the loop below walks the text from left
        // to right.
        if (spans != null) {
            final ArrayList<SpanBean> specialSpans = new ArrayList<>();
            for (SpanBean spanBean : spans) {
                final Parcelable span = spanBean.getSpan();
                if ((span instanceof HeadSpan) ||
                        (span instanceof BlockSpan) ||
                        (span instanceof BoldSpan) ||
                        (span instanceof UnderlineSpan) ||
                        (span instanceof BorderSpan) ||
                        (span instanceof ForegroundColorSpan) ||
                        (span instanceof BackgroundColorSpan)) {
                    specialSpans.add(spanBean);
                }
            }
            spanBeansOrdered = specialSpans.toArray(new SpanBean[specialSpans.size()]);
            Arrays.sort(spanBeansOrdered, new SpanStartComparator());
        }

        if (spanBeansOrdered == null || spanBeansOrdered.length == 0) {
            enqueue(utterances, plainText, rate, pitch, String.format(Locale.ENGLISH, "%d,%d", 0, plainText.length()));
            return;
        }

        // Special spans get the special rate and pitch only when the special flag is set. With
        // include-special alone, they use the side's own rate and pitch.
        float ratio = isSpecialEnabled() ? PrefsUtils.getInt(activity, "key_tts_special_rate", 100)/100.0f : rate;
        float tone = isSpecialEnabled() ? PrefsUtils.getInt(activity, "key_tts_special_pitch", 100)/100.0f : pitch;
        int orgLastStart = 0;
        for (SpanBean spanBean : spanBeansOrdered) {
            // In include-special mode, plain text is dropped. Otherwise "ab[CD]ef" with a span at
            // 2..4 queues "0,2", "2,4" and "4,6". A span nested in (or overlapping) one already
            // queued starts at orgLastStart, so no text is spoken twice.
            final int spanStart = Math.max(spanBean.getSpanStart(), orgLastStart);
            // Skips a span that lies entirely inside text already queued.
            if (spanStart >= spanBean.getSpanEnd())
                continue;
            if (!isIncludeSpecial()) {
                // Speak the plain text before this span
                if (orgLastStart < spanStart)
                    enqueue(utterances, plainText.substring(orgLastStart, spanStart), rate, pitch, String.format(Locale.ENGLISH, "%d,%d", orgLastStart, spanStart));
            }

            enqueue(utterances, plainText.substring(spanStart, spanBean.getSpanEnd()), ratio, tone, String.format(Locale.ENGLISH, "%d,%d", spanStart, spanBean.getSpanEnd()));

            // Assigned only after a span that ends beyond the old value, so it never moves
            // backward.
            orgLastStart = spanBean.getSpanEnd();
        }
        // In include-special mode, the text after the last span is dropped as well.
        if (isIncludeSpecial())
            return;
        // add the plain text after the last span
        if (orgLastStart >= plainText.length())
            return;
        enqueue(utterances, plainText.substring(orgLastStart, plainText.length()), rate, pitch, String.format(Locale.ENGLISH, "%d,%d", orgLastStart, plainText.length()));
    }

    /**
     * Applies the exclusion pattern to each piece, trims it, and drops any piece that ends up
     * empty, so a span holding only a URL or whitespace produces no utterance. The id keeps the
     * piece's offsets in the untrimmed plain text.
     */
    public final void enqueue(ArrayList<Utterance> utterances, String spoke, float rate, float pitch, String id) {
        String filtered = (!TextUtils.isEmpty(getExcludeRegex()) ? spoke.replaceAll(getExcludeRegex(), "") : spoke).trim();
        if (filtered.length() == 0)
            return;

        utterances.add(new Utterance(filtered, rate, pitch, id));
    }

    /**
     * Cancels any pending continuation by bumping stopGeneration, resets the icon, and flushes the
     * engine if it is speaking. The engine is kept, so play can be called again.
     */
    public final void ttsStop() {
        Logger.debug("TextToSpeech# ttsStop()# ");

        stopGeneration++;

        updateSpeakingIcon(false);
        if (tts != null && tts.isSpeaking()) {
            tts.stop();
        }
    }

    /**
     * Posts to the UI thread, so speech callbacks can call it. speaking is updated inside the same
     * posted task, so it lags behind the call until that task runs.
     */
    public final void updateSpeakingIcon(final boolean playing) {
        if (activity != null && fab != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fab.setImageDrawable(ContextCompat.getDrawable(activity, playing ? R.drawable.ic_speaker_on : R.drawable.ic_speaker_off));
                    speaking = playing;
                }
            });
        }
    }

    /**
     * Must be called after construction for taps and long presses to reach the player.
     */
    public final void bindListeners() {
        fab.setOnClickListener(clickListener);
        fab.setOnLongClickListener(longClickListener);
    }

    /**
     * Final teardown: cancels any pending continuation, hides the button, then stops, shuts down
     * and drops the engine. After this, ttsInit would create a new one.
     */
    public final void ttsDestroy() {
        Logger.debug("TextToSpeech# ttsClose()# ");

        stopGeneration++;

        updateSpeakingIcon(false);

        if (fab != null)
            fab.setVisibility(View.GONE);

        if (tts != null) {
            tts.stop();
            tts.shutdown();

            tts = null;
        }
    }
}
