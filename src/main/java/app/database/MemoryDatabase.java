/*
 * Stores and schedules flashcards in a Realm database. It opens the shared Realm, seeds the
 * built-in query conditions, writes cards, decks, query conditions and reports, and builds the
 * card queries that the counting and review code share. Review state lives in each card's date and
 * time fields and is changed through ReviewScheduler. The review paths call resetTodayReviewState
 * first, so cards left over from earlier days are advanced before today's queries run. Many
 * methods accept a caller's Realm or open their own through getRealm, while saveStoreCards,
 * saveCardRelations and saveCardDeckMap always begin their own transaction. All callers share one
 * static RealmConfiguration and one lazily created instance.
 */
package app.database;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.checkin.CheckInManager;
import config.AppConfigManager;
import app.concurrent.LocaleUtils;
import reminder.notify.ReviewScheduler;
import app.util.AppInfoState;
import app.util.DateUtils;
import app.util.NetworkUtils;
import app.util.PrefsUtils;
import app.util.SizeUtils;

import com.talmelix.flashcard.entity.RealmCardRelatePool;
import com.talmelix.flashcard.entity.RealmQueryCondition;
import com.talmelix.flashcard.entity.RealmReportItem;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.maker.memory.reminder.R;
import com.talmelix.flashcard.realm.MemoryRealmModule;
import com.talmelix.flashcard.store.model.StoreCard;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Case;
import io.realm.RealmObject;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadgeException;
import me.leolin.shortcutbadger.ShortcutBadger;

/**
 * Methods that take a nullable Realm use it when it is open. Otherwise they open one through
 * getRealm and close only that one, so a caller's Realm stays open. Writes call beginTransaction
 * only when isInTransaction() is false, and call commitTransaction() on the same condition,
 * leaving a caller's transaction to the caller.
 */
public final class MemoryDatabase {

    /**
     * Shared by every Realm opened here. The constructor sets it once, and getRealm may replace it
     * after a failed open. Being volatile makes that replacement visible to other threads.
     */
    public static volatile RealmConfiguration realmConfig;
    /**
     * Lazily created singleton. Only getInstance assigns it, and it is volatile so the
     * double-checked lock in getInstance publishes a fully built object.
     */
    public static volatile MemoryDatabase instance;

    /**
     * Builds the shared configuration only while none exists. Because of this, a configuration
     * that getRealm replaced after a failed open is not overwritten by later construction.
     */
    public MemoryDatabase() {
        if (realmConfig == null) {
            synchronized (MemoryDatabase.class) {
                if (realmConfig == null) {
                    realmConfig = createRealmConfig().build();
                }
            }
        }
    }

    /**
     * Double-checked locking on the class object. The unsynchronized first read keeps repeat calls
     * cheap, and the second read inside the lock stops two threads from each creating an instance.
     */
    public static MemoryDatabase getInstance() {
        if (instance == null) {
            synchronized (MemoryDatabase.class) {
                if (instance == null) instance = new MemoryDatabase();
            }
        }
        return instance;
    }

    /**
     * Accepts null and already closed Realms, so callers may call it unconditionally. Listeners
     * are removed before the instance is closed.
     */
    public static void closeRealm(Realm realm) {
        if (realm != null && !realm.isClosed()) {
            realm.removeAllChangeListeners();
            realm.close();
        }
    }

    /**
     * Returned unbuilt so getRealm can set deleteRealmIfMigrationNeeded on a fresh builder before
     * building.
     */
    public static RealmConfiguration.Builder createRealmConfig() {
        RealmConfiguration.Builder b = new RealmConfiguration.Builder();
        b.name("library.memory.realm");
        // A stored file with a lower schema version is passed through MemoryMigration when it is
        // opened with this configuration.
        b.schemaVersion(3L);
        b.migration(new MemoryMigration());
        b.modules(new MemoryRealmModule());
        // Without this flag, Realm rejects write transactions started on the main thread.
        b.allowWritesOnUiThread(true);
        return b;
    }

    /**
     * If opening fails, a new builder with deleteRealmIfMigrationNeeded replaces the shared
     * configuration, and
     * every later call and the constructor check use it. An exception from this second attempt is
     * not caught. When the query condition table is empty, the built-in conditions are seeded
     * here.
     */
    public static Realm getRealm() {
        Realm realm = null;
        try {
            // creating the instance initializes the configuration
            getInstance();
            // getInstance runs first because realmConfig is still null until the constructor has
            // run once.
            realm = Realm.getInstance(realmConfig);
        } catch (Exception e) {
            e.printStackTrace();
            // retry with an adjusted configuration
            RealmConfiguration.Builder b = createRealmConfig();
            b.deleteRealmIfMigrationNeeded();
            realmConfig = b.build();
            getInstance();
            // The retry uses the same name, schema and module, but Realm may now delete the file
            // instead of migrating it, which drops its stored cards, decks and reports.
            realm = Realm.getInstance(realmConfig);
        }
        boolean isRealmEffective = realm != null && !realm.isClosed();
        Realm countRealm = realm;
        if (!isRealmEffective) {
            // Recursive call used only when the returned Realm is null or closed. The extra Realm
            // it opens is closed again after counting.
            countRealm = getRealm();
        }
        // The seeding check runs on every getRealm call, so the built-in conditions are recreated
        // whenever the condition table is found empty.
        long size = countRealm.where(RealmQueryCondition.class).count();
        if (!isRealmEffective) {
            closeRealm(countRealm);
        }
        // the built-in query conditions are created on first use
        if (size == 0) {
            MemoryDatabase mdb = getInstance();
            boolean f = realm != null && !realm.isClosed();
            Realm initRealm = realm;
            if (!f) {
                initRealm = getRealm();
            }
            // Checked in case the Realm is already in a write transaction. In that case the
            // seeding writes join it and are not committed here.
            boolean isTransaction = initRealm.isInTransaction();
            if (!isTransaction) {
                initRealm.beginTransaction();
            }
            // The second argument is stored as the order id, so the built-in rows get order ids 9,
            // 8, 7, 6 and 0. Because insertQueryCondition uses copyToRealmOrUpdate, a row whose
            // identifier is already stored is overwritten rather than duplicated.
            mdb.insertQueryCondition(initRealm, 1, 9, true, "scheduled", null, -1, 0, false, true, false, false, false, false, false, 0x0073);
            mdb.insertQueryCondition(initRealm, 2, 8, true, "unscheduled", null, -1, 0, false, false, false, false, false, false, false, 0x006E);
            mdb.insertQueryCondition(initRealm, 3, 7, true, "diary", null, 0, 0, false, true, false, false, false, false, false, 0x0071);
            mdb.insertQueryCondition(initRealm, 4, 6, true, "today review", null, -1, 0, false, true, false, false, true, false, false, 0x0073);
            // Condition 0 gets no name, because insertQueryCondition skips setName for identifier
            // 0. copyQueryCondition writes into this row.
            mdb.insertQueryCondition(initRealm, 0, 0, true, null, null, -1, 0, false, true, false, false, false, false, false, 0x0073);
            if (!isTransaction) {
                initRealm.commitTransaction();
            }
            if (!f) {
                closeRealm(initRealm);
            }
        }
        return realm;
    }

    /**
     * Field names used in string-based Realm queries and sorts. They must match the field names of
     * RealmCardItem, or the queries fail at run time.
     */
    private static final String KEY_REVIEW_TIME = "review_time";
    /**
     * A link path through the card's deck relation, used in raw predicates. Cards are filtered by
     * their deck's enable flag.
     */
    private static final String KEY_ENABLE = "deck.enable";
    private static final String KEY_REVIEW_DATE_DEGREE = "review_date_degree";
    private static final String KEY_REVIEW_DATE = "review_date";
    private static final String KEY_REVIEW_DATE_COUNT = "review_date_count";
    private static final String KEY_IMPORTANCE = "importance";
    private static final String KEY_REVIEW_DATE_FACTOR = "review_date_factor";
    private static final String KEY_REVIEW_TIME_DEGREE = "review_time_degree";
    private static final String KEY_REVIEW_TIME_FACTOR = "review_time_factor";


    /**
     * Returns -1 when no card qualifies. Only cards scheduled for today whose review time is
     * before the current time of day are candidates.
     */
    public final long findNextReviewCardId(@Nullable Realm realm) {
        long id = -1;

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }

        // Advances cards left over from earlier days before today's query runs, so stale
        // time-of-day state does not affect which card is picked.
        resetTodayReviewState(realm);

        long time = System.currentTimeMillis();
        int day = DateUtils.dayIndex(time);
        // Holds milliseconds since the start of the day, not minutes. It is compared with the
        // stored review time in the same unit.
        int minutes = DateUtils.millisOfDay(time);
        RealmQuery<RealmCardItem> q = buildDateReviewQuery(realm, day, false);
        q.lessThan(KEY_REVIEW_TIME, minutes);

        String[] fields = new String[] {
                KEY_REVIEW_TIME, KEY_IMPORTANCE, KEY_REVIEW_DATE_COUNT, KEY_REVIEW_DATE, KEY_REVIEW_DATE_DEGREE };
        // The most recently due card comes first, then higher importance, lower date count, later
        // review date and lower date degree. buildDateReviewQuery's own sort orders review time
        // ascending, so it is not used here.
        Sort[] sort = new Sort[] {
                Sort.DESCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING };
        q.sort(fields, sort);

        RealmCardItem item = q.findFirst();
        if (item != null) {
            id = item.getIdentifier();
        }

        if (!f)
        closeRealm(realm);
        return id;
    }

    /**
     * Each card takes the first day from today onward that still has room, and cards are assigned
     * in list order. Example: 150 cards, with today already holding 40. The limit is 59, so cards
     * 0–58 are reviewed with today's day index and offset becomes 59. If the next day holds 0, its
     * limit is 99 and the remaining 91 cards take that day.
     */
    public final void applyDailyReviewLimit(@Nullable Realm realm, List<RealmCardItem> cards) {
        if (cards.isEmpty()) return;
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }

        resetTodayReviewState(realm);

        long time = System.currentTimeMillis();
        int day = DateUtils.dayIndex(time);
        // cards are spread over the following days, at most 99 due cards per day
        int offset = 0;
        do {
            RealmQuery<RealmCardItem> q = buildDateReviewQuery(realm, day, false);
            // Counted afresh for each day, so cards moved by an earlier round that land on this
            // date are included.
            long count = q.count();

            // A day that already holds 99 or more cards gives a limit of zero or less. That day is
            // skipped without changes and the loop moves to the next one.
            int limit = 99 - (int) count;
            if (limit > 0) {
                boolean isTransaction = realm.isInTransaction();
                if (!isTransaction) {
                    realm.beginTransaction();
                }
                int size = Math.min(cards.size() - offset, limit);
                // The subList is a view of the caller's list. The cards are modified in place, so
                // they must be managed by this Realm, with one write transaction per day.
                List<RealmCardItem> subCards = cards.subList(offset, offset + size);
                for (RealmCardItem c : subCards) {
                    int schedule = ReviewScheduler.reviewCard(c, day);
                    if (schedule != 0) {
                        // reviewCard's result is a delta on the stored date count. A result of
                        // zero leaves the count untouched, and a negative total is clamped to 0.
                        int target = c.getReviewDateCount() + schedule;
                        c.setReviewDateCount(Math.max(0, target));
                    }
                }
                if (!isTransaction) {
                    realm.commitTransaction();
                }
                offset += size;
            }
            day += 1;
        } while (offset < cards.size());

        if (!f)
        closeRealm(realm);
    }

    /**
     * Selects cards whose review date is not today and whose date and time factors and degrees are
     * all positive, then advances each of them in a single transaction. Cards already on today, or
     * with any of these fields at zero, are left unchanged.
     */
    public final void resetTodayReviewState(@Nullable Realm realm) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        int date = DateUtils.dayIndex(System.currentTimeMillis());
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.notEqualTo(KEY_REVIEW_DATE, date);
        q.greaterThan(KEY_REVIEW_DATE_FACTOR, 0);
        q.greaterThan(KEY_REVIEW_DATE_DEGREE, 0);
        q.greaterThan(KEY_REVIEW_TIME_FACTOR, 0);
        q.greaterThan(KEY_REVIEW_TIME_DEGREE, 0);
        RealmResults<RealmCardItem> results = q.findAll();
        if (!results.isEmpty()) {
            boolean isTransaction = realm.isInTransaction();
            if (!isTransaction) {
                realm.beginTransaction();
            }
            for (RealmCardItem r : results) {
                ReviewScheduler.advanceCard(r);
            }
            if (!isTransaction) {
                realm.commitTransaction();
            }
        }
        if (!f)
        closeRealm(realm);
    }

    /**
     * Both counts use today's date query and split it at the current millisOfDay value. First is
     * the count due before now (lessThan), second the count due later today (greaterThanOrEqualTo),
     * on the review time.
     */
    public final Pair<Integer, Integer> countReviewCards(@Nullable Realm realm) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }

        long time = System.currentTimeMillis();
        int day = DateUtils.dayIndex(time);
        int minutes = DateUtils.millisOfDay(time);

        RealmQuery<RealmCardItem> q = buildDateReviewQuery(realm, day, false);
        q.lessThan(KEY_REVIEW_TIME, minutes);
        int due = (int) q.count();

        // A new query is built because the conditions on a RealmQuery accumulate. Reusing q would
        // combine lessThan and greaterThanOrEqualTo and always count zero.
        q = buildDateReviewQuery(realm, day, false);
        q.greaterThanOrEqualTo(KEY_REVIEW_TIME, minutes);
        int future = (int) q.count();

        if (!f)
        closeRealm(realm);
        return new Pair<>(due, future);
    }

    public final boolean updateBadgeCount(@NonNull Context context, @Nullable Realm realm) {
        boolean success = false;
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        // The Realm opened here is passed on, so countReviewCards does not open a second one. The
        // badge shows all of today's cards, both past and still to come.
        Pair<Integer, Integer> p = countReviewCards(realm);
        int count = p.first + p.second;
        // Only ShortcutBadgeException is caught and reported as false. Any other exception from
        // applyCountOrThrow propagates.
        try {
            ShortcutBadger.applyCountOrThrow(context, count);
            success = true;
        } catch (ShortcutBadgeException e) {
            if (Log.isLoggable("ShortcutBadger", Log.DEBUG)) {
                Log.d("ShortcutBadger", "Unable to execute badge", e);
            }
        }
        if (!f)
        closeRealm(realm);
        return success;
    }

    public final long countCardsInDeck(long deckIdentifier) {
        Realm realm = getRealm();
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        // Matches on the linked deck's identifier through a raw predicate. The count comes from a
        // Realm this method always opens and closes itself.
        q.rawPredicate("deck.identifier == " + deckIdentifier);
        long size = q.count();
        closeRealm(realm);
        return size;
    }

    /**
     * Returns null when nothing matches. The returned object is live and stays usable only while
     * the given Realm is open.
     */
    public final RealmQueryCondition findQueryCondition(@NonNull Realm realm, long identifier) {
        RealmQuery<RealmQueryCondition> q = realm.where(RealmQueryCondition.class);
        q.equalTo("identifier", identifier);
        RealmQueryCondition condition = q.findFirst();
        return condition;
    }

    public final RealmDeckItem findDeck(@NonNull Realm realm, long deckIdentifier) {
        RealmQuery<RealmDeckItem> q = realm.where(RealmDeckItem.class);
        q.equalTo("identifier", deckIdentifier);
        RealmDeckItem deck = q.findFirst();
        return deck;
    }

    /**
     * Id -1 returns null without a query. With copy set, the result is what copyFromRealm returns
     * for the found card, or null when none is found. Otherwise the queried card itself is returned.
     */
    public final RealmCardItem findCard(@NonNull Realm realm, long cardIdentifier, boolean copy) {
        if (cardIdentifier == -1) {
            return null;
        }
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.equalTo("identifier", cardIdentifier);
        RealmCardItem item = q.findFirst();
        RealmCardItem copyObject = null;
        if (item != null && copy) {
            // copyFromRealm returns an unmanaged snapshot that is detached from later changes and
            // can be used after the Realm closes.
            boolean isTransaction = realm.isInTransaction();
            if (!isTransaction) {
                realm.beginTransaction();
            }
            copyObject = realm.copyFromRealm(item);
            if (!isTransaction) {
                realm.commitTransaction();
            }
        }
        return copy ? copyObject : item;
    }

    public final long countReports(@Nullable Realm realm) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        RealmQuery<RealmReportItem> q = realm.where(RealmReportItem.class);
        long count = q.count();
        if (!f)
        closeRealm(realm);
        return count;
    }

    public final boolean deckExists(long identifier) {
        Realm realm = getRealm();
        RealmQuery<RealmDeckItem> q = realm.where(RealmDeckItem.class);
        q.equalTo("identifier", identifier);
        boolean exists = q.count() > 0;
        closeRealm(realm);
        return exists;
    }

    /**
     * Exact, case-sensitive match on the name, so "Spanish" and "spanish" count as different
     * decks.
     */
    public final boolean deckExistsByName(@Nullable Realm realm, String deckName) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        RealmQuery<RealmDeckItem> q = realm.where(RealmDeckItem.class);
        q.equalTo("name", deckName, Case.SENSITIVE);
        boolean exists = q.count() > 0;
        if (!f)
        closeRealm(realm);
        return exists;
    }

    /**
     * The item must be a managed deck, because its setters run inside this Realm's write
     * transaction. The expand flag is stored as checked, enable as visible, and the update time is
     * reset to now on every call.
     */
    public final void updateDeck(@Nullable Realm realm, RealmDeckItem item,
                            int deckColor, String deckCover, String deckName,
                            boolean deckExpand,
                            boolean enable,
                            boolean deckPrivate,
                            int deckPrice,
                            long deckAuthor, String deckHomepage) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        item.setViewType(deckColor);
        item.setCoverUrl(deckCover);
        item.setDeckName(deckName);
        item.setChecked(deckExpand);
        item.setUpdateTime(System.currentTimeMillis());
        item.setVisible(enable);
        item.setPrivate(deckPrivate);
        item.setPrice(deckPrice);
        item.setAuthorId(deckAuthor);
        item.setUrl(deckHomepage);
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
    }

    public final void updateCardReview(@Nullable Realm realm, RealmCardItem item, int quality) {
        if (item == null) return;

        // Returns early for an item that was deleted or whose Realm was closed, since reading or
        // writing it would throw.
        if (!RealmObject.isValid(item)) return;

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }

        // Runs after the transaction is opened, so the reset's writes join this transaction and
        // are committed together with the review update.
        resetTodayReviewState(realm);

        long time = System.currentTimeMillis();
        int day = DateUtils.dayIndex(time);
        int minutes = DateUtils.millisOfDay(time);

        int schedule = 0;
        // A card with no positive date factor has never been scheduled. It is initialised at today
        // and the current time, and schedule stays 0.
        if (!(item.getReviewDateFactor() > 0)) {
            ReviewScheduler.setInitialState(item, day, minutes);
        } else if (item.getReviewDate() != day) {
            // Only a card whose review date is not today gets a date delta. A second review on the
            // same day leaves schedule at 0.
            schedule = ReviewScheduler.reviewCard(item, day);
        }

        // 100 skips the short-term (same day) schedule
        if (quality != 100) {
            // First short-term review: the factor starts at 100, the count at 0, and the review
            // time at the current millisecond of the day.
            if (!(item.getReviewTimeFactor() > 0)) {
                item.setReviewTimeFactor(100);
                item.setReviewTimeCount(0);
                item.setReviewTime(minutes);
                item.setReviewTimeDegree(0);
            } else if (item.getReviewTime() != minutes) {
                long offset = 0;
                if (item.getReviewTimeFactor() != 0 && minutes != item.getReviewTime()) {
                    if (item.getReviewTimeCount() == 0) {
                        offset = 0;
                    } else {
                        double reviewTime = item.getReviewTime();
                        double timeFactor = item.getReviewTimeFactor();
                        double factor = "1".equals(ReviewScheduler.algorithmVersion) ? 2 : timeFactor / 100 + 1;
                        double pow = Math.pow(factor, item.getReviewTimeCount() - 1);
                        // Reconstructs the length of the previous step. Example: time factor 150,
                        // count 2, algorithm version not "1": factor 2.5, pow 2.5, and 2.5 × 1.5 ×
                        // 900000 = 3,375,000. With version "1" the base is fixed at 2.
                        long interval = Math.round(pow * (timeFactor / 100) * 900000.0);

                        // The previous step's start (review time minus interval) and its end
                        // (review time) are passed with the current time. The result is added to
                        // the time count below and clamped at 0.
                        offset = ReviewScheduler.computeRelativeDay(minutes, (int) reviewTime, (int) (reviewTime - interval));
                    }

                    if (item.getReviewTimeDegree() > 0) {
                        // Called while the item still holds the previous review time, because
                        // setReviewTime follows on the next line.
                        item.setReviewTimeDegree(ReviewScheduler.computeMinuteInterval(item, minutes));
                    }
                    item.setReviewTime(minutes);
                } else {
                    offset = 0;
                }
                if (offset != 0) {
                    long count = item.getReviewTimeCount() + offset;
                    item.setReviewTimeCount((int)Math.max(0, count));
                }
            }
        }

        // A zero time degree sends the rating to the long-term factor and applies the date delta.
        // Otherwise, when the quality is not 100, the short-term factor is adjusted. In both cases
        // the adjustment happens only when the date degree is positive.
        if (item.getReviewTimeDegree() == 0) {
            if (item.getReviewDateDegree() > 0) {
                int long_interval = ReviewScheduler.clampInterval(item.getReviewDateFactor(), item.getReviewDateDegree(), quality);
                if (long_interval != item.getReviewDateFactor()) {
                    item.setReviewDateFactor(long_interval);
                }
            }
            if (schedule != 0) {
                item.setReviewDateCount(Math.max(0, item.getReviewDateCount() + schedule));
            }
        } else if (quality != 100) {
            if (item.getReviewDateDegree() > 0) {
                int short_interval = ReviewScheduler.clampInterval(item.getReviewTimeFactor(), item.getReviewTimeDegree(), quality);
                if (short_interval != item.getReviewTimeFactor()) {
                    item.setReviewTimeFactor(short_interval);
                }
            }
        }

        // Both degrees are overwritten with the quality, so the degree set by
        // computeMinuteInterval above only affects the branch choice at the time-degree check.
        item.setReviewDateDegree(quality);
        item.setReviewTimeDegree(quality);

        if (quality != 100) {
            double value = item.getReviewTimeFactor();
            double factor = "1".equals(ReviewScheduler.algorithmVersion) ? 2 : value / 100 + 1;
            // Uses the current count rather than count minus one, giving the next step. Example:
            // factor 100, count 0: pow 1, interval 900000. A review time of 30,000,000 then
            // becomes 30,900,000 and the count becomes 1.
            double pow = Math.pow(factor, item.getReviewTimeCount());
            int short_interval = (int) Math.round(pow * (value / 100) * 900000.0);
            int next_interval = item.getReviewTime() + short_interval;
            // still within one day (86400000 ms)
            if (next_interval <= 86400000) {
                long minuteInterval = ReviewScheduler.computeMinuteInterval(item, next_interval);
                item.setReviewTime(next_interval);
                item.setReviewTimeDegree((int)minuteInterval);
                item.setReviewTimeCount(item.getReviewTimeCount() + 1);
            } else {
                // Used when the next step would pass the end of the day, and also in the
                // quality-100 branch.
                ReviewScheduler.advanceCard(item);
            }
        } else {
            ReviewScheduler.advanceCard(item);
        }

        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
    }

    /**
     * The tags are stored as keywords. After splitting, each entry is trimmed, lowercased in the
     * default locale, and dropped when it has one character or less. Example: entries " Cat", "a",
     * "Dog " become "cat,dog". Null or empty tags are stored as they are.
     */
    public final long insertCard(@Nullable Realm realm, long identifier, String front, String back, int importance, RealmDeckItem deck, String title, String tags,
                            long datetime, int datePatternIndex,
                            boolean localTime) {

        String key = tags;
        // The null check comes first because a null tags value is stored as null without
        // splitting.
        if (!TextUtils.isEmpty(key)) {
            List<String> keys = SizeUtils.splitToList(key);

            List<String> set = new ArrayList<>();
            for(String k : keys) {
                if (k != null) {
                    k = k.trim().toLowerCase();
                    if (k.length() > 1) set.add(k);
                }
            }

            key = TextUtils.join(",", set);
        }

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }

        // A new unmanaged object with the caller's identifier. Re-inserting an identifier already
        // stored replaces that card's fields with this object's, including a freshly initialised
        // schedule.
        RealmCardItem item = new RealmCardItem();
        item.setIdentifier(identifier);

        item.setFrontText(front);
        item.setBackText(back);
        item.setImportance(importance);
        item.setTitle(title);
        item.setTags(key);
        item.setTimestamp(datetime);
        item.setDatePatternIndex(datePatternIndex);
        item.setLocalTime(localTime);

        long time = System.currentTimeMillis();
        int date = DateUtils.dayIndex(time);
        // New cards are scheduled from today with a review time of 0.
        ReviewScheduler.setInitialState(item, date, 0);

        // The deck is set on the object returned by copyToRealmOrUpdate, not on the local item. The
        // identifier is then read from the local item, which holds the value set above.
        realm.copyToRealmOrUpdate(item).setDeck(deck);
        long cardIdentifier = item.getIdentifier();

        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);

        return cardIdentifier;
    }

    /**
     * The arguments map onto fields by position: deckIdentifier to order id, enable to reserved,
     * celerity to datetime length, interval to datetime, internalSigned to zoned. The six flags
     * from lnum to lweb map to scheduled, before, after, today, today-past and today-future. The
     * identifier passed in is returned unchanged.
     */
    public final long insertQueryCondition(@Nullable Realm realm, long identifier, long deckIdentifier, boolean enable, String title, List<Integer> importance, int celerity, long interval, boolean internalSigned,
                                      boolean lnum, boolean ldat, boolean lloc, boolean lbiz, boolean lwid, boolean lweb,
                                      int sort) {

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        RealmQueryCondition item = new RealmQueryCondition();
        item.setIdentifier(identifier);
        item.setOrderId(deckIdentifier);
        item.setReserved(enable);
        item.withImportance(importance);
        item.setDatetimeLength(celerity);
        item.setDatetime(interval);
        item.setZoned(internalSigned);
        item.setReviewDateScheduled(lnum);
        item.setReviewBefore(ldat);
        item.setReviewAfter(lloc);
        item.setReviewToday(lbiz);
        item.setReviewTodayPast(lwid);
        item.setReviewTodayFuture(lweb);
        item.setSortMode(sort);
        // Identifier 0 is the working condition, so it never receives a title.
        if (identifier != 0) {
            item.setName(title);
        }
        realm.copyToRealmOrUpdate(item);
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
        return identifier;
    }

    public final void copyQueryCondition(@Nullable Realm realm, RealmQueryCondition descCondition) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        // Requires condition 0 to exist; getRealm seeds it when the condition table is empty. Only
        // the filter fields are copied, while the name, identifier, order id and reserved flag of
        // row 0 are kept.
        RealmQueryCondition condition = findQueryCondition(realm, 0);
        condition.withImportance(descCondition.getImportanceList());
        condition.setDatetimeLength(descCondition.getDatetimeLength());
        condition.setDatetime(descCondition.getDatetime());
        condition.setZoned(descCondition.isZoned());
        condition.setReviewDateScheduled(descCondition.isReviewDateScheduled());
        condition.setReviewBefore(descCondition.isReviewBefore());
        condition.setReviewAfter(descCondition.isReviewAfter());
        condition.setReviewToday(descCondition.isReviewToday());
        condition.setReviewTodayPast(descCondition.isReviewTodayPast());
        condition.setReviewTodayFuture(descCondition.isReviewTodayFuture());
        condition.setSortMode(descCondition.getSortMode());
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
    }

    /**
     * New decks are always enabled (checked), enable sets whether the download button shows, and
     * the created and modified times are the same instant.
     */
    public final long insertDeck(@Nullable Realm realm, long identifier, int color, String cover, String name, boolean enable, boolean deckPrivate, int price, long author, String homepage) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        // An existing deck with the same primary key is overwritten by copyToRealmOrUpdate,
        // including its created time.
        RealmDeckItem item = new RealmDeckItem();
        long time = System.currentTimeMillis();
        item.setDeckId(identifier);
        item.setViewType(color);
        item.setCoverUrl(cover);
        item.setDeckName(name);
        item.setChecked(true);
        item.setTimestamp(time);
        item.setUpdateTime(time);
        item.setVisible(enable);
        item.setPrivate(deckPrivate);
        item.setPrice(price);
        item.setAuthorId(author);
        item.setUrl(homepage);
        realm.copyToRealmOrUpdate(item);
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);

        return identifier;
    }

    public final void deleteDeck(@Nullable Realm realm, long deckIdentifier) {
        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }

        // Only the matching deck rows are deleted. No card is queried or removed here.
        RealmQuery<RealmDeckItem> q = realm.where(RealmDeckItem.class);
        q.equalTo("identifier", deckIdentifier);
        RealmResults<RealmDeckItem> all = q.findAll();
        all.deleteAllFromRealm();

        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
    }

    public final void deleteCard(@Nullable Realm realm, long cardIdentifier) {
        // -1 is the same "no card" id that findCard and findNextReviewCardId use, so nothing is
        // deleted for it.
        if (cardIdentifier == -1) return;

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }

        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.equalTo("identifier", cardIdentifier);
        RealmResults<RealmCardItem> all = q.findAll();
        all.deleteAllFromRealm();

        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
    }

    public final int rescheduleCards(@Nullable Realm realm, List<RealmCardItem> cards) {
        if (cards == null || cards.isEmpty()) return 0;
        // The list size is taken before processing and returned as is, even if the same card
        // appears twice in the list.
        int size = cards.size();

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        int date = DateUtils.dayIndex(System.currentTimeMillis());
        for (RealmCardItem c : cards) {
            // Restarts each card's schedule at today with time 0, the same state insertCard gives
            // a new card. The cards must be managed by this Realm.
            ReviewScheduler.setInitialState(c, date, 0);
        }
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
        return size;
    }

    public final int resetCards(@Nullable Realm realm, List<RealmCardItem> cards) {
        if (cards == null || cards.isEmpty()) return 0;
        int size = cards.size();

        boolean f = realm != null && !realm.isClosed();
        if (!f) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        for (RealmCardItem c : cards) {
            // The cards must be managed by this Realm, since resetCardProgress changes them inside
            // this transaction.
            ReviewScheduler.resetCardProgress(c);
        }
        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!f)
        closeRealm(realm);
        return size;
    }

    public final void saveReport(@Nullable Realm realm, @NonNull Context context, int reason, String details) {
        boolean fi = realm != null && !realm.isClosed();
        if (!fi) {
            realm = getRealm();
        }
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        RealmQuery<RealmCardItem> dueCardQuery = buildDueCardQuery(realm);
        // Counts every scheduled card in an enabled deck, whatever its date. This becomes the
        // report's total.
        long cardCount = dueCardQuery.count();
        // Runs inside the write transaction opened above. It only reads, so it neither commits nor
        // ends that transaction.
        Pair<Integer, Integer> p = countReviewCards(realm);
        int ver = AppConfigManager.get(context).version;
        String uid = CheckInManager.getUserIdString(context);
        int days = CheckInManager.getUseDays(context);
        int coins = CheckInManager.getCoinCount(context);
        String lastCheckInDate = CheckInManager.getLastCheckInDate(context);
        String nextCheckInDate = PrefsUtils.getString(context, "key_user_next_check_in_date_string", null);
        boolean isUsedToday = CheckInManager.isUsedToday(context);
        boolean wasCheckedInYesterday = CheckInManager.wasCheckedInYesterday(context);
        int daysSinceCheckIn = CheckInManager.getDaysSinceCheckIn(context);
        String localeTag = LocaleUtils.getLocaleTag();
        String countryCode = null;
        try {
            TelephonyManager telephonyManager = null;
            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // The SIM country is used when it is a two-letter code. Otherwise, on non-CDMA phones,
            // the network country is used. Anything else, including an exception such as a missing
            // service, leaves the country null.
            String countryCodeValue = telephonyManager.getSimCountryIso();
            if (countryCodeValue != null && countryCodeValue.length() == 2) {
                countryCode = countryCodeValue.toLowerCase(Locale.US);
            } else if (telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                countryCodeValue = telephonyManager.getNetworkCountryIso();
                if (countryCodeValue != null && countryCodeValue.length() == 2) {
                    countryCode = countryCodeValue.toLowerCase(Locale.US);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int appVersion = AppInfoState.getVersionCode(context);
        int dueCount = p.first;
        int futureCount = p.second;
        boolean hasNetwork = NetworkUtils.isNetworkConnected(context);

        // realm was opened or checked above and is still open, so reportRealm is the same
        // instance. reportInTransaction is then true and the report is committed by the outer
        // commit below.
        boolean f = !realm.isClosed();
        Realm reportRealm = realm;
        if (!f) {
            reportRealm = getRealm();
        }
        boolean reportInTransaction = reportRealm.isInTransaction();
        if (!reportInTransaction) {
            reportRealm.beginTransaction();
        }
        long time = System.currentTimeMillis();
        RealmReportItem item = new RealmReportItem();
        // The current time is the report's id, so two reports saved in the same millisecond share
        // an id and the second overwrites the first.
        item.setIdentifier(time);
        item.setAppConfigVersion(ver);
        item.setUsername(uid);
        item.setUseDays(days);
        item.setCoinCount(coins);
        item.setLastCheckIn(lastCheckInDate);
        item.setNextCheckIn(nextCheckInDate);
        item.setIsTodayCheckIn(isUsedToday);
        item.setIsYesterdayCheckIn(wasCheckedInYesterday);
        item.setMissedCheckInDays(daysSinceCheckIn);
        item.setLanguage(localeTag);
        item.setCountry(countryCode);
        item.setAppVersion(appVersion);
        item.setItemsTotalCount((int) cardCount);
        item.setItemsTodayPastCount(dueCount);
        item.setItemsTodayFutureCount(futureCount);
        item.setAction(reason);
        item.setMsg(details);
        // Network state is stored as 1 for connected and 0 otherwise.
        item.setNetwork(hasNetwork ? 1 : 0);
        reportRealm.copyToRealmOrUpdate(item);
        if (!reportInTransaction) {
            reportRealm.commitTransaction();
        }
        if (!f)
        closeRealm(reportRealm);

        if (!isTransaction) {
            realm.commitTransaction();
        }
        if (!fi)
        closeRealm(realm);
    }

    @NonNull
    public final RealmQuery<RealmCardItem> buildCardReviewQuery(@NonNull Realm realm, boolean sort) {
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        long time = System.currentTimeMillis();
        int day = DateUtils.dayIndex(time);
        q.lessThan(KEY_REVIEW_DATE, day);
        q.greaterThan(KEY_REVIEW_DATE_FACTOR, 0);
        // Concatenating the boolean produces the predicate text "deck.enable == true".
        q.rawPredicate(KEY_ENABLE + " == " + true);

        if (sort) {
            String[] fields = new String[] {
                    KEY_IMPORTANCE, KEY_REVIEW_DATE_COUNT, KEY_REVIEW_DATE, KEY_REVIEW_DATE_DEGREE, KEY_REVIEW_TIME };
            Sort[] orders = new Sort[] {
                    Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING };
            q.sort(fields, orders);
        }
        return q;
    }

    @NonNull
    public final RealmQuery<RealmCardItem> buildDateReviewQuery(@NonNull Realm realm, int date, boolean sort) {
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.equalTo(KEY_REVIEW_DATE, date);
        q.greaterThan(KEY_REVIEW_DATE_FACTOR, 0);
        q.rawPredicate(KEY_ENABLE + " == " + true);

        if (sort) {
            String[] fields = new String[] {
                    KEY_REVIEW_TIME, KEY_IMPORTANCE, KEY_REVIEW_DATE_COUNT, KEY_REVIEW_DATE, KEY_REVIEW_DATE_DEGREE };
            Sort[] orders = new Sort[] {
                    Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING, Sort.DESCENDING, Sort.ASCENDING };
            q.sort(fields, orders);
        }
        return q;
    }

    @NonNull
    public final RealmQuery buildDueCardQuery(@NonNull Realm realm) {
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.greaterThan(KEY_REVIEW_DATE_FACTOR, 0);
        q.rawPredicate(KEY_ENABLE + " == " + true);
        return q;
    }

    @NonNull
    public final RealmQuery buildFactorDueCardQuery(@NonNull Realm realm) {
        RealmQuery<RealmCardItem> q = realm.where(RealmCardItem.class);
        q.equalTo(KEY_REVIEW_DATE_FACTOR, 0);
        q.rawPredicate(KEY_ENABLE + " == " + true);
        return q;
    }

    /**
     * realm must be open and not already in a transaction, because beginTransaction is called
     * unconditionally. Each insertCard call then joins it, so all cards are committed together
     * before the caller's list is cleared.
     */
    public final void saveStoreCards(Realm realm, @NonNull List<StoreCard> cards, RealmDeckItem item) {
        if (cards.isEmpty()) return;
        realm.beginTransaction();
        for (StoreCard card : cards) {
            // Store tags go through insertCard's keyword normalisation.
            getInstance().insertCard(realm, card.getIdentifier(), card.getFront(), card.getBack(), card.getImportance(),
                    item,
                    card.getTitle(), card.getTags(),
                    card.getDatetime(), card.getDatetimeLength(), card.isZoned());
        }
        realm.commitTransaction();
        cards.clear();
    }

    /**
     * Keys must be managed cards. Their relates lists are appended to, so a value already in a
     * list is added again. The map is cleared after the commit.
     */
    public final void saveCardRelations(Realm realm, @NonNull Map<RealmCardItem, List<RealmCardItem>> associated) {
        if (associated.isEmpty()) return;
        realm.beginTransaction();
        for (Map.Entry<RealmCardItem, List<RealmCardItem>> entry : associated.entrySet()) {
            RealmCardItem key = entry.getKey();
            List<RealmCardItem> values = entry.getValue();
            key.getRelates().addAll(values);
        }
        realm.commitTransaction();
        associated.clear();
    }

    /**
     * Each key card is inserted or, if its primary key is already stored, updated before its deck
     * is linked. The map is cleared after the commit.
     */
    public final void saveCardDeckMap(Realm realm, @NonNull Map<RealmCardItem, RealmDeckItem> addDeckMap) {
        if (addDeckMap.isEmpty()) return;
        realm.beginTransaction();
        for (Map.Entry<RealmCardItem, RealmDeckItem> entry : addDeckMap.entrySet()) {
            RealmCardItem key = entry.getKey();
            RealmDeckItem deck = entry.getValue();
            // The deck is set on the object returned by copyToRealmOrUpdate, not on the key itself.
            realm.copyToRealmOrUpdate(key).setDeck(deck);
        }
        realm.commitTransaction();
        addDeckMap.clear();
    }

/**
 * The default deck is stored under id -998. If it is missing, it is created with a null name,
 * private and without a download button. A null name is then filled from a string resource, so it takes the locale
 * active at that first fill.
 */
public final RealmDeckItem getDefaultDeck(@NonNull Realm realm, Context context) {
    final Long DEFAULT_DECK_IDENTIFIER = -998L;
    RealmQuery<RealmDeckItem> q = realm.where(RealmDeckItem.class);
    q.equalTo("identifier", DEFAULT_DECK_IDENTIFIER);
    RealmDeckItem defaultDeckItem = q.findFirst();
    if (defaultDeckItem == null) {
        // insertDeck joins an open transaction or commits its own. It returns only the id, so the
        // managed deck is looked up again below.
        insertDeck(realm, -998L, -1,null, null, false, true, 0, 0, null);
        q = realm.where(RealmDeckItem.class);
        q.equalTo("identifier", DEFAULT_DECK_IDENTIFIER);
        defaultDeckItem = q.findFirst();
    }
    // Also fills in the name of a default deck that already existed with a null name.
    if (defaultDeckItem != null && defaultDeckItem.getDeckName() == null) {
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        defaultDeckItem.setDeckName(context.getString(R.string.card_edit_front_fragment_hint_default_deck));
        if (!isTransaction) {
            realm.commitTransaction();
        }
    }
    return defaultDeckItem;
}

/**
 * Returns the first stored pool. A new one is created only when none exists, so callers share one
 * pool.
 */
public final RealmCardRelatePool getOrCreateRelatePool(@NonNull Realm realm) {
    RealmQuery<RealmCardRelatePool> q = realm.where(RealmCardRelatePool.class);
    RealmCardRelatePool relatePool = q.findFirst();
    if (relatePool == null) {
        boolean isTransaction = realm.isInTransaction();
        if (!isTransaction) {
            realm.beginTransaction();
        }
        // embedded classes and classes with a primary key are rejected
        relatePool = realm.createObject(RealmCardRelatePool.class);
        if (!isTransaction) {
            realm.commitTransaction();
        }
    }
    return relatePool;
}
}
