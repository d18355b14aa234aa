/*
 * Runs a daily check-in memory game that charges coins for missed days and pays coins for recalled
 * numbers. onCreate applies the penalty, records today's date and asks the user to start. Each
 * round, newNumber stores a random number and adds a blank grid cell, and the arc bar's animation
 * listener sweeps the arc, lands on the number and, after a pause, shows another number or starts
 * a quiz. A quiz asks for several shown numbers under a countdown: all correct adds coins and
 * continues, while a wrong or late answer finishes. onPause credits the total when finishing.
 */
package com.talmelix.flashcard.main.activity;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;

import app.checkin.CheckInManager;
import config.AppConfigManager;
import app.database.MemoryDatabase;
import app.util.DisplayUtils;
import app.util.PrefsUtils;

import ads.mediation.AdManager;

import cc.brainbook.android.colorarcprogressbar.ColorArcProgressBar;

import com.gyf.immersionbar.ImmersionBar;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;
import java.util.Locale;

public class DailyCheckInActivity extends BaseActivity {
    /**
     * Every number shown so far, one per round, in display order. It is never cleared, so index i
     * always matches child i of mContainerQuiz, and each quiz covers all rounds since the game
     * began.
     */
    private final ArrayList<Integer> mNumberArrayList = new ArrayList();
    private ViewGroup mInputPanel;
    private ProgressBar mProgressBar;
    private CountDownTimer mCountDownTimer;
    private final Handler mHandler = new Handler();
    private ViewGroup mNumber;
    private TextView mTextViewLevel;
    private ColorArcProgressBar mColorArcProgressBar;
    private ViewGroup mContainerQuiz;
    private ViewGroup mQuiz;
    private TextView mTextViewQuestion;

    /**
     * The round being asked, used both as an index into mNumberArrayList and as the child position
     * in mContainerQuiz.
     */
    private int mIndex;
    /**
     * Rounds not yet asked in the current quiz; nextIndex removes from it and picks the next round
     * at random.
     */
    private final ArrayList<Integer> mIndexArrayList = new ArrayList<>();

    /**
     * Difficulty level, starting at 1; newNumber ends the game once it exceeds 5.
     */
    private int mLevel = 1;
    /**
     * Numbers shown since the last quiz, compared with mLevel in the post-animation runnable to
     * decide when to quiz.
     */
    private int mNumberCount = 0;
    /**
     * Quizzes completed in the current level: five at level 1 and two at each later level, after
     * which mLevel increases.
     */
    private int mLevelCount = 0;

    private static final long DELAY_NUMBER = 5000;
    private static final long DELAY_ANSWER = 3000;

    /**
     * Coins won this session, credited in onPause when the activity is finishing.
     */
    private int mTotalWinCoins;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mNumber = findViewById(R.id.ll_number);
        mTextViewLevel = mNumber.findViewById(R.id.tv_level);
        mColorArcProgressBar = mNumber.findViewById(R.id.cap_color_arc_progressbar);
        mColorArcProgressBar.setTitle("");
        mColorArcProgressBar.setSubtitle("");
        mQuiz = findViewById(R.id.ll_quiz);
        mContainerQuiz = mQuiz.findViewById(R.id.container_quiz);
        mProgressBar = mQuiz.findViewById(R.id.pb_progress_bar);
        mInputPanel = mQuiz.findViewById(R.id.ll_input_panel);
        mTextViewQuestion = mQuiz.findViewById(R.id.tv_question);

        // A gap of more than one day costs coins for each missed day when the configured rate is
        // positive. For example, 3 days at 10 coins per day removes (3 - 1) * 10 = 20 coins. With
        // a rate of zero or less, only the missed-days message is shown.
        int daysSinceCheckIn = CheckInManager.getDaysSinceCheckIn(this);
        if (daysSinceCheckIn > 1) {
            if (AppConfigManager.getConfig(this).daily_check_in_lost_coins_per_day > 0) {
                int coins2Lose = (daysSinceCheckIn - 1)
                        * AppConfigManager.getConfig(this).daily_check_in_lost_coins_per_day;
                String messageFormat = "%s\n%s";
                String untappedClaimedBonus =
                        getString(R.string.daily_activity_msg_you_have_missed_days,
                                daysSinceCheckIn);
                String obfuscated = getString(R.string.daily_activity_msg_you_lost_coins,
                        coins2Lose);
                String message = String.format(messageFormat, untappedClaimedBonus, obfuscated);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                CheckInManager.addCoins(this, -coins2Lose);
            } else {
                String messageFormat = "%s";
                String untappedClaimedBonus =
                        getString(R.string.daily_activity_msg_you_have_missed_days,
                                daysSinceCheckIn);
                String message = String.format(messageFormat, untappedClaimedBonus);
                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        }
        // The value from getLastCheckInDate is saved under the next-check-in key only when it is
        // non-null; today's date is then stored as the last check-in.
        String nextCheckInDateString = CheckInManager.getLastCheckInDate(this);
        if (nextCheckInDateString != null) {
            PrefsUtils.putString(this, "key_user_next_check_in_date_string",
                    nextCheckInDateString);
        }
        PrefsUtils.putString(this, "key_user_last_check_in_date_string",
                CheckInManager.getTodayDate());

        // Nothing starts until the dialog is answered. Start shows the first number, while the
        // negative button finishes the activity, so onPause credits a total of zero.
        new AlertDialog.Builder(this).setTitle(R.string.daily_activity_title_brain_training)
                .setMessage(R.string.daily_activity_msg_brain_training)
                .setPositiveButton(R.string.start, (dialog, which) -> newNumber()).setNegativeButton(
                        android.R.string.no, (dialog, which) -> DailyCheckInActivity.this.finish())
                .show();

        // initView runs before either dialog button can be tapped, so the arc listener is attached
        // before newNumber first sweeps the arc.
        initView();
    }

    /**
     * Ad slot index handed to the base activity; the interstitial index is also used in doQuiz.
     */
    @Override
    public int getBannerAdIndex() {
        return 1;
    }

    @Override
    public int getInterstitialAdIndex() {
        return 1;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(null, DailyCheckInActivity.this, 1, null);
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.daily_activity_title_daily_check_in;
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.layout_daily_check_in;
    }

    @Override
    public boolean isShowActionBarCloseButton() {
        return true;
    }

    @Override
    @LayoutRes
    public int getContentViewLayoutResID() {
        return R.layout.activity_no_action_bar_no_coordinator;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
    }

    /**
     * Attaches the arc animation listener that drives each round, and labels the ten digit buttons
     * with locale-formatted digits.
     */
    private void initView() {
        mColorArcProgressBar.setAnimatorDuration(getAnimatorDuration());
        mColorArcProgressBar.setAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(@NonNull final Animator animation) {

            }

            // Each animation end advances a three-phase cycle started by newNumber. While
            // isRunning is set, the arc sweeps back from the end it reached and isStopping is set.
            // The next end clears both flags and animates to the round's number. The end after
            // that, with neither flag set, schedules the next step.
            @Override
            public void onAnimationEnd(@NonNull final Animator animator) {
                if (isStopping) {
                    isRunning = false;
                    isStopping = false;
                    mColorArcProgressBar.setProgressValue(getLastNumber());
                } else if (!isRunning) {
                    // After DELAY_NUMBER, the count from before the increment decides: a quiz
                    // starts once numberCount * 2 >= mLevel - 1. At level 1 this holds at 0, so
                    // every number is quizzed. At level 2 the second number triggers it (1 * 2 >=
                    // 1), and at level 4 the third (2 * 2 >= 3).
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            int numberCount = mNumberCount;
                            mNumberCount = numberCount + 1;
                            if (numberCount * 2 >= mLevel - 1) {
                                mNumberCount = 0;
                                doQuiz();
                                // The level advances after the quiz is launched, so newNumber
                                // after a correct quiz already shows the new level. Quizzes
                                // therefore happen at list sizes 1 to 5, 7, 9, 11, 13, 16, 19, 22
                                // and 25, and the last one pushes mLevel to 6.
                                mLevelCount++;
                                if (mLevelCount == (mLevel <= 1 ? 5 : 2)) {
                                    mLevelCount = 0;
                                    mLevel++;
                                }
                            } else {
                                newNumber();
                            }
                        }
                    }, DELAY_NUMBER);
                } else {
                    // The first sweep reverses from whichever end the arc reached, using a fresh
                    // random duration.
                    isStopping = true;
                    if (mColorArcProgressBar.getProgressValue() == mColorArcProgressBar.getProgressMaxValue()) {
                        mColorArcProgressBar.setAnimatorDuration(getAnimatorDuration());
                        mColorArcProgressBar.setProgressValue(0.0f);
                    } else if (mColorArcProgressBar.getProgressValue() == 0.0f) {
                        mColorArcProgressBar.setAnimatorDuration(getAnimatorDuration());
                        mColorArcProgressBar.setProgressValue(mColorArcProgressBar.getProgressMaxValue());
                    }
                }
            }

            @Override
            public void onAnimationCancel(@NonNull final Animator animation) {

            }

            @Override
            public void onAnimationRepeat(@NonNull final Animator animation) {

            }
        });

        ((Button) mInputPanel.findViewById(R.id.btn_1)).setText(String.format(Locale.getDefault(), "%d", 1));
        ((Button) mInputPanel.findViewById(R.id.btn_2)).setText(String.format(Locale.getDefault(), "%d", 2));
        ((Button) mInputPanel.findViewById(R.id.btn_3)).setText(String.format(Locale.getDefault(), "%d", 3));
        ((Button) mInputPanel.findViewById(R.id.btn_4)).setText(String.format(Locale.getDefault(), "%d", 4));
        ((Button) mInputPanel.findViewById(R.id.btn_5)).setText(String.format(Locale.getDefault(), "%d", 5));
        ((Button) mInputPanel.findViewById(R.id.btn_6)).setText(String.format(Locale.getDefault(), "%d", 6));
        ((Button) mInputPanel.findViewById(R.id.btn_7)).setText(String.format(Locale.getDefault(), "%d", 7));
        ((Button) mInputPanel.findViewById(R.id.btn_8)).setText(String.format(Locale.getDefault(), "%d", 8));
        ((Button) mInputPanel.findViewById(R.id.btn_9)).setText(String.format(Locale.getDefault(), "%d", 9));
        ((Button) mInputPanel.findViewById(R.id.btn_0)).setText(String.format(Locale.getDefault(), "%d", 0));
    }

    /**
     * Starts a round. Past level 5 it congratulates and finishes; otherwise it stores a number,
     * adds that round's hidden cell and arms the arc cycle by setting isRunning and sweeping to
     * the maximum. The title shows the round count and the subtitle shows the coins won so far.
     */
    private void newNumber() {
        if (mLevel > 5) {
            Toast.makeText(this, R.string.daily_activity_congratulations, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mTextViewLevel.setText(getString(R.string.daily_activity_title_level, mLevel));
        // The float is truncated, so the stored value is a whole number from 0 up to just below
        // the arc's maximum.
        mNumberArrayList.add((int) getRandomProgressValue());
        addGridView();
        isRunning = true;
        isStopping = false;
        mColorArcProgressBar.setProgressValue(mColorArcProgressBar.getProgressMaxValue());
        mColorArcProgressBar.setTitle(getString(R.string.daily_activity_round, mNumberArrayList.size()));
        mColorArcProgressBar.setSubtitle(getString(R.string.daily_activity_total, mTotalWinCoins));
    }

    /**
     * The latest round's number; this relies on newNumber having added at least one.
     */
    private int getLastNumber() {
        return mNumberArrayList.get(mNumberArrayList.size() - 1);
    }

    private float getRandomProgressValue() {
        return (float) Math.random() * mColorArcProgressBar.getProgressMaxValue();
    }

    /**
     * A random sweep duration from 500 up to 999 milliseconds.
     */
    private long getAnimatorDuration() {
        return (long) (Math.random() * 500 + 500);
    }

    /**
     * Adds one gray cell, 140 by 140 pixels with 8 dp margins, for each round. Cells stay blank
     * except while asked or revealed.
     */
    private void addGridView() {
        TextView textView = new TextView(this);
        textView.setWidth(140);
        textView.setHeight(140);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.GRAY);
        textView.setTextSize(32);

        ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        int px = DisplayUtils.dpToPx(this, 8.0F);
        marginLayoutParams.setMargins(px, px, px, px);

        mContainerQuiz.addView(textView, marginLayoutParams);
    }

    /**
     * The quiz starts only once the interstitial closes, whether or not it was watched in full.
     */
    private void doQuiz() {
        if (mNumberArrayList.size() == 7 || mNumberArrayList.size() == 11 || mNumberArrayList.size()
                == 16 || mNumberArrayList.size() == 22) {
            // An interstitial ad is shown before the quiz at these rounds, the first quiz of
            // levels 2 to 5
            AdManager.getInstance().showInterstitialAd(this, getInterstitialAdIndex(), new AdManager.ShowCallback() {
                    @Override
                    public void onShown() {
                    }

                    @Override
                    public void onClosed(final boolean isAdWatchedInFull) {
                        DailyCheckInActivity.this.innerDoQuiz();
                    }
                }
            );
        } else {
            innerDoQuiz();
        }
    }

    /**
     * Switches panels and refills the pending rounds with every index, so the first question
     * always asks for the most recent number.
     */
    private void innerDoQuiz() {
        mNumber.setVisibility(View.GONE);
        mQuiz.setVisibility(View.VISIBLE);

        mIndexArrayList.clear();
        for (int i = 0; i < mNumberArrayList.size(); i++) {
            mIndexArrayList.add(i);
        }
        mIndex = mNumberArrayList.size() - 1;
        showQuestion();
    }

    /**
     * Sums every stored number, not just this quiz's rounds; for numbers 3, 7 and 5 it returns 15.
     */
    private int getAllNumber() {
        int sum = 0;
        for (int i = 0; i < mNumberArrayList.size(); i++) {
            sum += mNumberArrayList.get(i);
        }
        return sum;
    }

    /**
     * Removes the round just answered, then returns -1 when none remain or fewer than half the
     * rounds (by integer division) are left; otherwise it picks a random remaining round. With 5
     * rounds the limit is 2: remaining counts of 4, 3 and 2 continue and 1 stops, giving four
     * questions. With 1 round, the list empties after the only question.
     */
    private int nextIndex() {
        for (int i = 0; i < mIndexArrayList.size(); i++) {
            if (mIndexArrayList.get(i) == mIndex) {
                mIndexArrayList.remove(i);
                break;
            }
        }

        if (mIndexArrayList.size() == 0 || mIndexArrayList.size() < mNumberArrayList.size() / 2) {
            return -1;
        }

        return mIndex = mIndexArrayList.get((int) (Math.random() * mIndexArrayList.size()));
    }

    /**
     * Reached from a digit press or the countdown ending. It hides input, stops the timer and
     * reveals the asked cell in green or red, then after DELAY_ANSWER either continues or
     * finishes.
     */
    private void showAnswer(final boolean correct) {
        mInputPanel.setVisibility(View.INVISIBLE);
        mCountDownTimer.cancel();
        mProgressBar.setVisibility(View.INVISIBLE);

        final TextView textView = (TextView) mContainerQuiz.getChildAt(mIndex);
        textView.setText(String.format(Locale.getDefault(), "%d", mNumberArrayList.get(mIndex)));
        if (correct) {
            textView.setBackgroundColor(Color.GREEN);
            Toast.makeText(this, R.string.daily_activity_correct, Toast.LENGTH_SHORT).show();
        } else {
            textView.setBackgroundColor(Color.RED);
            Toast.makeText(this,
                    getString(R.string.daily_activity_wrong, String.valueOf(mNumberArrayList.get(mIndex))),
                    Toast.LENGTH_SHORT).show();
        }

        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (correct) {
                    if (nextIndex() == -1) {
                        mNumber.setVisibility(View.VISIBLE);
                        mQuiz.setVisibility(View.GONE);
                        // Coins are added only when every question of the quiz was answered
                        // correctly.
                        mTotalWinCoins += getAllNumber();
                        newNumber();
                    } else {
                        showQuestion();
                    }
                    // The reset applies to the cell captured before the delay, not the newly asked
                    // one, so the next question mark stays visible.
                    textView.setText(null);
                    textView.setBackgroundColor(Color.GRAY);
                } else {
                    // A wrong or timed-out answer ends the game; onPause then credits the coins
                    // won so far.
                    finish();
                }
            }
        }, DELAY_ANSWER);
    }

    /**
     * Marks the asked cell with a question mark and shows its round number counted from 1. It then
     * starts a countdown lasting the progress bar's maximum in milliseconds; each 300 ms tick sets
     * the bar to the time left, and running out counts as a wrong answer.
     */
    @SuppressLint("SetTextI18n")
    private void showQuestion() {
        mTextViewQuestion.setText(getString(R.string.daily_activity_title_what_round, mIndex + 1));
        ((TextView) (mContainerQuiz.getChildAt(mIndex))).setText(getString(R.string.question_mark));

        mInputPanel.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mCountDownTimer = new CountDownTimer(mProgressBar.getMax(), 300) {
            @Override
            public void onTick(long millisUntilFinished) {
                mProgressBar.setProgress((int) millisUntilFinished);
            }

            @Override
            public void onFinish() {
                showAnswer(false);
            }
        };
        mCountDownTimer.start();
    }

    /**
     * isRunning lasts from newNumber until the first sweep ends, and isStopping marks that the
     * next animation end should land on the round's number.
     */
    private boolean isRunning;
    private boolean isStopping;

    /**
     * Maps a digit button id to its digit and compares it with the number of the round being
     * asked; any other view is ignored.
     */
    @SuppressLint("NonConstantResourceId")
    public void onClick(@NonNull final View v) {
        int number;

        if (v.getId() == R.id.btn_0) {
            number = 0;
        } else if (v.getId() == R.id.btn_1) {
            number = 1;
        } else if (v.getId() == R.id.btn_2) {
            number = 2;
        } else if (v.getId() == R.id.btn_3) {
            number = 3;
        } else if (v.getId() == R.id.btn_4) {
            number = 4;
        } else if (v.getId() == R.id.btn_5) {
            number = 5;
        } else if (v.getId() == R.id.btn_6) {
            number = 6;
        } else if (v.getId() == R.id.btn_7) {
            number = 7;
        } else if (v.getId() == R.id.btn_8) {
            number = 8;
        } else if (v.getId() == R.id.btn_9) {
            number = 9;
        } else {
            return;
        }

        if (number == mNumberArrayList.get(mIndex)) {
            showAnswer(true);
        } else {
            showAnswer(false);
        }
    }

    /**
     * Removing pending runnables and cancelling the countdown stops delayed steps from touching
     * the activity after destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
    }

    /**
     * Coins are credited only when the activity is finishing, for example after a wrong answer, a
     * timeout, clearing level 5 or declining at the start. A pause without finishing credits
     * nothing.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (isFinishing()) {
            CheckInManager.addCoins(this,
                    mTotalWinCoins);
            Toast.makeText(this,
                    getString(R.string.daily_activity_msg_today_you_totally_won_coins, mTotalWinCoins,
                            CheckInManager.getCoinCount(this)), Toast.LENGTH_LONG).show();
        }
    }
}
