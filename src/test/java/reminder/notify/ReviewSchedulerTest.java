package reminder.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import app.database.MemoryDatabase;
import app.util.DateUtils;

import com.talmelix.flashcard.item.RealmCardItem;

import io.realm.Realm;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The memory-curve rules MemoryDatabase.updateCardReview applies through ReviewScheduler. */
@RunWith(RobolectricTestRunner.class)
public class ReviewSchedulerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private MemoryDatabase db;
    private Realm realm;
    private int today;

    @Before
    public void setUp() {
        at(12 * 3600000L);
        realm = MemoryDatabase.getRealm();
        db = MemoryDatabase.getInstance();
    }

    @After
    public void tearDown() {
        MemoryDatabase.closeRealm(realm);
        TimeZone.setDefault(zone);
        ReviewScheduler.algorithmVersion = "1";
    }

    /** A zone in which the local time of day is now the given one. */
    private void at(long millisOfDay) {
        long now = System.currentTimeMillis() % 86400000L;
        TimeZone.setDefault(new SimpleTimeZone((int) (millisOfDay - now), "test"));
        today = DateUtils.dayIndex(System.currentTimeMillis());
    }

    /** A new card (due at once) graded. */
    private RealmCardItem graded(long id, int grade) {
        db.insertCard(realm, id, "front", "back", 3,
                db.getDefaultDeck(realm, context), "", "", 0, 0, true);
        RealmCardItem card = db.findCard(realm, id, false);
        db.updateCardReview(realm, card, grade);
        return card;
    }

    private void setReviewDate(RealmCardItem card, int day) {
        realm.beginTransaction();
        card.setReviewDate(day);
        realm.commitTransaction();
    }

    @Test
    public void rememberedCardsComeBackTomorrowOthersLaterToday() {
        int now = DateUtils.millisOfDay(System.currentTimeMillis());
        RealmCardItem remembered = graded(1, 100);
        assertEquals(today + 1, remembered.getReviewDate());
        assertEquals(1, remembered.getReviewDateCount());
        // just reviewed: fully remembered
        assertEquals(100, ReviewScheduler.computeIntervalForNow(remembered));

        // not remembered: again in 15 minutes; when due, the next step follows the new grade
        RealmCardItem unsure = graded(2, 50);
        RealmCardItem forgotten = graded(3, 1);
        assertEquals(25, unsure.getReviewTimeDegree());
        assertEquals(1, forgotten.getReviewTimeDegree());
        for (RealmCardItem card : new RealmCardItem[]{unsure, forgotten}) {
            assertEquals(today, card.getReviewDate());
            assertTrue(Math.abs(card.getReviewTime() - (now + 900000)) < 2000);
        }
        assertEquals(-1, db.findNextReviewCardId(realm));
        assertEquals(2, (int) db.countReviewCards(realm).second);
        now = DateUtils.millisOfDay(System.currentTimeMillis());
        realm.beginTransaction();
        unsure.setReviewTime(now - 1000);
        forgotten.setReviewTime(now - 1000);
        realm.commitTransaction();
        db.updateCardReview(realm, unsure, 50);
        db.updateCardReview(realm, forgotten, 1);
        // 2 x 15 min x factor: 108 % after "unsure" where the curve predicted 25 %; still 100 % where
        // it predicted 1 % and the card is forgotten again
        assertTrue(Math.abs(unsure.getReviewTime() - (now + 1944000)) < 2000);
        assertTrue(Math.abs(forgotten.getReviewTime() - (now + 1800000)) < 2000);

        // a step that would pass midnight moves the card to the next day
        at(23 * 3600000L + 55 * 60000L);
        assertEquals(today + 1, graded(4, 50).getReviewDate());
    }

    @Test
    public void theFactorFollowsTheGradeAndEachCurveSpacesByIt() {
        for (String version : new String[]{"1", "2"}) {
            ReviewScheduler.algorithmVersion = version;
            RealmCardItem card = graded("1".equals(version) ? 1 : 2, 100);
            // due today: remembered better than the curve predicts (50), so the factor grows
            setReviewDate(card, today);
            db.updateCardReview(realm, card, 100);
            assertEquals(117, card.getReviewDateFactor());
            // version 1 doubles: 2^1 x 1.17; the other grows by the factor: 2.17^1 x 1.17
            assertEquals(today + ("1".equals(version) ? 2 : 3), card.getReviewDate());
        }
        // forgotten when due: the factor shrinks and the card is reviewed again today
        RealmCardItem card = graded(3, 100);
        setReviewDate(card, today);
        db.updateCardReview(realm, card, 1);
        assertEquals(84, card.getReviewDateFactor());
        assertEquals(today, card.getReviewDate());
    }

    @Test
    public void aLateCardStartsOverAndAResetOneLeavesTheQueue() {
        RealmCardItem card = graded(1, 100);
        setReviewDate(card, today);
        db.updateCardReview(realm, card, 100);
        assertEquals(2, card.getReviewDateCount());
        // due a week ago: its progress drops back, so the next interval is one day again
        setReviewDate(card, today - 7);
        db.updateCardReview(realm, card, 100);
        assertEquals(today + 1, card.getReviewDate());
        assertEquals(1, card.getReviewDateCount());

        setReviewDate(card, today);
        assertEquals(card.getIdentifier(), db.findNextReviewCardId(realm));
        db.resetCards(realm, Collections.singletonList(card));
        assertEquals(0, card.getReviewDateFactor());
        assertEquals(0, ReviewScheduler.computeIntervalForNow(card));
        assertEquals(-1, db.findNextReviewCardId(realm));
    }
}
