/*
 * Runs the card review screen, which can be opened either by a reminder or directly. When a
 * reminder time arrives in the intent, it clears the notification, wakes and unlocks the screen,
 * and may play a ringtone. Each rating button updates the card, writes a review log and then moves
 * to the next due card or finishes. After enough ratings other than the best one, the screen shows
 * a break tip and may show an interstitial ad before it refreshes. The remind-later menu stores a
 * one-off interval, schedules the reminder and finishes. onPause schedules the default reminder
 * unless a one-off interval was set, and onResume cancels any pending reminder while the screen is
 * visible.
 */
package com.talmelix.flashcard.review.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.DateUtils;
import app.util.PrefsUtils;

import app.checkin.CheckInManager;
import app.concurrent.TourGuideHelper;
import app.database.MemoryDatabase;

import ads.mediation.AdManager;

import cc.brainbook.android.floatingactionbutton.FloatingActionsMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.gyf.immersionbar.ImmersionBar;
import com.talmelix.flashcard.activity.CardDetailActivity;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.fragment.CardDetailBackFragment;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmLogItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.review.fragment.ReviewFrontFragment;
import com.talmelix.flashcard.service.ReportIntentService;
import com.talmelix.flashcard.setting.activity.SettingActivity;

import io.realm.Realm;
import io.realm.RealmObject;

import java.util.UUID;

import reminder.notify.ReminderNotifier;
import reminder.notify.ReviewScheduler;

import config.AppConfigManager;

import log.Logger;

public class ReviewActivity extends CardDetailActivity implements View.OnClickListener {

    /**
     * Intent extra that turns the ringtone on or off. A missing value counts as true, and it is
     * read only when a reminder time was also passed.
     */
    public static final String KEY_IS_RINGTONE = "key_is_ringtone";
    /**
     * Limit on ratings other than the best one. The counter only ever increases, so once it
     * reaches this value every later non-best rating takes the break path.
     */
    public static final int MAX_ONCE_REVIEW_COUNT = 7;

    /**
     * Reminder time from the intent. 0 means the screen was opened without a reminder, so the
     * wake-up and ringtone steps are skipped.
     */
    private long mReminderSetMillis;
    /**
     * Delay in milliseconds for a one-off reminder. While it is nonzero, onPause leaves the
     * schedule alone. setReminder replaces a value of zero or below with the stored default.
     */
    private long mOnceReminderInterval;
    private int mOnceReviewCount;
    private FloatingActionButton mFABReview_Evaluation_0;
    private FloatingActionButton mFABReview_Evaluation_2;
    private FloatingActionButton mFABReview_Evaluation_4;
    private FloatingActionsMenu mFAMRemindLater;
    private ProgressBar mProgressBar;
    private ProgressBar mProgressBarRememberDegree;
    /**
     * Both counts start at -1, and update compares them to show the completion toast only when the
     * remaining count has just fallen to zero.
     */
    private int mRemainCount = -1;
    private int mRemainCountLast = -1;
    /**
     * Becomes true through the ad callback or markInterstitialShown. Once it is set, the break
     * path only fades the view and refreshes, without trying another ad.
     */
    private boolean hasShowInterstitialAd;

    @Override
    @StringRes
    public int getTitleResId() {
        // 0 is not a valid string resource, so no fixed title is used; setTitle builds one from
        // the card instead.
        return 0;
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.activity_review;
    }

    @LayoutRes
    @Override
    public int getContentViewLayoutResID() {
        return R.layout.activity_review_no_action_bar;
    }

    @Override
    public void initImmersionBar() {
        ImmersionBar immersionBar = ImmersionBar.with(this);
        immersionBar.transparentStatusBar();
        immersionBar.init();
    }

    @Override
    public void initView() {
        super.initView();
        // Flip side button
        findViewById(R.id.iv_flip_side).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switches between page 0 and page 1 with a smooth scroll. getFragment maps
                // position 0 to the front fragment and any other position to the back fragment.
                mViewPager.setCurrentItem(mViewPager.getCurrentItem() == 0 ? 1 : 0, true);
            }
        });
        // remember degree progress bar
        mProgressBarRememberDegree = (ProgressBar) findViewById(R.id.pb_remember_degree);

        mFABReview_Evaluation_0 = findViewById(R.id.fab_evaluate_0);
        mFABReview_Evaluation_2 = findViewById(R.id.fab_evaluate_2);
        mFABReview_Evaluation_4 = findViewById(R.id.fab_evaluate_4);

        // fab ads loader
        mProgressBar = findViewById(R.id.pb_loader);

        mFAMRemindLater = (FloatingActionsMenu) findViewById(R.id.fam_remind_later);
        // Enable dragging of the menu and its main button
        mFAMRemindLater.mDraggable = true;
        // The main button may be absent, so its drag is enabled only when it exists.
        if (mFAMRemindLater.mMainButton != null) {
            mFAMRemindLater.mMainButton.isDraggable(true);
        }
        // All four menu entries go to this activity's onClick(View), which tells them apart by
        // view id.
        mFAMRemindLater.findViewById(R.id.fam_remind_later_time)
                .setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_60)
                .setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_30)
                .setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_15)
                .setOnClickListener(this);
    }

    @Override
    public void setupViewPager() {
        // setup ViewPager
        mViewPager.setOffscreenPageLimit(1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Stays false when there is no intent. When an intent exists, a missing extra gives true.
        boolean isRingtone = false;

        Intent intent = getIntent();
        if (intent != null) {
            // A default of 0 marks a launch that did not come from a reminder.
            mReminderSetMillis = intent.getLongExtra("key_reminder_set_millis", 0L);
            isRingtone = intent.getBooleanExtra(KEY_IS_RINGTONE, true);
        }

        Logger.log("onCreate()# ------ ReminderSetMillis: %s ------ ",
                DateUtils.formatDateTime(mReminderSetMillis));

        // Cancel reminder notification
        Context mContext = getApplicationContext();
        if (mContext != null) {
            NotificationManager notificationManager =
                    (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(10);
        }

        // Update use days
        CheckInManager.updateUseDays(this);

        // The screen is woken and unlocked only for a reminder launch.
        if (mReminderSetMillis != 0L) {
            // From Android 8.1
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // On Android 8.1 and later, the activity's own methods replace the older window
                // flags, and dismissal of the keyguard is requested only while it is locked.
                setShowWhenLocked(true);
                setTurnScreenOn(true);
                final KeyguardManager keyguardManager = (KeyguardManager)
                        getSystemService(Context.KEYGUARD_SERVICE);
                if (keyguardManager != null && keyguardManager.isKeyguardLocked()) {
                    keyguardManager.requestDismissKeyguard(this, null);
                }
            } else {
                final Window mWindow = getWindow();
                mWindow.addFlags(
                        WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            }

            // FLAG_KEEP_SCREEN_ON 保持屏幕常量
            if (PrefsUtils.getBoolean(this, "key_enable_keep_screen_on", Boolean.TRUE)) {
                // Applied only to reminder launches. When the preference is missing, it counts as
                // enabled.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

            // ringtone
            if (isRingtone) {
                // A null preference means no sound at all. An empty string picks the system
                // default notification sound, and any other value is parsed as a URI. Errors
                // during playback are printed and ignored.
                String ringtoneValue = PrefsUtils.getString(this, "key_ringtone_value", null);
                if (ringtoneValue != null) {
                    final Ringtone ringtone = RingtoneManager.getRingtone(this,
                            ringtoneValue.length() == 0 ? Settings.System.DEFAULT_NOTIFICATION_URI
                                    : Uri.parse(ringtoneValue));
                    if (ringtone != null) try {
                        ringtone.play();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // Start upload report service
        long reportItemsCount = MemoryDatabase.getInstance().countReports(mRealm);
        // Reports are uploaded only when the count is strictly above the configured minimum.
        Logger.log("onCreate()# reportItemsCount: %d",
                reportItemsCount);
        if (reportItemsCount > AppConfigManager.getConfig(this).report_count_min) {
            startReportIntentService();
        }

        super.onCreate(savedInstanceState);

        // Show tour guide
        if (PrefsUtils.getBoolean(this, "key_show_tour_guide", Boolean.TRUE)
                && !PrefsUtils.getStringSet(this, new ArraySet<>())
                .contains(getLocalClassName())) {
            // The tour appears unless it is turned off or this activity's class name is already in
            // the stored string set. The 500 ms delay gives the pager time to attach the front
            // fragment, looked up by the tag "f0". If that fragment or the importance bar is still
            // missing, the tour is skipped without notice.
            getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    ReviewFrontFragment frontFragment = (ReviewFrontFragment) getSupportFragmentManager()
                            .findFragmentByTag("f" + 0);
                    View actionBarShowHideTool = findViewById(R.id.rb_importance);
                    if (frontFragment != null && actionBarShowHideTool != null) {
                        // Two steps: the middle rating button, anchored at the top, and the
                        // importance bar, centred. The first description fills in the labels of
                        // all three rating buttons.
                        TourGuideHelper.showTour(ReviewActivity.this, new View[]{
                                        findViewById(R.id.fab_evaluate_2), actionBarShowHideTool},
                                new String[]{
                                        getString(R.string.review_activity_tool_guide_title_0),
                                        getString(R.string.review_activity_tool_guide_title_1)},
                                new String[]{
                                        getString(R.string.review_activity_tool_guide_desc_0,
                                                getString(R.string.msg_evaluate_0),
                                                getString(R.string.msg_evaluate_2),
                                                getString(R.string.msg_evaluate_4)),
                                        getString(R.string.review_activity_tool_guide_desc_1)},
                            new int[]{Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                                    Gravity.CENTER},
                                new TourGuideHelper.TourCallback() {
                                    @Override
                                    public void onStep(int step, String className) {
                                        // Each tour step is saved as a report whose text is the
                                        // class name and step number, joined by ":".
                                        MemoryDatabase.getInstance().saveReport(null,
                                                ReviewActivity.this, -9997,
                                                className + ":" + step);
                                    }

                                    @Override
                                    public void onDismiss() {
                                    }
                                });
                    }
                }
            }, 500L);
        }
    }

    @Override
    public void resetView() {
        super.resetView();

        // remember degree progress bar
        if (mItem != null && RealmObject.isValid(mItem)) {
            // The remember-degree bar appears only for cards whose review date factor is above 0.
            mProgressBarRememberDegree.setVisibility(
                    mItem.getReviewDateFactor() > 0 ? View.VISIBLE : View.INVISIBLE);
            if (mItem.getReviewDateFactor() > 0) {
                // The computed interval is floored and clamped to the range 0..100. For example,
                // 134.7 becomes 100 and -3.2 becomes 0.
                int remember_degree = (int) (Math.floor(
                        mItem == null ? 0.0 : ReviewScheduler.computeIntervalForNow(mItem)));
                if (remember_degree < 0) remember_degree = 0;
                else if (remember_degree > 100) remember_degree = 100;
                mProgressBarRememberDegree.setProgress(remember_degree);
            }

            // The remind-later menu is hidden when the two remaining counts add up to 0.
            mRemainCountLast = mRemainCount;
            Pair<Integer, Integer> pair = MemoryDatabase.getInstance().countReviewCards(null);
            mRemainCount = pair.first + pair.second;
            mFAMRemindLater.setVisibility(mRemainCount == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void setTitle() {
        if (getSupportActionBar() != null) {
            // Set title
            if (mItem != null && RealmObject.isValid(mItem) && mItem.getDatePatternIndex() > 0) {
                // The title is set only for cards with a date pattern index above 0. Otherwise the
                // action bar title is left as it is.
                getSupportActionBar().setTitle(mItem.formatDatetime(this));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The daily check-in broadcast is sent only when no use has been recorded for today.
        if (!CheckInManager.isUsedToday(this)) {
            // # 打卡
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("action_daily_check_in"));
        }
    }

    @Override
    public void onPause() {
        Logger.log("onPause()#");
        super.onPause();

        // If mOnceReminderInterval is none zero then disable default reminder mode.
        if (mOnceReminderInterval != 0L) return;

        // Reaching here means no one-off interval is set. When a one-off interval is set, the
        // early return above keeps the finish() in setReminder from being followed by a default
        // schedule (delay 0L) or a cancel.
        if (PrefsUtils.getBoolean(this, "key_enable_reminder", Boolean.TRUE)) {
            ReminderNotifier.scheduleReminder(this, 0L);
        } else {
            ReminderNotifier.cancelReminder(this);
        }
    }

    @Override
    public void onResume() {
        Logger.log("onResume()#");
        super.onResume();

        // Pairs with onPause: the reminder is cancelled while the screen is visible and scheduled
        // again when it leaves.
        ReminderNotifier.cancelReminder(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.review_menu, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(@NonNull Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        // An id of -1 means no card is loaded, so these actions do nothing, but they still consume
        // the event.
        if (id == R.id.action_delete) {
            if (mItemId != -1L) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.confirm_delete)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                MemoryDatabase.getInstance().deleteCard(mRealm, mItemId);
                                // After a delete, the screen either moves to the next due card or
                                // finishes, based on the remaining counts.
                                refreshReview(ReviewActivity.this);
                            }
                        })
                        .setNegativeButton(android.R.string.no, null)
                        .show();
            }
            return true;
        } else if (id == R.id.action_edit) {
            if (mItemId != -1L) {
                Intent intent = new Intent(this, CardEditActivity.class);
                intent.putExtra("key_item_id", mItemId);
                startActivity(intent);
            }
            return true;
        } else if (id == R.id.action_setting) {
            startActivity(new Intent(this, SettingActivity.class));
            return true;
        } else if (id == R.id.action_detail) {
            if (mItemId != -1L) {
                Intent intent = new Intent(this, CardDetailActivity.class);
                intent.putExtra("key_item_id", mItemId);
                startActivity(intent);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void addLog() {
        // Saves a report of type 0 with the activity's Realm.
        MemoryDatabase.getInstance().saveReport(mRealm, this, 0, null);
    }

    @Override
    public Fragment getFragment(int position) {
        if (position == 0) {
            // Both pages are built for the same card id.
            return ReviewFrontFragment.newInstance(mItemId);
        } else {
            return CardDetailBackFragment.newInstance(mItemId);
        }
    }

    @Override
    public int getBannerAdIndex() {
        return 0;
    }

    @Override
    public int getInterstitialAdIndex() {
        // full ad showed per reach limit
        Pair<Integer, Integer> pair = MemoryDatabase.getInstance().countReviewCards(mRealm);
        // Index 0 is returned only while more than one card is still unreviewed today. For
        // example, pair.first = 1 gives -1, which skips the ad lookup and the break tip in
        // onFabEvaluateClick.
        return pair.first > 1 ? 0 : -1;
    }

    @Override
    public boolean isShowActionBarCloseButton() {
        return true;
    }

    @Override
    public void onClick(@NonNull View view) {
        if (view.getId() == R.id.fam_remind_later_15) {
            // The three preset intervals fall through to setReminder at the end of the method.
            mOnceReminderInterval = 15 * 60 * 1000L; // 15 minutes.
        } else if (view.getId() == R.id.fam_remind_later_30) {
            mOnceReminderInterval = 30 * 60 * 1000L; // 30 minutes.
        } else if (view.getId() == R.id.fam_remind_later_60) {
            mOnceReminderInterval = 60 * 60 * 1000L; // 60 minutes.
        } else if (view.getId() == R.id.fam_remind_later_time) {
            final SeekBar seekbar = new SeekBar(this);
            seekbar.setMax(143); // 1 day 10-minute counts: (60 / 10) * 24 - 1 = 143
            final AlertDialog setTimeDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_remind_later_time)
                    .setView(seekbar)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The tag holds the chosen absolute time. At 10:03 with a tag of
                            // 10:40, the interval becomes 37 minutes.
                            if(seekbar.getTag() != null) {
                                // The tag holds the absolute time chosen by ReminderSeekListener.
                                mOnceReminderInterval = (long) seekbar.getTag()
                                        - System.currentTimeMillis();
                                setReminder();
                            }
                        }
                    })
                    .setNegativeButton(android.R.string.no, null).show();
            // The listener is attached after show() because it needs the dialog to update the
            // title.
            final ReminderSeekListener seekListener = new ReminderSeekListener(setTimeDialog);
            seekbar.setOnSeekBarChangeListener(seekListener);

            // Set current progress: the default reminder interval from now (onResume has already
            // cancelled the scheduled reminder and zeroed its stored time)
            String defaultValue = getString(R.string.reminder_interval_default_value);
            String value = PrefsUtils.getString(this, "key_reminder_interval", defaultValue);
            // Converts the stored default interval into a bar position. For example, 3,600,000 ms
            // / 600,000 gives 6, minus 1 gives 5. The listener then turns 5 into the floored
            // current time plus 6 slots, about an hour ahead. Values out of range fall back to 0.
            long offset = Long.parseLong(value == null ? defaultValue : value)
                    / (10 * 60 * 1000) - 1; // 10-minute counts
            seekbar.setProgress(offset >= 0 && offset <= 143 ? (int) offset : 0);
            // setProgress reports nothing when the bar stays at 0, so the tag and the dialog title
            // are filled here.
            seekListener.onProgressChanged(seekbar, seekbar.getProgress(), false);
            // Returns early so the reminder is set only when OK is pressed.
            return;
        } else {
            // Ids that match no menu entry are ignored.
            return;
        }

        setReminder();
    }

    public static void setOnceReminderInterval(ReviewActivity activity,
                                               long reminderInterval) {
        // Static accessors let other classes reach this activity's private state and methods.
        activity.mOnceReminderInterval = reminderInterval;
    }

    public static void scheduleReminder(ReviewActivity activity) {
        activity.setReminder();
    }

    private void setReminder() {
        // A zero or negative interval falls back to the stored default. This covers a time picked
        // in the dialog that has already passed while the dialog stayed open.
        if (mOnceReminderInterval <= 0L) { // validity check
            String defaultValue = getString(R.string.reminder_interval_default_value);
            String value = PrefsUtils.getString(this,
                    "key_reminder_interval", defaultValue);
            mOnceReminderInterval = Long.parseLong(value == null ? defaultValue : value);
        }

        // Choosing "remind later" turns reminders back on even if the user had disabled them.
        PrefsUtils.putBoolean(this, "key_enable_reminder", Boolean.TRUE);
        ReminderNotifier.scheduleReminder(this, mOnceReminderInterval);

        String msg = getString(R.string.review_activity_msg_remind_later, DateUtils.formatTime(
                System.currentTimeMillis() + mOnceReminderInterval));
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        // finish() leads to onPause, which returns early because the interval is nonzero, so the
        // reminder just scheduled stays in place.
        finish();
    }

    private void initAndResetView() {
        // Posted to the UI thread so that update can call it from any thread. It calls
        // CardDetailActivity's initView directly, so the listener setup in this class's initView
        // is not repeated.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // reset fragment
                ReviewActivity.super.initView();
                // reset view content
                resetView();
            }
        });
    }

    // Start upload report service
    private void startReportIntentService() {
        try {
            // Any exception from startService is printed and ignored, so onCreate continues.
            startService(new Intent(this, ReportIntentService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void markInterstitialShown(ReviewActivity activity) {
        activity.hasShowInterstitialAd = true;
    }

    public static void refreshReview(ReviewActivity activity) {
        // Entry point for listeners and other classes; it calls the private update.
        activity.update();
    }

    private void update() {
        // Does nothing once the activity is finishing or destroyed, or when its Realm is closed.
        if (!(isFinishing() || isDestroyed())
                && mRealm != null && !mRealm.isClosed()) {
            mRemainCountLast = mRemainCount;
            Pair<Integer, Integer> pair = MemoryDatabase.getInstance().countReviewCards(mRealm);
            mRemainCount = pair.first + pair.second;

            // pair.first counts cards not yet reviewed today, and pair.second counts cards due
            // again later today. Only the first count loads another card here; otherwise the
            // screen finishes.
            if (pair.first > 0) { // Remain count not review yet today
                Toast.makeText(this,
                        getString(R.string.msg_left_unreviewed_today, pair.first),
                        Toast.LENGTH_SHORT).show();
                mItemId = MemoryDatabase.getInstance().findNextReviewCardId(mRealm);
                initAndResetView(); // 刷新
            } else {
                if (pair.second > 0) { // Remain count will review again today
                    Toast.makeText(this,
                            getString(R.string.msg_will_be_reviewed_again_today, pair.second),
                            Toast.LENGTH_SHORT).show();
                } else if (mRemainCount == 0 && mRemainCount != mRemainCountLast) {
                    // Shown only when the count has just fallen to zero, for example from 1 to 0,
                    // and not again when it was already 0.
                    Toast.makeText(this,
                            getString(R.string.msg_completed_today),
                            Toast.LENGTH_SHORT).show();
                }
                finish();
            }
        }
    }

    public static ProgressBar getProgressBar(ReviewActivity activity) {
        return activity.mProgressBar;
    }

    public void onFabEvaluateClick(View view) {
        // Stop Text-To-Speech
        if (mTextToSpeechHelper != null) mTextToSpeechHelper.ttsStop();

        // Without a valid card, nothing is rated, logged or refreshed.
        if (mItem == null || !RealmObject.isValid(mItem)) return;

        if (view != null) {
            // A null view skips the rating and the log. It also fails the break check below, so it
            // only refreshes.
            int currUserReviewCount = PrefsUtils.getInt(this,
                    "key_user_review_count", 0) + 1;
            PrefsUtils.putInt(this, "key_user_review_count", currUserReviewCount);

            // user evaluation
            int evaluation = view.getId() == R.id.fab_evaluate_2 ? 50 : 1;
            // evaluate_4 maps to 100, evaluate_2 to 50, and evaluate_0 or any other view to 1.
            if (view.getId() == R.id.fab_evaluate_4) evaluation = 100;

            // Updated the Card data
            MemoryDatabase.getInstance().updateCardReview(mRealm, mItem, evaluation);

            // Title
            String title;
            // The title is "date note" when both are present. Otherwise it is the date when the
            // pattern index is above 0, or else the note, which may be empty. The deck name is ""
            // when there is no deck, and a deck id of -998 shows the default-deck string.
            if (TextUtils.isEmpty(mItem.getNote()) || mItem.getDatePatternIndex() <= 0) {
                title = mItem.getDatePatternIndex() > 0 ? mItem.formatDatetime(this)
                        : mItem.getNote();
            } else {
                title = mItem.formatDatetime(this) + " " + mItem.getNote();
            }

            // Deck name
            final String deckName = mItem.getDeck() == null ? "" // No parent deck
                    : mItem.getDeck().getDeckId() == -998L
                    ? getString(R.string.card_edit_front_fragment_hint_default_deck)
                    : mItem.getDeck().getDeckName();

            // Save review log, opening a temporary Realm if the current one is closed
            Realm realm = mRealm;
            long currentTimeMillis = System.currentTimeMillis();
            // These factors are read after updateCardReview has run, so the log records the card's
            // state after this rating.
            int reviewDateFact = mItem.getReviewDateFactor();
            int reviewDateCount = mItem.getReviewDateCount();
            int reviewTimeFact = mItem.getReviewTimeFactor();
            int reviewTimeCount = mItem.getReviewTimeCount();
            boolean isRealmOpen = realm != null && !realm.isClosed();
            // When the activity's Realm is closed, a temporary one is opened here and closed after
            // the write.
            if (!isRealmOpen) {
                realm = MemoryDatabase.getRealm();
            }
            // A transaction that is already open belongs to the caller, so it is neither begun nor
            // committed here.
            boolean isInTransaction = realm.isInTransaction();
            if (!isInTransaction) {
                realm.beginTransaction();
            }
            // The log id is the high 64 bits of a random UUID. copyToRealmOrUpdate would overwrite
            // any existing log that has the same id.
            long logId = UUID.randomUUID().getMostSignificantBits();
            RealmLogItem logItem = new RealmLogItem();
            logItem.setLogId(logId);
            logItem.setTimestamp(currentTimeMillis);
            logItem.setTitle(title);
            logItem.setDeckName(deckName);
            logItem.setEvaluation(evaluation);
            logItem.setReviewDateFact(reviewDateFact);
            logItem.setReviewDateCount(reviewDateCount);
            logItem.setReviewTimeFact(reviewTimeFact);
            logItem.setReviewTimeCount(reviewTimeCount);
            realm.copyToRealmOrUpdate(logItem);
            if (!isInTransaction) {
                realm.commitTransaction();
            }
            if (!isRealmOpen) {
                MemoryDatabase.closeRealm(realm);
            }
        }

        // Short-circuiting means the counter grows only for non-null views other than evaluate_4.
        // The break path starts at the 7th such rating and repeats for every one after. All other
        // cases simply refresh.
        if (view != null && view.getId() != R.id.fab_evaluate_4
                && ++mOnceReviewCount >= MAX_ONCE_REVIEW_COUNT) {
            String tip;
            // Take a break and come back and review
            boolean isShowTip = false;
            // An ad is looked up only if none has been shown yet.
            if (!hasShowInterstitialAd) {
                final AdManager adManager = AdManager.getInstance();
                Context context = getApplicationContext();
                int index = getInterstitialAdIndex();
                String adId = null;
                // The provider is picked from the configured list by a stored index. Only the two
                // provider names listed below yield an ad unit id, and any other name leaves adId
                // null.
                if (index >= 0
                        && AppConfigManager.getConfig(context).ad_providers.length != 0) {
                    final String providerName =
                            AppConfigManager.getConfig(context).ad_providers[PrefsUtils.getInt(context,
                                    "key_ad_providers_index", 0)];
                    switch (providerName) {
                        case "ad_provider_google_admob":
                            if (index >= 0 && adManager.interstitialAds[index] != null) {
                                adId = adManager.interstitialAds[index].getAdUnitId();
                            }
                            break;
                        case "ad_provider_applovin":
                            if (index >= 0 && adManager.appLovinInterstitials[index] != null) {
                                adId = adManager.appLovinInterstitials[index].getAdUnitId();
                            }
                            break;
                    }
                }

                // Only when an ad is ready does the loader appear, with the long "take a break"
                // tip. Otherwise the short "review too much" tip is shown.
                if (adId != null) {
                    mProgressBar.setVisibility(View.VISIBLE);
                    tip = getString(R.string.review_activity_take_a_break);
                    isShowTip = true;
                } else {
                    tip = getString(R.string.review_activity_review_too_much);
                }
            } else {
                tip = getString(R.string.review_activity_review_too_much);
            }
            Toast.makeText(this, tip, isShowTip ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();

            if (hasShowInterstitialAd) {
                // Once an ad has been shown, the content fades out over 300 ms and back in over
                // 200 ms, then the next card is loaded.
                mInflatedView.animate().alpha(0f).setDuration(300)
                        .setListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                mInflatedView.animate().alpha(1f).setDuration(200)
                                        .setListener(null);
                                refreshReview(ReviewActivity.this);
                            }
                        });
            } else {
                // The ad is requested again with a fresh index. Both close paths refresh the
                // review and hide the loader, either right away or after the fade.
                AdManager.getInstance().showInterstitialAd(this,
                        getInterstitialAdIndex(), new AdManager.ShowCallback() {
                            @Override
                            public void onShown() {
                                hasShowInterstitialAd = true;
                            }

                            @Override
                            public void onClosed(boolean isAdShown) {
                                if (isAdShown) {
                                    hasShowInterstitialAd = true;
                                    refreshReview(ReviewActivity.this);
                                    getProgressBar(ReviewActivity.this).setVisibility(View.INVISIBLE);
                                } else {
                                    mInflatedView.animate().alpha(0f).setDuration(300)
                                            .setListener(new AnimatorListenerAdapter() {
                                                @Override
                                                public void onAnimationEnd(Animator animation) {
                                                    mInflatedView.animate().alpha(1f).setDuration(200)
                                                            .setListener(null);
                                                    refreshReview(ReviewActivity.this);
                                                    getProgressBar(ReviewActivity.this).setVisibility(View.INVISIBLE);
                                                }
                                            });
                                }
                            }
                        });
            }
        } else {
            // Refresh view
            refreshReview(this);
        }
    }
}
