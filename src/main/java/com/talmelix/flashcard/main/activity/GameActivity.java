/*
 * Runs a timed memory game. Each grid of random letters (and, in round 2, letters and digits) is
 * shown face up until the player presses start. The cells are then blanked, and the player must
 * tap the cell holding each asked symbol before a countdown ends. newGrid advances level and round
 * and rebuilds the grid. showQuestion draws the next unanswered cell from mIndexArrayList and
 * starts the timer. A tap or the timer's end leads to showAnswer, which either schedules the next
 * question or ends the activity. Coins from finished grids build up in mTotalWinCoins and are
 * credited in onPause once the activity is finishing.
 */
package com.talmelix.flashcard.main.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.StringRes;

import app.checkin.CheckInManager;
import app.database.MemoryDatabase;
import app.util.DisplayUtils;

import ads.mediation.AdManager;

import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;

import java.util.ArrayList;

public class GameActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Symbols for the cells. The first 26 entries are letters and the last 10 are digits, so
     * getRandomText can limit round 1 to letters by drawing only from the first 26.
     */
    private static final String[] TEXT_ARRAY = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z",
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Pause in milliseconds after an answer is revealed, before the next question appears or the
     * activity closes.
     */
    private static final long DELAY_ANSWER = 3000L;

    /**
     * Level runs from 1 to 3 and sets the grid side to mLevel + 1. mRound cycles from 1 to 2
     * within a level and starts at 0, so the first newGrid call lands on level 1, round 1.
     */
    private int mLevel = 1;
    private int mRound = 0;
    /**
     * Holds coins from fully answered grids only, so a grid left unfinished adds nothing.
     */
    private int mTotalWinCoins;

    private View mGroup0;
    private View mGroup1;
    private TextView mTextViewLevel;
    private TextView mTextViewRound;
    private TextView mTextViewTotalWinCoins;
    private Button mButtonStart;
    private TextView mTextViewQuestion;
    private ProgressBar mProgressBar;
    private CountDownTimer mCountDownTimer;
    private final Handler mHandler = new Handler();
    private GridLayout mGridLayout;
    /**
     * Grid positions not yet answered correctly in the current grid. nextIndex draws questions
     * from it, and showAnswer searches it for other cells with the asked symbol.
     */
    private final ArrayList<Integer> mIndexArrayList = new ArrayList<>();
    /**
     * Child position of the cell being asked, or -1 before the first question of a grid.
     */
    private int mIndex;
    /**
     * True only while a question's countdown runs. onClick ignores taps at any other time,
     * including the delay after an answer.
     */
    private boolean isShowQuestion;

    @LayoutRes
    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_no_action_bar_no_coordinator;
    }

    @LayoutRes
    @Override
    public int getViewStubLayoutResource() {
        return R.layout.layout_game;
    }

    @StringRes
    @Override
    public int getTitleResId() {
        return R.string.daily_activity_title_brain_training;
    }

    @Override
    public boolean isShowActionBarCloseButton() {
        return true;
    }

    @Override
    public int getBannerAdIndex() {
        return 2;
    }

    @Override
    public int getInterstitialAdIndex() {
        return 2;
    }

    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(null, this, 2, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        newGrid();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != mCountDownTimer) {
            mCountDownTimer.cancel();
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only when this Activity is finishing, add the won coins
        if (this.isFinishing()) {
            // Both exits reach here: a wrong answer or timeout finishes, and so does completing
            // level 3. A pause that is not finishing credits nothing.
            CheckInManager.addCoins(this, mTotalWinCoins);
            Toast.makeText(this, getString(R.string.daily_activity_msg_today_you_totally_won_coins, mTotalWinCoins,
                    CheckInManager.getCoinCount(this)), Toast.LENGTH_LONG).show();
        }
    }

    private void initView() {
        mGroup0 = findViewById(R.id.group_0);
        mGroup1 = findViewById(R.id.group_1);
        mTextViewLevel = findViewById(R.id.tv_level);
        mTextViewRound = findViewById(R.id.tv_round);
        mTextViewTotalWinCoins = findViewById(R.id.tv_total_win_coins);
        mButtonStart = findViewById(R.id.btn_start);
        // Start hides the face-up view and blanks every cell, so the player must recall positions,
        // then asks the first question.
        mButtonStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mGroup0.setVisibility(View.INVISIBLE);
                mGroup1.setVisibility(View.VISIBLE);
                for (int i = 0; i < mGridLayout.getChildCount(); i++) {
                    ((TextView) mGridLayout.getChildAt(i)).setText(null);
                }

                // Show an interstitial ad before the questions of round 2
                if (mRound == 2) {
                    // showQuestion waits for onClosed, so the countdown does not start while the
                    // ad covers the screen.
                    AdManager.getInstance().showInterstitialAd(GameActivity.this, getInterstitialAdIndex(), new AdManager.ShowCallback() {
                        @Override
                        public void onShown() {
                        }

                        @Override
                        public void onClosed(boolean openingDestinationUrl) {
                            showQuestion();
                        }
                    });
                } else {
                    showQuestion();
                }
            }
        });

        mTextViewQuestion = findViewById(R.id.tv_question);
        mProgressBar = findViewById(R.id.pb_progress_bar);
        mGridLayout = findViewById(R.id.gl_grid);
    }

    private void addGridView() {
        TextView textView = new TextView(this);
        // setWidth and setHeight take pixels, while the margin below is converted from 8dp.
        textView.setWidth(140);
        textView.setHeight(140);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.GRAY);
        textView.setTextSize(32);
        String text = getRandomText();
        textView.setText(text);
        // The plain tag keeps the symbol after start clears the text. It is the String object from
        // TEXT_ARRAY, so equal symbols share one reference.
        textView.setTag(text);
        textView.setOnClickListener(this);
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                ViewGroup.MarginLayoutParams.WRAP_CONTENT);
        int margin = DisplayUtils.dpToPx(this, 8);
        params.setMargins(margin, margin, margin, margin);
        mGridLayout.addView(textView, params);
    }

    private String getRandomText() {
        // Math.random() is in [0,1), so the index is 0..25 (letters only) in round 1 and 0..35 in
        // round 2.
        return TEXT_ARRAY[(int) (Math.random() * (mRound == 1 ? 26 : TEXT_ARRAY.length))];
    }

    private void newGrid() {
        // Moves from round 1 to round 2 within a level, or else to the next level's round 1. After
        // level 3 round 2 the level reaches 4, and the game ends with a congratulation.
        if (mRound < 2) {
            mRound++;
        } else {
            mLevel++;
            if (mLevel > 3) {
                Toast.makeText(this, R.string.daily_activity_congratulations, Toast.LENGTH_SHORT).show();
                finish();
                return;
            }

            mRound = 1;
        }

        mTextViewLevel.setText(getString(R.string.daily_activity_title_level, mLevel));
        mTextViewRound.setText(getString(R.string.daily_activity_round, mRound));
        mTextViewTotalWinCoins.setText(getString(R.string.daily_activity_total, mTotalWinCoins));

        // Rebuilds the grid with (mLevel + 1)² cells: 4 on level 1, 9 on level 2 and 16 on level
        // 3.
        mGridLayout.removeAllViews();
        mGridLayout.setColumnCount(mLevel + 1);
        for (int i = 0; i < (mLevel + 1) * (mLevel + 1); i++) {
            addGridView();
        }

        // Shows the face-up grid with the start button until the player presses start.
        mGroup0.setVisibility(View.VISIBLE);
        mGroup1.setVisibility(View.INVISIBLE);

        // Refills the pool with every position and stores each cell's position under a keyed tag,
        // which onClick reads back. The keyed tag leaves the plain symbol tag intact.
        mIndexArrayList.clear();
        for (int i = 0; i < mGridLayout.getChildCount(); i++) {
            mIndexArrayList.add(i);
            mGridLayout.getChildAt(i).setTag(R.id.game_activity_index, i);
        }
        mIndex = -1;

        isShowQuestion = false;
    }

    private int nextIndex() {
        // Removes the previously answered position from the pool before drawing; after a duplicate
        // tap this is the tapped cell. The -1 set by newGrid means there is nothing to remove.
        // get(i) is unboxed, so the comparison is by value.
        if (mIndex != -1) {
            for (int i = 0; i < mIndexArrayList.size(); i++) {
                if (mIndexArrayList.get(i) == mIndex) {
                    mIndexArrayList.remove(i);
                    break;
                }
            }
        }
        // An empty pool means every cell in this grid has been answered correctly.
        if (mIndexArrayList.size() == 0) {
            return -1;
        }

        mIndex = mIndexArrayList.get((int) (Math.random() * mIndexArrayList.size()));
        return mIndex;
    }

    private void showQuestion() {
        isShowQuestion = true;
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressBar.setProgress(0);
        mIndex = nextIndex();
        if (mIndex == -1) {
            // Reward is round times cell count. For example, level 2 round 2 gives 2 × 9 = 18, so
            // a full game yields 4 + 8 + 9 + 18 + 16 + 32 = 87 coins.
            mTotalWinCoins += mRound * mGridLayout.getChildCount();
            newGrid();
        } else {
            String text = String.valueOf(mGridLayout.getChildAt(mIndex).getTag());
            mTextViewQuestion.setText(text);

            // The countdown lasts getMax() milliseconds and ticks every 300 ms, setting the bar to
            // the remaining time. Reaching zero counts as a wrong answer.
            mCountDownTimer = new CountDownTimer(mProgressBar.getMax(), 300) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mProgressBar.setProgress((int) millisUntilFinished);
                }

                @Override
                public void onFinish() {
                    showAnswer(false);
                }
            }.start();
        }
    }

    private void showAnswer(final boolean correct) {
        isShowQuestion = false;

        // Cancelling keeps the timer's onFinish from calling showAnswer(false) after a tapped
        // answer. onClick only gets here while isShowQuestion is true, which showQuestion sets
        // when it creates the timer.
        mCountDownTimer.cancel();
        mProgressBar.setVisibility(View.INVISIBLE);
        // Reveals the asked cell's symbol. On a duplicate-tap answer, mIndex has already been
        // switched to the tapped cell.
        String text = String.valueOf(mGridLayout.getChildAt(mIndex).getTag());
        ((TextView) mGridLayout.getChildAt(mIndex)).setText(text);

        Toast toast;
        if (correct) {
            mGridLayout.getChildAt(mIndex).setBackgroundColor(Color.GREEN);
            toast = Toast.makeText(this, R.string.daily_activity_correct, Toast.LENGTH_SHORT);
        } else {
            mGridLayout.getChildAt(mIndex).setBackgroundColor(Color.RED);
            int correctIndex;
            // Also reveals, in red, every other unanswered cell with the same symbol, since any of
            // them would have been accepted. mIndexArrayList still holds mIndex here, because
            // nextIndex removes it only when the next question is drawn.
            for (int i = 0; i < mIndexArrayList.size(); i++) {
                correctIndex = mIndexArrayList.get(i);
                if ((correctIndex != mIndex)
                        && mGridLayout.getChildAt(correctIndex).getTag().equals(mGridLayout.getChildAt(mIndex).getTag())
                ) {
                    mGridLayout.getChildAt(correctIndex).setBackgroundColor(Color.RED);
                    ((TextView) mGridLayout.getChildAt(correctIndex)).setText(text);
                }
            }
            toast = Toast.makeText(this, getString(R.string.daily_activity_wrong, text), Toast.LENGTH_SHORT);
        }
        toast.show();

        // After DELAY_ANSWER, a correct answer moves on to the next question, while a wrong tap or
        // a timeout ends the game.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (correct) {
                    showQuestion();
                } else {
                    finish();
                }
            }
        }, DELAY_ANSWER);
    }

    @Override
    public void onClick(View view) {
        if (!isShowQuestion) {
            return;
        }

        // The position tag comes from newGrid. Tapping another cell with the same symbol counts as
        // correct: mIndex switches to that cell, so it is the one revealed and removed from the
        // pool, and the asked cell stays in the pool to be asked later.
        if (((int) view.getTag(R.id.game_activity_index)) != mIndex) {
            // Reference comparison matches equal symbols because both plain tags are elements of
            // TEXT_ARRAY.
            if (view.getTag() == mGridLayout.getChildAt(mIndex).getTag()) {
                mIndex = (int) view.getTag(R.id.game_activity_index);
            } else {
                showAnswer(false);
                return;
            }
        }
        showAnswer(true);
    }
}
