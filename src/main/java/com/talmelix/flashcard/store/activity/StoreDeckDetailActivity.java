/*
 * Shows one store deck from the values passed in its launch intent and lets the user vote on it
 * and download it. onCreate copies the intent extras into fields, fills the views, adds the card
 * list fragment, reports a view and registers a local receiver. Voting and view reporting post
 * forms on the ToastManager executor, and vote results return to the UI thread. The download
 * button checks privacy and coins, then shows an interstitial ad and starts
 * DownloadDeckCardsService. The ToastManager singleton's pendingIds and doneIds sets decide
 * whether the download and vote buttons are enabled, and the receiver refreshes the download
 * button when this deck's download starts, ends or fails.
 */
package com.talmelix.flashcard.store.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.DateUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.talmelix.flashcard.common.base.BaseActivity;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.store.fragment.StoreCardListFragment;
import com.talmelix.flashcard.store.item.StoreCardItem;
import com.talmelix.flashcard.store.service.DownloadDeckCardsService;

import java.util.Locale;

import config.AppConfigManager;
import app.checkin.CheckInManager;
import app.database.MemoryDatabase;

import ads.mediation.AdManager;

import app.concurrent.ToastManager;
import app.concurrent.FormPoster;

public class StoreDeckDetailActivity extends BaseActivity {
    /**
     * Defaults to 0 when the intent has no author_id. It is compared with the current user id for
     * private decks and for the coin check.
     */
    private long mAuthorId;
    private String mAuthorName;
    private Button mButtonDownload;
    private Button mButtonVote;
    private int mCardCount;
    private String mCover;
    private long mCreatedAt;
    /**
     * Defaults to -1 when the intent has no identifier. It is the key for the form posts, the
     * database lookup, the shared id sets and the receiver's filter.
     */
    private long mDeckId;
    private int mDownloadCount;
    private String mIntro;
    private String mName;
    private long mUpdatedAt;
    private int mViewCount;
    /**
     * Shown on the vote button with one decimal place.
     */
    private float mVoteAverageValue;
    private int mVoteCount;
    private boolean isPrivate = false;
    /**
     * Zero hides the price view. The value is compared with the user's coin count before a
     * download.
     */
    private int mPrice = 0;
    private String mTags = null;
    /**
     * Kept so onDestroy can unregister the same receiver that onCreate registered.
     */
    private BroadcastReceiver mBaseBroadcastReceiver = null;

    // Refreshes the download button when the download state of this deck changes
    public final class DownloadStatusReceiver extends BroadcastReceiver {
        DownloadStatusReceiver() {
        }

        @Override
        public final void onReceive(@NonNull Context context, @NonNull Intent intent) {
            long longExtra;
            // Only the three download actions carrying this screen's deck id cause a refresh. For
            // example, an action_download_end for deck 42 while deck 7 is shown changes nothing,
            // and a missing deck_id reads as -1.
            if (("action_download_start".equals(intent.getAction()) || "action_download_end".equals(intent.getAction()) || "action_download_fail".equals(intent.getAction())) && (longExtra = intent.getLongExtra("deck_id", -1L)) == StoreDeckDetailActivity.getDeckId(StoreDeckDetailActivity.this)) {
                StoreDeckDetailActivity.applyDownloadDrawable(StoreDeckDetailActivity.this, StoreDeckDetailActivity.getDownloadButton(StoreDeckDetailActivity.this), StoreDeckDetailActivity.this);
            }
        }
    }

    /**
     * Posts deck_id to the configured store_view_url and returns the server reply. On an exception
     * it returns the exception's message, which handleViewCount ignores.
     */
    private String increaseViewCount() {
        try {
            FormPoster formPoster = new FormPoster(AppConfigManager.getConfig(this).store_view_url);
            formPoster.addParam("deck_id", this.mDeckId);
            return formPoster.send();
        } catch (Exception e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }

    public static boolean isPrivate(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.isPrivate;
    }

    public static long getAuthorId(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mAuthorId;
    }

    public static Button getDownloadButton(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mButtonDownload;
    }

    public static Button getVoteButton(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mButtonVote;
    }

    public static long getDeckId(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mDeckId;
    }

    public static String getDeckName(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mName;
    }

    public static int getPrice(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.mPrice;
    }

    public static void forwardDialogClick(StoreDeckDetailActivity storeDeckDetailActivity, DialogInterface dialogInterface, int which) {
        storeDeckDetailActivity.handleDialogClick(dialogInterface, which);
    }

    public static String runIncreaseViewCount(StoreDeckDetailActivity storeDeckDetailActivity) {
        return storeDeckDetailActivity.increaseViewCount();
    }

    public static void applyDownloadDrawable(StoreDeckDetailActivity storeDeckDetailActivity, Button button, Context context) {
        storeDeckDetailActivity.setDownloadDrawable(button, context);
    }

    public static String submitVote(StoreDeckDetailActivity storeDeckDetailActivity, int value) {
        return storeDeckDetailActivity.vote(value);
    }

    /**
     * There are three states. A deck in pendingIds gets a disabled "downloading" button. Otherwise
     * the button is enabled and reads "download" or "download again", depending on whether
     * MemoryDatabase already holds the deck. The icon goes in the start position with no other
     * drawables.
     */
    private void setDownloadDrawable(Button button, @NonNull Context context) {
        int drawableResId;
        if (ToastManager.getInstance().pendingIds.contains(this.mDeckId)) {
            button.setEnabled(false);
            button.setText(R.string.downloading);
            drawableResId = R.drawable.ic_downloading;
        } else {
            boolean deckExists = MemoryDatabase.getInstance().deckExists(this.mDeckId);
            button.setEnabled(true);
            if (!deckExists) {
                button.setText(R.string.download);
                drawableResId = R.drawable.ic_download;
            } else {
                button.setText(R.string.download_again);
                drawableResId = R.drawable.ic_download_again;
            }
        }
        button.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, drawableResId), null, null, null);
    }

    /**
     * Posts deck_id and the vote value. handleDialogClick treats an empty reply as success and any
     * other text as an error to show.
     */
    private String vote(int value) {
        try {
            FormPoster formPoster = new FormPoster(AppConfigManager.getConfig(this).store_vote_url);
            formPoster.addParam("deck_id", this.mDeckId);
            formPoster.addParam("value", value);
            return formPoster.send();
        } catch (Exception e) {
            e.printStackTrace();
            // Falls back to toString when the localized message is null, so a failure still yields
            // text that is not empty.
            return e.getLocalizedMessage() != null ? e.getLocalizedMessage() : e.toString();
        }
    }

    private void handleDialogClick(DialogInterface dialogInterface, final int which) {
        // The button is disabled before the background post, so no second vote can be sent while
        // one is running.
        this.mButtonVote.setEnabled(false);
        ToastManager.getInstance().executor.execute(new Runnable() {
            @Override
            public final void run() {
                // The dialog index is zero-based, votes run from 1 to 5
                final String reply = StoreDeckDetailActivity.submitVote(StoreDeckDetailActivity.this, which + 1);
                if (TextUtils.isEmpty(reply)) {
                    // Recording the deck in doneIds makes onCreate disable voting for this deck
                    // the next time it is shown.
                    ToastManager.getInstance().doneIds.add(StoreDeckDetailActivity.getDeckId(StoreDeckDetailActivity.this));
                    StoreDeckDetailActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public final void run() {
                            Toast.makeText(StoreDeckDetailActivity.this, StoreDeckDetailActivity.this.getString(R.string.msg_vote_success), Toast.LENGTH_SHORT).show();
                        }
                    });
                    return;
                }
                StoreDeckDetailActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // On failure the button is enabled again so the user can retry, and the
                        // reply text is shown as the error.
                        StoreDeckDetailActivity.getVoteButton(StoreDeckDetailActivity.this).setEnabled(true);
                        Toast.makeText(StoreDeckDetailActivity.this, reply, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    // Reports the view to the store server in the background
    private void handleViewCount() {
        // Runs on the shared executor, and the returned text is dropped.
        ToastManager.getInstance().executor.execute(new Runnable() {
            @Override
            public final void run() {
                StoreDeckDetailActivity.runIncreaseViewCount(StoreDeckDetailActivity.this);
            }
        });
    }

    @Override
    public int getBannerAdIndex() {
        return 3;
    }

    @Override
    public int getInterstitialAdIndex() {
        return 3;
    }

    @Override
    public String getTitleString() {
        // The screen title is the deck name from the intent.
        return this.mName;
    }

    @Override
    @LayoutRes
    public int getViewStubLayoutResource() {
        return R.layout.layout_store_deck_detail;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Intent intent = getIntent();
        if (intent == null) {
            return;
        }
        // Every field is set from the intent before super.onCreate. getTitleString therefore
        // already returns the deck name if BaseActivity's onCreate asks for it.
        this.mDeckId = intent.getLongExtra("identifier", -1L);
        this.mAuthorId = intent.getLongExtra("author_id", 0L);
        this.mAuthorName = intent.getStringExtra("author_name");
        this.isPrivate = intent.getBooleanExtra("is_private", false);
        this.mName = intent.getStringExtra("name");
        this.mIntro = intent.getStringExtra("intro");
        this.mTags = intent.getStringExtra("tags");
        this.mCover = intent.getStringExtra("cover");
        this.mPrice = intent.getIntExtra("price", 0);
        this.mCardCount = intent.getIntExtra("card_count", 0);
        this.mViewCount = intent.getIntExtra("view_count", 0);
        this.mDownloadCount = intent.getIntExtra("download_count", 0);
        this.mVoteCount = intent.getIntExtra("vote_count", 0);
        this.mVoteAverageValue = intent.getFloatExtra("vote_average_value", 0.0f);
        this.mCreatedAt = intent.getLongExtra("created_at", 0L);
        this.mUpdatedAt = intent.getLongExtra("updated_at", 0L);
        super.onCreate(bundle);
        TextView nameView = (TextView) findViewById(R.id.tv_name);
        nameView.setText(this.mName);
        if (this.isPrivate) {
            nameView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.drawable.ic_private), null, null, null);
        }
        TextView authorNameView = (TextView) findViewById(R.id.tv_author_name);
        // The author line is hidden when no author name was passed.
        authorNameView.setVisibility(TextUtils.isEmpty(this.mAuthorName) ? View.GONE : View.VISIBLE);
        authorNameView.setText(this.mAuthorName);
        TextView updatedAtView = (TextView) findViewById(R.id.tv_updated_at);
        // An updated_at of 0 or a missing one hides the date view and clears its text.
        updatedAtView.setVisibility(this.mUpdatedAt == 0 ? View.GONE : View.VISIBLE);
        updatedAtView.setText(this.mUpdatedAt == 0 ? null : DateUtils.formatDate(this.mUpdatedAt));
        if (!TextUtils.isEmpty(this.mCover)) {
            // No load is started for an empty cover. DiskCacheStrategy.ALL caches both the fetched
            // data and the decoded image.
            Glide.with(this).load(this.mCover).diskCacheStrategy(DiskCacheStrategy.ALL).into((ImageView) findViewById(R.id.iv_cover));
        }
        ((TextView) findViewById(R.id.tv_intro)).setText(this.mIntro);
        this.mButtonVote = (Button) findViewById(R.id.btn_vote);
        // Locale.ENGLISH keeps a dot as the decimal mark. For example, 3.96f is shown as "4.0".
        this.mButtonVote.setText(String.format(Locale.ENGLISH, "%.1f", Float.valueOf(this.mVoteAverageValue)));
        this.mButtonVote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Offers the choices "1" to "5" with nothing preselected (-1).
                new AlertDialog.Builder(StoreDeckDetailActivity.this).setTitle(R.string.vote).setSingleChoiceItems(new String[]{"1", "2", "3", "4", "5"}, -1, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialogInterface, int which) {
                        StoreDeckDetailActivity.forwardDialogClick(StoreDeckDetailActivity.this, dialogInterface, which);
                        // The dialog is closed right after the choice is forwarded, while the vote
                        // itself carries on in the background.
                        dialogInterface.dismiss();
                    }
                }).show();
            }
        });
        // Voting stays off for a deck already in doneIds, that is, one this process has already
        // voted on successfully.
        this.mButtonVote.setEnabled(!ToastManager.getInstance().doneIds.contains(this.mDeckId));
        ((TextView) findViewById(R.id.tv_view_count)).setText(String.valueOf(this.mViewCount));
        ((TextView) findViewById(R.id.tv_download_count)).setText(String.valueOf(this.mDownloadCount));
        TextView priceView = (TextView) findViewById(R.id.tv_price);
        // A price of 0 hides the price view.
        priceView.setVisibility(this.mPrice == 0.0f ? View.GONE : View.VISIBLE);
        priceView.setText(this.mPrice != 0.0f ? String.valueOf(this.mPrice) : null);
        ((TextView) findViewById(R.id.tv_card_count)).setText(String.valueOf(this.mCardCount));
        this.mButtonDownload = (Button) findViewById(R.id.btn_download);
        this.mButtonDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = view.getContext();
                // Private decks are only for their author; others need enough coins unless they are the author
                if (StoreDeckDetailActivity.isPrivate(StoreDeckDetailActivity.this)) {
                    if (StoreDeckDetailActivity.getAuthorId(StoreDeckDetailActivity.this) != CheckInManager.getUserId(context)) {
                        Toast.makeText(context, context.getString(R.string.msg_download_fail_is_private), Toast.LENGTH_SHORT).show();
                        return;
                    }
                } else if (CheckInManager.getCoinCount(context) < StoreDeckDetailActivity.getPrice(StoreDeckDetailActivity.this) && StoreDeckDetailActivity.getAuthorId(StoreDeckDetailActivity.this) != CheckInManager.getUserId(context)) {
                    Toast.makeText(context, context.getString(R.string.msg_download_fail_not_enough_coin), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The interstitial ad is shown before the service starts, and the service gets the
                // deck id, name, author, price and privacy flag as extras.
                AdManager.getInstance().showInterstitialAd(StoreDeckDetailActivity.this, StoreDeckDetailActivity.this.getInterstitialAdIndex(), null);
                Intent downloadIntent = new Intent(context, DownloadDeckCardsService.class);
                downloadIntent.putExtra("deck_id", StoreDeckDetailActivity.getDeckId(StoreDeckDetailActivity.this));
                downloadIntent.putExtra("deck_name", StoreDeckDetailActivity.getDeckName(StoreDeckDetailActivity.this));
                downloadIntent.putExtra("author_id", StoreDeckDetailActivity.getAuthorId(StoreDeckDetailActivity.this));
                downloadIntent.putExtra("price", StoreDeckDetailActivity.getPrice(StoreDeckDetailActivity.this));
                downloadIntent.putExtra("is_private", StoreDeckDetailActivity.isPrivate(StoreDeckDetailActivity.this));
                context.startService(downloadIntent);
            }
        });
        // Sets the first download state from pendingIds and the database. The receiver keeps it
        // current after that.
        setDownloadDrawable(this.mButtonDownload, this);
        // The card list fragment is added only on first creation. On recreation the fragment
        // manager restores the existing one, which avoids a duplicate.
        if (bundle == null) {
            StoreCardListFragment<StoreCardItem> newInstance = StoreCardListFragment.newInstance(this.mDeckId);
            getSupportFragmentManager().beginTransaction().replace(R.id.detail_container, newInstance).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
        // A view is reported on every onCreate, including recreation.
        handleViewCount();
        this.mBaseBroadcastReceiver = new DownloadStatusReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_download_start");
        intentFilter.addAction("action_download_end");
        intentFilter.addAction("action_download_fail");
        // The three actions match those checked in DownloadStatusReceiver.onReceive.
        LocalBroadcastManager.getInstance(this).registerReceiver(this.mBaseBroadcastReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        if (this.mBaseBroadcastReceiver != null) {
            // Unregistered before super.onDestroy and then nulled, so it is released only once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(this.mBaseBroadcastReceiver);
            this.mBaseBroadcastReceiver = null;
        }
        super.onDestroy();
    }
}
