/*
 * Downloads one deck's cards per start request on a background executor and reports the outcome by
 * local broadcast, notification and toast. A request is dropped when its deck id is missing or
 * already in ToastManager's shared pendingIds set; otherwise the id stays in that set until its
 * job ends. Each job fetches the cards over HTTP into Realm through DownloadDeckCardsCallback,
 * which fills a one-element success flag. That flag then picks the final broadcast, the toast and
 * any coin charge.
 */
package com.talmelix.flashcard.store.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import callback.DownloadDeckCardsCallback;

import app.checkin.CheckInManager;

import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;

import config.AppConfigManager;

import app.database.MemoryDatabase;

import io.realm.Realm;

import java.util.HashMap;
import java.util.Locale;

import log.Logger;

import app.util.HttpHelper;

import app.concurrent.LocaleUtils;
import app.concurrent.ToastManager;

public class DownloadDeckCardsService extends Service {
    public static final int NOTIFICATION_ID_BASE = 0;

    public DownloadDeckCardsService() {
    }

    @Override
    public void attachBaseContext(Context base) {
        Logger.log("attachBaseContext()#");

        // The configuration of the LocaleUtils-wrapped context is pinned by ConfigOverrideContext,
        // so later override configurations are replaced with it.
        Context context = LocaleUtils.wrapContext(base);
        Configuration configuration = context.getResources().getConfiguration();
        super.attachBaseContext(new ConfigOverrideContext(context, configuration));
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        Logger.log("onStartCommand()# flags: " + flags + ", startId: " + startId);

        // A null intent queues no work and falls through to the default return.
        if (intent != null) {
            final long deckId = intent.getLongExtra("deck_id", -1);
            final String deckName = intent.getStringExtra("deck_name");
            final long authorId = intent.getLongExtra("author_id", 0);//only for downloaded paid deck
            final int price = intent.getIntExtra("price", 0);//only for downloaded paid deck
            final boolean isPrivate = intent.getBooleanExtra("is_private", false);//only for downloaded paid deck

            // Drops a deck that is already downloading; the id stays in pendingIds from the add
            // below until the job finishes.
            if (deckId == -1 || ToastManager.getInstance().pendingIds.contains(deckId)) {
                // stopSelf with a start id does nothing if a later start has already arrived.
                stopSelf(startId);

            } else {
                ToastManager.getInstance().pendingIds.add(deckId);
                ToastManager.getInstance().executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("action_download_start").putExtra("deck_id", deckId));

                        // The notification and the starting toast appear only when a name was
                        // passed, and the cancel below has the same guard.
                        if (!TextUtils.isEmpty(deckName)) {
                            Notification notification = new NotificationCompat.Builder(DownloadDeckCardsService.this, "download_deck_cards_channel_id")
                                    .setSmallIcon(R.drawable.ic_notification_icon)
                                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher))
                                    .setContentTitle(getString(R.string.downloading)).setContentText(deckName).build();

                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            // The notification id is startId + 1: start 3 gives id 4, which is the
                            // same id cancelled below.
                            notificationManager.notify(startId + 1, notification);

                            String toast = String.format(Locale.getDefault(), "(%s) %s", deckName, getString(R.string.downloading));
                            ToastManager.getInstance().showToast(DownloadDeckCardsService.this, toast);
                        }

                        // A Realm instance is bound to the thread that opens it, so this runnable
                        // both opens and closes it.
                        Realm realm = MemoryDatabase.getRealm();

                        String urlString = AppConfigManager.getInstance(getApplicationContext()).store_deck_cards_url;
                        int timeout = AppConfigManager.getInstance(getApplicationContext()).http_timeout;
                        // Starts false; only the callback can set it, and it is read after
                        // fetchStream returns.
                        final boolean[] success = new boolean[1];

                        HashMap<String, String> headers = new HashMap<>();
                        headers.put("deck_id", String.valueOf(deckId));

                        HttpHelper.fetchStream(urlString, headers, timeout, new DownloadDeckCardsCallback(realm, deckId, success));

                        String name = null;
                        // Looked up only when no name was passed, and it must happen before the
                        // Realm is closed below.
                        if (deckName == null) {
                            RealmDeckItem deckItem = MemoryDatabase.getInstance().findDeck(realm, deckId);
                            name = deckItem != null ? deckItem.getDeckName() : null;
                        }

                        MemoryDatabase.closeRealm(realm);
                        // Releasing the id here lets a later request for the same deck download
                        // again.
                        ToastManager.getInstance().pendingIds.remove(deckId);

                        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(success[0] ? "action_download_end" : "action_download_fail").putExtra("deck_id", deckId));

                        if (!TextUtils.isEmpty(deckName)) {
                            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                            notificationManager.cancel(startId + 1);
                        }

                        // The name falls back from the passed name to the local deck name to an id
                        // label, so deck 42 with neither gives "ID: 42".
                        String deck_name = deckName == null ? (name != null ? name : String.format(Locale.ENGLISH, "ID: %d", deckId)) : deckName;

                        String toast;
                        if (success[0]) {
                            // Coins are charged only on success, for a public deck with a positive
                            // price that this user did not author; a price of 30 calls
                            // addCoins(-30).
                            if (!isPrivate && price > 0 && authorId != CheckInManager.getUserId(getApplicationContext())) {
                                CheckInManager.addCoins(getApplicationContext(), -price);
                                toast = getString(R.string.msg_download_success_spent_coin, deck_name, price);
                            } else {
                                toast = getString(R.string.msg_download_success, deck_name);
                            }
                        } else {
                            toast = getString(R.string.msg_download_fail, deck_name);
                        }
                        ToastManager.getInstance().showToast(DownloadDeckCardsService.this, toast);

                        // The service stops when the job of the most recent start finishes, even
                        // if older jobs are still running on the executor.
                        stopSelf(startId);
                    }
                });
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onCreate() {
        Logger.log("onCreate()#");
        super.onCreate();

        // Notification channels are required from API 26, and this channel id must match the
        // builder's channel id above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel("download_deck_cards_channel_id", "Download deck cards notification", NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(notificationChannel);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Logger.log("onBind()#");
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Logger.log("onUnbind()#");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        Logger.log("onDestroy()#");
        super.onDestroy();
    }
}
