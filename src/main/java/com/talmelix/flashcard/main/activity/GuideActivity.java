/*
 * Home screen of the flashcard app: it shows five card counts from Realm, the daily check-in
 * state, the next reminder time and, in the drawer header, coin, use-day and review totals.
 * onCreate opens the Realm, binds views and click handlers, and posts deferred work for report
 * upload, gallery loading, upgrade checks and a first-run tour. updateUI redraws everything and
 * runs on each onResume and on the ACTION_GUIDE_ACTIVITY_UPDATE_UI broadcast. Remind-later buttons
 * and the time picker all end in setReminder, which schedules through ReminderNotifier and
 * refreshes the reminder text. Menu choices set isContainSetup before import or export dialogs
 * whose results arrive in onActivityResult.
 */
package com.talmelix.flashcard.main.activity;

import app.checkin.CheckInManager;
import app.concurrent.TourGuideHelper;
import app.database.MemoryDatabase;
import app.importexport.ImportExportManager;
import app.util.AppInfoState;
import app.util.DateUtils;
import app.util.PrefsUtils;
import app.util.AppSettings;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.collection.ArraySet;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import cc.brainbook.android.badgeview.QBadgeView;
import cc.brainbook.android.floatingactionbutton.FloatingActionsMenu;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.talmelix.flashcard.about.activity.AboutActivity;
import com.talmelix.flashcard.activity.CardAddActivity;
import com.talmelix.flashcard.activity.CardEditActivity;
import com.talmelix.flashcard.activity.CardListActivity;
import com.talmelix.flashcard.activity.DeckListActivity;
import com.talmelix.flashcard.common.appconfig.config.AppConfig;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.feedback.activity.FeedbackActivity;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.main.service.LoadBeforeIntentService;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.service.GalleryIntentService;
import com.talmelix.flashcard.service.ReportIntentService;
import com.talmelix.flashcard.setting.activity.SettingActivity;
import com.talmelix.flashcard.upgrade.helper.UpgradeHelper;
import com.talmelix.flashcard.upgrade.model.UpgradeInfo;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.library.googlematerial.GoogleMaterial;

import io.realm.Realm;
import io.realm.RealmQuery;

import manager.UpgradeConfigManager;
import upgradelistener.UpgradeListener;
import reminder.notify.ReminderNotifier;
import config.AppConfigManager;
import log.Logger;
import com.mikepenz.iconics.Iconics;

public class GuideActivity extends BaseActivity implements
        NavigationView.OnNavigationItemSelectedListener, View.OnClickListener {
    /**
     * Broadcast action registered in addIntentFilterAction; when it arrives,
     * handleBaseBroadcastReceiver runs updateUI so the screen redraws while the activity is alive.
     */
    public static final String ACTION_GUIDE_ACTIVITY_UPDATE_UI = "action_guide_activity_update_ui";

    /**
     * Opened in onCreate before super.onCreate and closed in onDestroy; updateUI, addLog, the
     * deferred report check and the tour callback all query through it, so none of them may run
     * outside that window.
     */
    private Realm mRealm;

    /**
     * Shared across calls of tryStartNotificationSettingsActivity: it is built once for a disabled
     * channel, replaced for missing policy access, and dismissed and cleared once both are fine;
     * getSnackbar and setSnackbar also read and write it.
     */
    private Snackbar mSnackbar;
    private TextView mTextViewUnscheduled;
    private TextView mTextViewBefore;
    private TextView mTextViewTodayPast;
    private TextView mTextViewTodayFuture;
    private TextView mTextViewAfter;
    /**
     * Created in updateUI only while the overdue count is positive and set back to null when it
     * drops to zero; onClick treats a non-null badge as the sign that there are overdue cards to
     * load.
     */
    private QBadgeView mBadgeView;
    private TextView mTextViewReminderTime;
    /**
     * Kept so updateReminderTime does not stack a second reset-reminder dialog while one is still
     * showing.
     */
    private AlertDialog mAlertDialogReminder;
    /**
     * Set by onOptionsItemSelected just before an import or export dialog opens (false for import
     * and export, true for restore and backup) and read later in onActivityResult, so the result
     * handler reuses the choice made from the menu.
     */
    private boolean isContainSetup;
    private FloatingActionsMenu mFAMRemindLater;
    private FloatingActionButton mFABAddItemWithCamera;
    /**
     * Cached upgrade description read from preferences in the deferred startup task; null when
     * none is stored.
     */
    private UpgradeInfo mUpgradeInfo;
    /**
     * Time of the last back press that showed the exit toast; it starts at 0, so the first press
     * is always more than 2000 ms later and only shows the toast.
     */
    private long mExitTime;

    /**
     * Created only when the cached upgrade info has a higher version code than the installed app;
     * released in onDestroy.
     */
    private UpgradeHelper mUpgradeHelper;
    private TextView mTextViewDailyCheckInLabel;
    private ImageView mImageViewDailyCheckIn;
    private TextView mTextViewUserCoinCount;
    private TextView mTextViewUserUseDays;
    private TextView mTextViewUserReviewCount;

    /**
     * Adds the two actions that handleBaseBroadcastReceiver reacts to; the actions added by super
     * stay in the filter.
     */
    @Override
    public void addIntentFilterAction(@NonNull IntentFilter intentFilter) {
        super.addIntentFilterAction(intentFilter);

        intentFilter.addAction(ACTION_GUIDE_ACTIVITY_UPDATE_UI);
        intentFilter.addAction("action_gallery_service");
    }

    /**
     * The camera button is the anchor for both notification snackbars built in
     * tryStartNotificationSettingsActivity, so they are placed relative to it.
     */
    @Override
    public View getSnackbarAnchorView() {
        return this.findViewById(R.id.fab_add_item_with_camera);
    }

    @Override
    @LayoutRes
    public int getContentViewLayoutResID() {
        return R.layout.activity_guide;
    }

    @Override
    @StringRes
    public int getTitleResId() {
        return R.string.app_name;
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.layout_guide;
    }

    /**
     * Refreshes every data-driven part of the screen; it is called from onResume and from the
     * update broadcast, so it must run after onCreate has bound every view it touches. Only the
     * three header text views are null-checked; the check-in and count views are used directly.
     */
    private void updateUI() {
        if (mTextViewUserCoinCount != null) {
            mTextViewUserCoinCount.setText(String.valueOf(CheckInManager.getCoinCount(this)));
        }
        if (mTextViewUserUseDays != null) {
            mTextViewUserUseDays.setText(String.valueOf(CheckInManager.getUseDays(this)));
        }
        if (mTextViewUserReviewCount != null) {
            mTextViewUserReviewCount.setText(String.valueOf(
                    PrefsUtils.getInt(this, "key_user_review_count", 0)));
        }

        // Already checked in: the icon loses its red background and its flicker animation.
        // Otherwise it turns red and flickers until the next refresh finds a check-in.
        if (CheckInManager.isUsedToday(this)) {
            mImageViewDailyCheckIn.setBackgroundColor(Color.TRANSPARENT);
            mTextViewDailyCheckInLabel.setText(R.string.guide_activity_msg_already_checked_in_today);

            mImageViewDailyCheckIn.setAnimation(null);
        } else {
            mImageViewDailyCheckIn.setBackgroundColor(Color.RED);

            // We need to check the number of missed days
            int missedDays = CheckInManager.getDaysSinceCheckIn(this);
            // A gap of 0 or 1 day shows the plain check-in prompt; only two or more missed days
            // build a warning. Example: missedDays 4 with 5 lost coins per day gives lostCoins = 5
            // * (4 - 1) = 15; with a per-day value of 0 only the missed-days text is shown.
            if (missedDays > 1) {
                if (AppConfigManager.getConfig(this).daily_check_in_lost_coins_per_day > 0) {
                    // lostCoins = (missedDays - 1) * AppConfig.dailyCheckInLostCoinsPerDay
                    int lostCoins = AppConfigManager.getConfig(this).daily_check_in_lost_coins_per_day;
                    lostCoins *= missedDays - 1;

                    String text = this.getString(R.string.daily_activity_msg_you_have_missed_days, missedDays)
                            + " " + getString(R.string.daily_activity_msg_you_will_lost_coins, lostCoins);

                    mTextViewDailyCheckInLabel.setText(text);
                } else {
                    mTextViewDailyCheckInLabel.setText(getString(
                            R.string.daily_activity_msg_you_have_missed_days, missedDays));
                }
            } else {
                mTextViewDailyCheckInLabel.setText(R.string.guide_activity_msg_check_In_to_win_coins);
            }

            setFlickerAnimation(mImageViewDailyCheckIn);
        }

        // Update the reminder time
        updateReminderTime();

        // The tools guide view is shown elsewhere; otherwise check the notification settings
        if (PrefsUtils.getBoolean(this, "key_show_tour_guide", true)
                && !PrefsUtils.getStringSet(this, new ArraySet<String>()).contains(getLocalClassName())) {
        } else {
            // Notification checks run here only when the first-run tour will not be shown;
            // otherwise the tour's onDismiss calls retryNotificationSettings later. The condition
            // matches the one guarding TourGuideHelper.showTour in onCreate, so both must stay in
            // step or the check runs twice or not at all.
            tryStartNotificationSettingsActivity();
        }

        // Update the count
        Pair<Integer, Integer> timeCounts = MemoryDatabase.getInstance().countReviewCards(mRealm);
        // count is the size of the review query built with false; it fills the before-today number
        // and decides below whether the badge exists. The pair's first and second values fill the
        // two today numbers.
        long count = MemoryDatabase.getInstance().buildCardReviewQuery(mRealm, false).count();
        // Day index of now; a card counts as scheduled after today when its review_date is greater
        // than this index and its review_date_factor is positive.
        int today = DateUtils.dayIndex(System.currentTimeMillis());
        RealmQuery<RealmCardItem> query = mRealm.where(RealmCardItem.class);
        query.greaterThan("review_date", today);
        query.greaterThan("review_date_factor", 0);
        // Filters on the linked deck's enable flag, so cards in disabled decks are left out of the
        // after-today count.
        query.rawPredicate("deck.enable == true");
        long finishCount = query.count();
        long unscheduledCount = MemoryDatabase.getInstance().buildFactorDueCardQuery(mRealm).count();
        // The five number views are filled in label order: overdue review count, the two today
        // counts, the after-today count and the unscheduled count.
        mTextViewBefore.setText(String.valueOf(count));
        mTextViewTodayPast.setText(String.valueOf(timeCounts.first));
        mTextViewTodayFuture.setText(String.valueOf(timeCounts.second));
        mTextViewAfter.setText(String.valueOf(finishCount));
        mTextViewUnscheduled.setText(String.valueOf(unscheduledCount));
        // The badge is created once on the overdue label the first time count turns positive;
        // later refreshes with a positive count keep the same badge untouched.
        if (count > 0) {
            if (mBadgeView == null) {
                mBadgeView = new QBadgeView(this);
                mBadgeView.bindTarget(this.findViewById(R.id.label_before_today));
                mBadgeView.setBadgeNumber(-1);

                // Badge background color
                mBadgeView.mColorBackground = ContextCompat.getColor(this, R.color.other_background_color);
                // The paint mode follows the background colour: a colour value of 0 clears the
                // transfer mode, any other value draws with SRC_IN. invalidate makes the badge
                // redraw with the changed fields.
                mBadgeView.mBadgeBackgroundPaint.setXfermode(mBadgeView.mColorBackground == 0
                        ? null : new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                mBadgeView.invalidate();
            }
        } else {
            if (mBadgeView != null) {
                // Dropping the reference after zeroing the badge lets a later positive count build
                // a fresh one, and tells onClick there is nothing overdue to load.
                mBadgeView.setBadgeNumber(0);
                mBadgeView = null;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.log("onCreate()#");

        // Open Realm
        mRealm = MemoryDatabase.getRealm();

        // mRealm is assigned before super.onCreate so overridden hooks that read it, such as
        // addLog, find it set if the base class calls them during creation.
        super.onCreate(savedInstanceState);

        // Update used days
        CheckInManager.updateUseDays(this);

        /*
         * Views.
         */
        // Daily Check in
        mTextViewDailyCheckInLabel = this.findViewById(R.id.tv_daily_check_in_label);
        // Both check-in views are assigned before updateUI first runs from onResume, which uses
        // them without null checks.
        mImageViewDailyCheckIn = this.findViewById(R.id.iv_daily_check_in);

        // Tapping the check-in row opens DailyCheckInActivity only when today has no check-in yet;
        // otherwise a long toast repeats the already-checked-in message.
        this.findViewById(R.id.ll_daily_check_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CheckInManager.isUsedToday(GuideActivity.this)) {
                    Toast.makeText(GuideActivity.this,
                            GuideActivity.this.getString(R.string.guide_activity_msg_already_checked_in_today),
                            Toast.LENGTH_LONG).show();
                } else {
                    GuideActivity.this.startActivity(new Intent(GuideActivity.this, DailyCheckInActivity.class));
                }
            }
        });

        // NavigationDrawer Implement
        final DrawerLayout drawerLayout = this.findViewById(R.id.dl_drawer_layout);
        final NavigationView navigationView = this.findViewById(R.id.nv_navigation_view);

        // The toggle ties the toolbar's navigation button to the drawer; syncState aligns its icon
        // with the drawer's current open or closed state.
        final ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, mToolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // A null tint list keeps menu icons in their own colours, which lets the red favourite
        // icon built below stay red on the donate entry.
        navigationView.setItemIconTintList(null);

        final GoogleMaterial.Icon gmd_favorite = GoogleMaterial.Icon.gmd_favorite;
        final Resources resources = getResources();
        final Resources.Theme theme = getTheme();
        final IconicsDrawable gmd_favorite_iiDrawable = new IconicsDrawable(resources, theme);
        Iconics.init(this);
        gmd_favorite_iiDrawable.setIcon(gmd_favorite);
        gmd_favorite_iiDrawable.setColorList(ColorStateList.valueOf(Color.RED));
        // navigation view menu item contribute donate
        MenuItem navigationViewMenuItemContributeDonate =
                navigationView.getMenu().findItem(R.id.navigation_view_menu_item_contribute_donate);
        if (navigationViewMenuItemContributeDonate != null) {
            navigationViewMenuItemContributeDonate.setIcon(gmd_favorite_iiDrawable);
            // The donate entry is visible only when the configured donate URL is non-empty; null
            // and empty both hide it.
            navigationViewMenuItemContributeDonate.setVisible(
                    !TextUtils.isEmpty(AppConfigManager.getConfig(this).contribute_donate_url));
        }

        // Header
        final View headerView = navigationView.getHeaderView(0);

        // Logo
        final String url = AppConfigManager.getConfig(this).contact_website_url;
        ImageView imageView = headerView.findViewById(R.id.iv_logo);
        // Opens the configured website; any failure to parse the URI or start the view intent,
        // such as no app to handle it, is caught and shown as a short toast.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GuideActivity.this, e.getLocalizedMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Email
        final String email = AppConfigManager.getConfig(this).contact_email;
        TextView textViewContactEmail = headerView.findViewById(R.id.tv_contact_email);
        textViewContactEmail.setText(email);
        // ACTION_SENDTO with a bare mailto: URI offers only apps that handle mailto links; the
        // address travels in EXTRA_EMAIL rather than in the URI.
        textViewContactEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:"));
                    intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(GuideActivity.this, e.getLocalizedMessage(),
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        // user reward
        mTextViewUserCoinCount = headerView.findViewById(R.id.tv_user_coin_count_text);
        // These three header totals are filled in by updateUI, which null-checks each of them.
        mTextViewUserUseDays = headerView.findViewById(R.id.tv_user_use_days_text);
        mTextViewUserReviewCount = headerView.findViewById(R.id.tv_user_review_count_text);

        // FloatingActionsMenu Menu
        mFAMRemindLater = this.findViewById(R.id.fam_remind_later);
        // All four remind-later buttons share this activity's onClick, which maps each id to a
        // fixed delay or to the time-picker dialog.
        mFAMRemindLater.findViewById(R.id.fam_remind_later_time).setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_60).setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_30).setOnClickListener(this);
        mFAMRemindLater.findViewById(R.id.fam_remind_later_15).setOnClickListener(this);

        mFABAddItemWithCamera = this.findViewById(R.id.fab_add_item_with_camera);
        mFABAddItemWithCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Intent intent = new Intent(GuideActivity.this, CardEditActivity.class)
                        .setAction("action_add_item_with_camera");
                GuideActivity.this.startActivity(intent);
            }
        });

        // content view
        this.findViewById(R.id.btn_add_flashcard).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, CardAddActivity.class));
            }
        });
        this.findViewById(R.id.btn_deck_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, DeckListActivity.class));
            }
        });
        this.findViewById(R.id.btn_advance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the config requires check-in, MainActivity is reached only if the install
                // or update is at least one day old and there was a check-in yesterday; each
                // failed rule shows its own dialog and returns before the start.
                if (AppConfigManager.getConfig(GuideActivity.this).is_check_in_needed) {
                    // Installed or updated less than one day ago
                    if (System.currentTimeMillis() - 1000L * 60 * 60 * 24
                            < CheckInManager.getLastInstallOrUpdateTime(view.getContext())) {
                        // 1000L * 60 * 60 * 24 is 86,400,000 ms. An update three hours ago makes
                        // now minus one day earlier than the update time, so this dialog is shown.
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(R.string.guide_activity_msg_you_have_just_installed_or_updated)
                                .setPositiveButton(android.R.string.ok, null).show();
                        return;
                    }
                    if (!CheckInManager.wasCheckedInYesterday(view.getContext())) {
                        new AlertDialog.Builder(view.getContext())
                                .setMessage(R.string.guide_activity_msg_you_did_not_check_in_yesterday)
                                .setPositiveButton(android.R.string.ok, null).show();
                        return;
                    }
                }
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, MainActivity.class));
            }
        });
        this.findViewById(R.id.btn_statistics).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, StatisticsActivity.class));
            }
        });

        // Button btnComingSoon
        Button btnComingSoon = findViewById(R.id.btn_store);
        btnComingSoon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, StoreActivity.class));
            }
        });

        // Game button
        this.findViewById(R.id.btn_game).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, GameActivity.class));
            }
        });

        // Status bar
        mTextViewReminderTime = this.findViewById(R.id.tv_reminder_time);

        // Every label and its matching number view route to the activity's onClick, which opens
        // the card list with the matching title.
        View viewLayoutLabels = this.findViewById(R.id.ll_label);
        viewLayoutLabels.findViewById(R.id.label_before_today).setOnClickListener(this);
        viewLayoutLabels.findViewById(R.id.label_today_past).setOnClickListener(this);
        viewLayoutLabels.findViewById(R.id.label_today_future).setOnClickListener(this);
        viewLayoutLabels.findViewById(R.id.label_after_today).setOnClickListener(this);
        viewLayoutLabels.findViewById(R.id.label_unscheduled).setOnClickListener(this);

        View viewLayoutTexts = this.findViewById(R.id.ll_text);
        mTextViewBefore = viewLayoutTexts.findViewById(R.id.tv_before_today);
        mTextViewBefore.setOnClickListener(this);
        mTextViewTodayPast = viewLayoutTexts.findViewById(R.id.tv_today_past);
        mTextViewTodayPast.setOnClickListener(this);
        mTextViewTodayFuture = viewLayoutTexts.findViewById(R.id.tv_today_future);
        mTextViewTodayFuture.setOnClickListener(this);
        mTextViewAfter = viewLayoutTexts.findViewById(R.id.tv_after_today);
        mTextViewAfter.setOnClickListener(this);
        mTextViewUnscheduled = viewLayoutTexts.findViewById(R.id.tv_unscheduled);
        mTextViewUnscheduled.setOnClickListener(this);

        // Show tip
        String tips = null;
        final AppConfig appConfig = AppConfigManager.getConfig(this);
        // Picks one tip uniformly: (int) (Math.random() * length) lies in 0..length-1, e.g. length
        // 3 and random 0.9 give index 2. An empty array leaves tips null and the tip view is not
        // touched.
        if (appConfig.tips.length != 0) { // JSON array is not blank(with empty array [])
            tips = appConfig.tips[(int) (Math.random() * appConfig.tips.length)];
        }

        if (tips != null) {
            ((TextView) findViewById(R.id.tv_tip)).setText(tips);
        }

        // Deferred checks, run after the views are bound
        this.getWindow()
                .getDecorView()
                .post(new Runnable() {
                    // Runs later on the main thread, after onCreate has returned and the views
                    // above are bound.
                    @Override
                    public void run() {
                        // Check report
                        if (MemoryDatabase.getInstance().countReports(mRealm)
                                > AppConfigManager.getConfig(GuideActivity.this).report_count_min) {
                            // Report upload starts only when the stored report count is strictly
                            // greater than report_count_min; an equal count does not trigger it.
                            Intent intent = new Intent(GuideActivity.this, ReportIntentService.class);
                            GuideActivity.this.startService(intent);
                        }

                        // Load gallery
                        if (PrefsUtils.getBoolean(getApplicationContext(), "key_enable_load_gallery", true)) {
                            // Gallery loading runs unless the preference has been turned off; its
                            // default is true.
                            startService(new Intent(GuideActivity.this, GalleryIntentService.class));
                        }

                        // Check upgrade
                        mUpgradeInfo = (UpgradeInfo) PrefsUtils.getObject(getApplicationContext(),
                                "key_upgrade_info", null, UpgradeInfo.class);
                        // A cached UpgradeInfo with a higher version code than the installed app
                        // creates the helper, installs its listener on UpgradeConfigManager and
                        // checks the upgrade; if the cached force flag is set, the upgrade dialog
                        // is shown with true.
                        if (mUpgradeInfo != null
                                && mUpgradeInfo.getVersionCode()
                                    > AppInfoState.getVersionCode(getApplicationContext())) {
                            mUpgradeHelper = new UpgradeHelper(GuideActivity.this);
                            // Do upgrade, if needed
                            Logger.log("upgradeVersion()#");
                            UpgradeConfigManager.getInstance(mUpgradeHelper.context).upgradeListener =
                                    new UpgradeListener(mUpgradeHelper);
                            UpgradeConfigManager.getInstance(mUpgradeHelper.context).checkUpgrade(mUpgradeInfo);

                            // Cached upgrade force
                            if (PrefsUtils.getBoolean(getApplicationContext(),
                                    "key_app_is_constrain", false)) {
                                mUpgradeHelper.showUpgradeDialog(mUpgradeInfo, true);
                            }
                        } else {
                            // No newer version is cached: any stored info is still passed to
                            // checkUpgrade, and if the force flag is still set a toast asking for
                            // network is shown and AppInfoState.exitProcess ends the app.
                            if (mUpgradeInfo != null) UpgradeConfigManager.getInstance(GuideActivity.this).checkUpgrade(mUpgradeInfo);
                            // Cached upgrade force
                            if (PrefsUtils.getBoolean(getApplicationContext(),
                                    "key_app_is_constrain", false)) {
                                Toast.makeText(GuideActivity.this,
                                        getString(R.string.main_activity_need_network_to_upgrade),
                                        Toast.LENGTH_SHORT).show();
                                AppInfoState.exitProcess();
                            }
                        }

                        // Show the tools guide view
                        if (PrefsUtils.getBoolean(getApplicationContext(), "key_show_tour_guide", true)
                                && !PrefsUtils.getStringSet(getApplicationContext(), new ArraySet<String>())
                                    .contains(getLocalClassName())) {
                            // Tour steps are parallel arrays: element i of the views, titles,
                            // descriptions and gravities describes step i, so all four arrays must
                            // keep the same length, two here.
                            TourGuideHelper.showTour(GuideActivity.this, new View[]{
                                    mImageViewDailyCheckIn,
                                    findViewById(R.id.fam_remind_later_60),
                            }, new String[] {
                                    getString(R.string.daily_activity_title_daily_check_in),
                                    getString(R.string.guide_activity_tool_guide_title_1),
                            }, new String[] {
                                    getString(R.string.guide_activity_tool_guide_desc_0),
                                    getString(R.string.guide_activity_tool_guide_desc_1),
                            }, new int[] {
                                    Gravity.TOP | Gravity.END,
                                    Gravity.BOTTOM | Gravity.END,
                            }, new TourGuideHelper.TourCallback() {
                                // Each tour step is saved as a report whose text is the content
                                // and step number joined by a colon, e.g. step 1 with content c
                                // gives c:1, using the Realm obtained through getRealmInstance.
                                @Override
                                public void onStep(int step, String content) {
                                    // Save report
                                    MemoryDatabase.getInstance().saveReport(
                                            getRealmInstance(GuideActivity.this),
                                            GuideActivity.this,
                                            -9999,
                                            content + ":" + step);
                                }

                                @Override
                                public void onDismiss() {
                                    // After the tour closes, the notification check that updateUI
                                    // skipped runs now.
                                    retryNotificationSettings(GuideActivity.this);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * Every return to the screen redraws counts, check-in state and reminder time, so changes made
     * in other activities show up without a broadcast.
     */
    @Override
    public void onResume() {
        // Call super
        super.onResume();

        // update UI
        updateUI();
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");

        // Close Realm
        MemoryDatabase.closeRealm(mRealm);

        // mRealm is already closed at this point, so getRealmInstance hands out a closed Realm
        // afterwards; the upgrade helper exists only if the deferred upgrade branch created it.
        if (mUpgradeHelper != null) {
            mUpgradeHelper.setListener(null);
            mUpgradeHelper.reset(true);
            mUpgradeHelper = null;
        }

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes pair with an import type: 100 and 101 start the import service for type 0
        // and 1, while 110 and 111 first show the options dialog for type 0 and 1. All four reuse
        // isContainSetup from the last menu choice; a cancelled pick or a null result intent does
        // nothing.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            if (data == null) return;

            ImportExportManager.getInstance()
                    .startImportService(0, this, data.getData(), isContainSetup);
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            if (data == null) return;

            ImportExportManager.getInstance()
                    .startImportService(1, this, data.getData(), isContainSetup);
        } else if (requestCode == 110 &&
                resultCode == RESULT_OK) {
            if (data == null) return;

            // show dialog
            ImportExportManager.getInstance()
                    .showOptionsDialog(0, this,
                            data.getData(), null, isContainSetup);
        } else if (requestCode == 111 &&
                resultCode == RESULT_OK) {
            if (data == null) return;

            // show dialog
            ImportExportManager.getInstance()
                    .showOptionsDialog(1, this,
                            data.getData(), null, isContainSetup);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawerLayout = this.findViewById(R.id.dl_drawer_layout);
        // Back with the drawer open only closes it; otherwise the default back handling runs.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only a first, non-repeated back key-down with the drawer closed enters the exit logic;
        // with the drawer open the key falls through to super.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && !((DrawerLayout) findViewById(R.id.dl_drawer_layout)).isDrawerOpen(GravityCompat.START)
                && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            // Double press to exit: a press more than 2000 ms after the last toast shows the toast
            // and stores its time. Presses at t and t+1500 ms exit; presses at t and t+2500 ms
            // show the toast twice.
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(this,
                        getString(R.string.main_activity_press_back_again_to_exit),
                        Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
            	boolean showDialogUsedWeek = false;
                // Example: last prompted at 10 use days and now at 18 gives 18 - 10 = 8 > 7, so 18
                // is stored and the rating dialog shown before exit; at 17 use days the activity
                // just finishes.
                int lastUsedWeekDays = PrefsUtils.getInt(this, "key_user_used_week_last_use_days", 0);
                if (CheckInManager.getUseDays(this) - lastUsedWeekDays > 7) { // 每周提示一次
                	PrefsUtils.putInt(this, "key_user_used_week_last_use_days", CheckInManager.getUseDays(this));

                	showDialogUsedWeek = true;
                }

                if (showDialogUsedWeek) {
                	// Not cancelable, so leaving needs a button: No finishes at once, OK opens the
                	// rating URL and finishes; with a null rating URL, OK only closes the dialog
                	// and the activity stays.
                	new AlertDialog.Builder(this)
                        .setTitle(R.string.main_activity_do_you_want_to_review_this_app)
                        .setMessage(R.string.main_activity_do_you_want_to_review_this_app_msg)
                        .setCancelable(false)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        String candidateContributeRateUrl =
                                                AppConfigManager.getConfig(GuideActivity.this).contribute_rate_url;
                                        if (candidateContributeRateUrl != null) {
                                            try {
                                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                                intent.setData(Uri.parse(candidateContributeRateUrl));
                                                startActivity(intent);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                                Toast.makeText(GuideActivity.this, e.getLocalizedMessage(),
                                                        Toast.LENGTH_SHORT).show();
                                            }

                                            // finish runs even when opening the URL failed and a
                                            // toast was shown.
                                            finish();
                                        }
                                    }

					    		})
					    		.setNegativeButton(android.R.string.no,
					    				new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int which) {
						                		finish();
											}
										})
					        .show();
                } else {
            		finish();
                }
            }

            // Returning true consumes the key, so super never sees this back press.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();
        // Import and export leave setup data out; restore and backup include it. The flag is kept
        // in a field because the outcome of these dialogs comes back later in onActivityResult.
        if (id == R.id.main_menu_item_import) {
            isContainSetup = false;
            ImportExportManager.getInstance().showImportDialog(this, isContainSetup);
            return true;
        } else if (id == R.id.main_menu_item_export) {
            isContainSetup = false;
            ImportExportManager.getInstance()
                    .showExportDialog(this, null, null, isContainSetup);
            return true;
        } else if (id == R.id.main_menu_item_restore) {
            isContainSetup = true;
            ImportExportManager.getInstance().showImportDialog(this, isContainSetup);
            return true;
        } else if (id == R.id.main_menu_item_backup) {
            isContainSetup = true;
            ImportExportManager.getInstance()
                    .showExportDialog(this, null, null, isContainSetup);
            return true;
        } else if (id == R.id.main_menu_item_settings) {
            Intent intent = new Intent(this, SettingActivity.class);
            this.startActivity(intent);
            return true;
        } else if (id == R.id.main_menu_item_help) {
            // A null help URL does nothing but still consumes the menu item.
            String candidateUrl = AppConfigManager.getConfig(this).help_website_url;
            if (candidateUrl != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(candidateUrl));
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        	return true;
        } else if (id == R.id.main_menu_item_feedback) {
            Intent intent = new Intent(this, FeedbackActivity.class);
            this.startActivity(intent);

        	return true;
        } else if (id == R.id.main_menu_item_about) {
            Intent intent = new Intent(this, AboutActivity.class);
            this.startActivity(intent);

        	return true;
        } else if (id == R.id.main_menu_item_exit){
            // On confirmation every activity in the task is finished first and then
            // AppInfoState.exitProcess ends the app; No just closes the dialog.
            new AlertDialog.Builder(this)
                    .setTitle(R.string.main_menu_item_exit)
                    .setMessage(R.string.main_activity_if_exit)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finishAffinity();
                                    AppInfoState.exitProcess();
                                }
                            }
                    )
                    .setNegativeButton(android.R.string.no, null)
                    .show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Each link item reads its URL from the config and does nothing when it is null; the
        // drawer is closed and true returned in every case, including after a caught failure.
        final DrawerLayout drawerLayout = this.findViewById(R.id.dl_drawer_layout);
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        String candidateUrl = null;
        try {
            if (id == R.id.navigation_view_menu_item_help) {
                candidateUrl = AppConfigManager.getConfig(this).help_website_url;
                if (candidateUrl != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(candidateUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (id == R.id.navigation_view_menu_item_contribute_rate) {
                candidateUrl = AppConfigManager.getConfig(this).contribute_rate_url;
                if (candidateUrl != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(candidateUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (id == R.id.navigation_view_menu_item_share_app) {
                // Share sends the app URL as plain text through a chooser titled with the send
                // string; it has no inner try, so a failure there is caught by the outer one.
                candidateUrl = AppConfigManager.getConfig(this).app_url;
                if (candidateUrl != null) {
                    String appName = this.getString(R.string.app_name);

                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // setAction replaces the ACTION_VIEW given to the constructor, so the intent
                    // goes out as ACTION_SEND.
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_TEXT, candidateUrl);
                    intent.putExtra(Intent.EXTRA_TITLE, appName);
                    intent.putExtra(Intent.EXTRA_SUBJECT, appName);
                    intent.setType("text/plain");
                    startActivity(Intent.createChooser(intent, getString(R.string.send)));
                }
            } else if (id == R.id.navigation_view_menu_item_contribute_donate) {
                candidateUrl = AppConfigManager.getConfig(this).contribute_donate_url;
                if (candidateUrl != null) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(candidateUrl));
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(this, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
        }


        drawerLayout.closeDrawer(GravityCompat.START);
        return true;
    }

    @Override
    public void onClick(@NonNull View view) {
        // millis stays 0 only for ids that return early below. Each remind-later button sets a
        // fixed delay in ms: 15 min = 900,000, 30 min = 1,800,000, 60 min = 3,600,000, passed on
        // to setReminder at the end.
        long millis = 0;
        if (view.getId() == R.id.fam_remind_later_15) {
            millis = 1000 * 60 * 15;
        } else if (view.getId() == R.id.fam_remind_later_30) {
            millis = 1000 * 60 * 30;
        } else if (view.getId() == R.id.fam_remind_later_60) {
            millis = 1000 * 60 * 60;
        } else if (view.getId() == R.id.fam_remind_later_time) {
            // The picker covers the next 24 hours in ten-minute steps: ReminderSeekBarListener
            // maps progress 0..143 to an absolute time, stores it as the bar's tag and shows it as
            // the dialog title.
            final SeekBar seekBar = new SeekBar(this);
            // 144 steps of ten minutes (24 hours)
            seekBar.setMax(143);
            final AlertDialog alertDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.menu_remind_later_time)
                    .setView(seekBar)
                    .setPositiveButton(android.R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The tag holds the chosen absolute time; the delay is that
                                    // time minus now.
                                    if (seekBar.getTag() != null) {
                                        // Example: tag 12:40 with now 12:07 gives a delay of 33
                                        // minutes, 1,980,000 ms. If the dialog stays open past the
                                        // chosen time the delay turns negative and setReminder
                                        // falls back to the default interval.
                                        long durationMillis =
                                                (long) seekBar.getTag() - System.currentTimeMillis();
                                        setReminder(durationMillis);
                                    }
                                }
                            })
                    .setNegativeButton(android.R.string.no, null).show();

            // The listener is attached before setProgress so that a nonzero initial progress
            // already fills the tag and title; it needs the dialog, so it is built after show().
            seekBar.setOnSeekBarChangeListener(new ReminderSeekBarListener(alertDialog));

            long windowStart = PrefsUtils.getLong(getApplicationContext(), "key_window_start_millis");
            long currentMillis = System.currentTimeMillis();
            // Preselects the step of the currently scheduled reminder, one step being 600,000 ms.
            // Example: a start 35 minutes ahead gives 2,100,000 / 600,000 = 3 by integer division.
            // A start of 0 or in the past, or more than 143 steps ahead, falls back to 0.
            long durationSteps = (windowStart - currentMillis) / (1000 * 60 * 10);
            if (durationSteps < 0 || durationSteps > 143) {
                durationSteps = 0;
            }

            seekBar.setProgress((int) durationSteps);
            // Progress 0 on a new bar is no change, so no callback fills in the tag: do it here.
            if (seekBar.getTag() == null) new ReminderSeekBarListener(alertDialog).onProgressChanged(seekBar, 0, false);

            return;
        } else {
            // All count labels and numbers open the same CardListActivity, told apart only by the
            // title extra; the unscheduled ids keep the default title.
            Intent intent = new Intent(GuideActivity.this, CardListActivity.class);
            int title = R.string.name_unscheduled;

            if (view.getId() == R.id.label_before_today
                    || view.getId() == R.id.tv_before_today) { // 逾期卡片
                // 如果qBadgeView为空，则数据库中没有数据，当然也不需要加载出来。否则就加载出来。
                if (mBadgeView != null) {
                    // With overdue cards present, the user is first asked whether to start
                    // LoadBeforeIntentService; the list opens from the dismiss listener, so it
                    // appears after either button, using the intent captured from the enclosing
                    // method.
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.msg_if_load_before)
                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startService(new Intent(GuideActivity.this, LoadBeforeIntentService.class));
                                        }
                                    })
                            .setNegativeButton(android.R.string.no, null)
                            .show()
                            .setOnDismissListener(new DialogInterface.OnDismissListener() {
                                        @Override
                                        public void onDismiss(DialogInterface dialog) {
                                            intent.putExtra("key_card_list_title",
                                                    getString(R.string.label_before_today));
                                            startActivity(intent);
                                        }
                                    });

                    // Must return
                    return;
                }

                // No badge means no overdue cards, so the list opens directly with the
                // before-today title.
                title = R.string.label_before_today;
            } else if (view.getId() == R.id.label_today_past
                    || view.getId() == R.id.tv_today_past) { // 今日到期
                title = R.string.label_today_past;
            } else if (view.getId() == R.id.label_today_future
                    || view.getId() == R.id.tv_today_future) { // 今日将到期卡片
                title = R.string.label_today_future;
            } else if (view.getId() == R.id.label_after_today
                    || view.getId() == R.id.tv_after_today) { // 待复习卡片
                title = R.string.label_after_today;
            }

            intent.putExtra("key_card_list_title", getString(title));
            startActivity(intent);

            return;
        }

        setReminder(millis);
    }

    /**
     * Shared end point for every remind-later choice and for setReminderMillis. A delay of 0 or
     * less is replaced by the stored reminder interval, parsed as milliseconds from its preference
     * string, with the resource default used when nothing is stored. It then turns reminders on,
     * schedules, redraws the reminder text and collapses the floating menu.
     */
    private void setReminder(long durationMillis) {
        // Default time:
        // Set a default delay based on the default value defined in the xml.
        if (durationMillis <= 0) {
            final String historyTime = getString(R.string.reminder_interval_default_value);
            final String defaultTime = PrefsUtils.getString(this, "key_reminder_interval", historyTime);
            durationMillis = Long.parseLong(defaultTime != null
                    ? defaultTime : historyTime);
        }

        // Choosing a time turns reminders on even if they were switched off, so updateReminderTime
        // keeps them scheduled from then on.
        PrefsUtils.putBoolean(this, "key_enable_reminder", true);

        ReminderNotifier.scheduleReminder(this, durationMillis);

        // Update the reminder time
        updateReminderTime();

        // Close the floating menu
        mFAMRemindLater.collapse();
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.guide, menu);
        return true;
    }

    /**
     * The base handling runs first; then the update action redraws the screen, and the gallery
     * action reports a positive loaded count in a dialog, skipped while the activity is finishing.
     */
    @Override
    public void handleBaseBroadcastReceiver(@NonNull Context context, @NonNull Intent intent) {
        super.handleBaseBroadcastReceiver(context, intent);

        if (ACTION_GUIDE_ACTIVITY_UPDATE_UI.equals(intent.getAction())) {
            Logger.logDebug("onReceive()# ACTION_GUIDE_ACTIVITY_UPDATE_UI");
            updateUI();
        } else if ("action_gallery_service".equals(intent.getAction())) {
            int count = intent.getIntExtra("key_gallery_service_count", 0);
            // A stored timestamp of 0 leaves the date slot of the message blank instead of
            // formatting it.
            long timestamp = PrefsUtils.getLong(getApplicationContext(), "key_gallery_timestamp");
            if (count > 0 && !this.isFinishing()) {
                // Create dialog
                new AlertDialog.Builder(this)
                        .setMessage(this.getString(R.string.gallery_msg_successfully_loaded,
                                count, timestamp == 0 ? "" : DateUtils.formatDate(timestamp)))
                        .setPositiveButton(android.R.string.ok, null).show();
            }
        }
    }

    /**
     * Keeps the reminder schedule in step with the enable flag and shows the next reminder time.
     * Enabled with no scheduled start (0) schedules one; disabled with a positive start cancels
     * it. The stored start is read again afterwards so the text reflects what those calls left.
     */
    private void updateReminderTime() {
        boolean enableReminder = PrefsUtils.getBoolean(this, "key_enable_reminder", true);
        long windowStart = PrefsUtils.getLong(this, "key_window_start_millis");

        // Schedule the next reminder if reminders are enabled.
        if (enableReminder) {
            // The scheduled timestamp = 0 means no reminder is scheduled.
            if (windowStart == 0) {
                ReminderNotifier.scheduleReminder(this, 0);
            }
        } else {
            if (windowStart > 0) {
                // Cancel any scheduled reminder
                ReminderNotifier.cancelReminder(this);
            }
        }

        // Update windowStart, with the new value
        windowStart = PrefsUtils.getLong(this, "key_window_start_millis");
        // A positive start shows its formatted time; otherwise the reminder text is cleared.
        if (windowStart > 0) {
            mTextViewReminderTime.setText(getString(R.string.review_activity_msg_remind_later,
                    DateUtils.formatTime(windowStart)));

            // The dialog is showing?
            if (mAlertDialogReminder == null || !mAlertDialogReminder.isShowing()) {
                // Too much over time?
                if (System.currentTimeMillis() - windowStart > 1000 * 60 * 15) { // 15 minutes
                    // Reset
                    ReminderNotifier.scheduleReminder(this, 0);
                    // Get it again
                    windowStart = PrefsUtils.getLong(this, "key_window_start_millis");
                    // Reached when no reset dialog is showing and the start lies more than 15
                    // minutes (900,000 ms) in the past, e.g. start 10:00 and now 10:20. The
                    // reminder is rescheduled with 0, the text redrawn from the new start, and a
                    // dialog points to the power or app settings.
                    mTextViewReminderTime.setText(getString(R.string.review_activity_msg_remind_later,
                            DateUtils.formatTime(windowStart)));

                    boolean isDisturbEnabled = true;

                    // isDisturbEnabled stays true only on API level M or later when the app is not
                    // exempt from battery optimisation; then the dialog uses message 0 and OK
                    // requests the exemption. In every other case it uses message 1 and OK opens
                    // the app details settings.
                    PowerManager powerManager = ((PowerManager) this.getSystemService(Context.POWER_SERVICE));
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                            || powerManager.isIgnoringBatteryOptimizations(this.getPackageName())) {
                        isDisturbEnabled = false;
                    }

                    // Show alert dialog
                    final boolean isDisturbEnabledFinal = isDisturbEnabled;
                    mAlertDialogReminder = new AlertDialog.Builder(this)
                            .setTitle(R.string.setting_activity_review_reset_reminder_title)
                            .setMessage(isDisturbEnabledFinal ? R.string.setting_activity_review_reset_reminder_msg_0
                                    : R.string.setting_activity_review_reset_reminder_msg_1)
                            .setCancelable(false)
                            .setPositiveButton(android.R.string.ok,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && isDisturbEnabledFinal) {
                                                AppSettings.requestIgnoreBatteryOptimizations(GuideActivity.this);
                                            } else {
                                                AppSettings.openAppDetailsSettings(GuideActivity.this);
                                            }
                                        }
                                    }
                            )
                            .setNegativeButton(android.R.string.no, null).show();
                }
            }
        } else {
            mTextViewReminderTime.setText(null);
        }
    }

    /**
     * Writes a report through mRealm with code 99 and no text, so it needs the Realm opened in
     * onCreate and not yet closed.
     */
    @Override
    public void addLog() {
        MemoryDatabase.getInstance().saveReport(mRealm, this, 99, null);
    }

    /**
     * Applied by updateUI to the check-in icon while today has no check-in; updateUI removes it
     * again with setAnimation(null) once checked in.
     */
    private void setFlickerAnimation(@NonNull ImageView iv_chat_head) {
        final Animation animation = new AlphaAnimation(1, 0); // Change alpha from fully visible to invisible
        animation.setDuration(1000); // duration - one second
        animation.setInterpolator(new LinearInterpolator()); // do not alter animation rate
        animation.setRepeatCount(Animation.INFINITE); // Repeat animation infinitely
        animation.setRepeatMode(Animation.REVERSE); // Reverse animation at the end so the button will fade back in
        iv_chat_head.setAnimation(animation);
    }

    /**
     * Posted to the decor view so it runs after the current work on the main thread, and does
     * nothing when reminders are off. On API 26 and later it creates the reminder channel if
     * missing, then shows a snackbar leading to notification settings when the channel is
     * disabled, or on API 24 and later one leading to policy access when that is not granted; when
     * both are fine an existing snackbar is dismissed and cleared.
     */
    private void tryStartNotificationSettingsActivity() {
        this.getWindow()
                .getDecorView()
                .post(new Runnable() {
                    @Override
                    public void run() {
                        // With reminders off, no hint is shown and any snackbar already in the
                        // field is left as it is.
                        if (!PrefsUtils.getBoolean(GuideActivity.this, "key_enable_reminder", true)) {
                            return;
                        }

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                                getSystemService(NotificationManager.class)
                               .getNotificationChannel("reminder_notification_channel_id") == null) {
                            ReminderNotifier.createReminderChannel(GuideActivity.this);
                        }
                        if (!AppInfoState.isNotificationChannelEnabled(GuideActivity.this,
                                "reminder_notification_channel_id")) {
                            // The disabled-channel snackbar is built only once and reused on later
                            // passes; the show step below runs it again on each pass.
                            if (mSnackbar == null) {
                                mSnackbar = Snackbar
                                        .make(GuideActivity.this.findViewById(R.id.rl_container),
                                                R.string.setting_activity_review_reminder_notification_disabled,
                                                Snackbar.LENGTH_LONG)
                                        .setAnchorView(getSnackbarAnchorView())
                                        .setAction(R.string.setting_activity_go_setup,
                                            new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    AppSettings.openNotificationSettings(GuideActivity.this);
                                                }
                                            });
                            }
                        } else {
                            NotificationManager notificationManager =
                                    (NotificationManager) GuideActivity.this.getSystemService(
                                            Context.NOTIFICATION_SERVICE);
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                                    && !notificationManager.isNotificationPolicyAccessGranted()) {
                                // This snackbar is rebuilt on every pass, replacing whatever was
                                // in the field before.
                                mSnackbar = Snackbar
                                    .make(GuideActivity.this
                                        .findViewById(R.id.rl_container),
                                        R.string.setting_activity_review_reminder_notification_disturb_disabled,
                                        Snackbar.LENGTH_LONG)
                                    .setAnchorView(getSnackbarAnchorView())
                                    .setAction(R.string.setting_activity_go_setup,
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        "android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
                                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                GuideActivity.this.startActivity(intent);
                                            }
                                        });
                            } else if (mSnackbar != null) {
                                // Dismiss
                                mSnackbar.dismiss();
                                // Returning here skips the show step below, which would otherwise
                                // act on the cleared field.
                                mSnackbar = null;
                                return;
                            }
                        }

                        // Show mSnackbar
                        if (mSnackbar != null) {
                            mSnackbar.show();
                        }
                    }
                });
    }

    /**
     * These static accessors give code outside the class read and write access to the activity's
     * private state; each needs a live activity and returns fields as they are, possibly null.
     */
    public static ImageView getDailyCheckInImageView(@NonNull GuideActivity guideActivity) {
        return guideActivity.mImageViewDailyCheckIn;
    }

    /**
     * Returns the Realm opened in onCreate; onDestroy closes it, so callers must not keep it past
     * the activity's life.
     */
    public static Realm getRealmInstance(@NonNull GuideActivity guideActivity) {
        return guideActivity.mRealm;
    }

    public static Snackbar getSnackbar(@NonNull GuideActivity guideActivity) {
        return guideActivity.mSnackbar;
    }

    public static UpgradeHelper getUpgradeHelper(@NonNull GuideActivity guideActivity) {
        return guideActivity.mUpgradeHelper;
    }

    public static UpgradeInfo getUpgradeInfo(@NonNull GuideActivity guideActivity) {
        return guideActivity.mUpgradeInfo;
    }

    public static void setSnackbar(@NonNull GuideActivity guideActivity, Snackbar snackbar) {
        guideActivity.mSnackbar = snackbar;
    }

    public static void setUpgradeHelper(@NonNull GuideActivity guideActivity, UpgradeHelper upgradeHelper) {
        guideActivity.mUpgradeHelper = upgradeHelper;
    }

    public static void setUpgradeInfo(@NonNull GuideActivity guideActivity, UpgradeInfo upgradeInfo) {
        guideActivity.mUpgradeInfo = upgradeInfo;
    }

    /**
     * Runs the same path as the remind-later buttons, including the fallback to the default
     * interval for a delay of 0 or less.
     */
    public static void setReminderMillis(@NonNull GuideActivity guideActivity, long millis) {
        guideActivity.setReminder(millis);
    }

    /**
     * Used by the tour's onDismiss to run the notification check that updateUI skipped while the
     * tour was due.
     */
    public static void retryNotificationSettings(@NonNull GuideActivity guideActivity) {
        guideActivity.tryStartNotificationSettingsActivity();
    }
}
