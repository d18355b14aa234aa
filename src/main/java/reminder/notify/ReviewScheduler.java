/*
 * Computes review scheduling values for a card from two groups of fields: a day group and a time
 * group, each holding a position, a count, a factor and a degree. setInitialState seeds a card,
 * and advanceCard moves its due day forward by a step that grows geometrically with the count.
 * reviewCard records a review on a given day and clears the time group. computeDayInterval and
 * computeMinuteInterval turn the distance to the stored day or time into a value capped at 100,
 * and computeIntervalForNow picks which of them applies. The static algorithmVersion chooses the
 * exponent base for every method that touches a card.
 */
package reminder.notify;

import androidx.annotation.NonNull;

import app.util.DateUtils;

import com.talmelix.flashcard.item.RealmCardItem;

public abstract class ReviewScheduler {

    // Selects the formula used below; "1" uses base 2.
    public static String algorithmVersion = "1";

    /**
     * Zeroes all eight fields; with a zero day factor, computeDayInterval and reviewCard both
     * return 0.
     */
    public static void resetCardProgress(@NonNull RealmCardItem item) {
        item.setReviewDate(0);
        item.setReviewDateCount(0);
        item.setReviewDateFactor(0);
        item.setReviewDateDegree(0);
        item.setReviewTime(0);
        item.setReviewTimeCount(0);
        item.setReviewTimeFactor(0);
        item.setReviewTimeDegree(0);
    }

    /**
     * The time formula is used only when the card has a day factor, is due today and has a
     * positive time degree; in every other case the day formula runs with today's index.
     */
    public static int computeIntervalForNow(@NonNull RealmCardItem item) {
        long now = System.currentTimeMillis();
        int day = DateUtils.dayIndex(now);
        if (item.getReviewDateFactor() > 0 &&
                day == item.getReviewDate() && item.getReviewTimeDegree() > 0) {
            int minute = DateUtils.millisOfDay(now);
            return computeMinuteInterval(item, minute);
        } else {
            return computeDayInterval(item, day);
        }
    }

    // Result is capped at 100.
    public static int computeDayInterval(@NonNull RealmCardItem item, int day) {
        if (item.getReviewDateFactor() == 0 || item.getReviewDateDegree() == 0) {
            return 0;
        } else {
            // With version "1", factor 100, count 0, stored date 10 and day 8: delta = 1, exponent
            // = 2 * 2 = 4, quotient = 16, so degree 5 gives 80. On day 12, delta = 0, the exponent
            // is -2, the quotient is 0.25, and ceil(1.25) = 2.
            double dayRate = item.getReviewDateFactor() / 100.0;
            int delta = (day > item.getReviewDate() ? 0 : 1) - item.getReviewDateCount();
            double quotient = "1".equals(algorithmVersion) ? Math.pow(2.0, Math.pow(2.0, delta) * (item.getReviewDate() - day) / 1.0 / dayRate) :
                            Math.pow(3.0 - dayRate, Math.pow(dayRate + 1.0, delta) * (item.getReviewDate() - day) / 1.0);
            return Math.min((int) Math.ceil(item.getReviewDateDegree() * quotient), 100);
        }
    }

    // Result is capped at 100; the time difference is scaled by 900000.
    public static int computeMinuteInterval(@NonNull RealmCardItem item, int minute) {
        if (item.getReviewTimeFactor() == 0 || item.getReviewTimeDegree() == 0) {
            return 0;
        } else {
            // The same shape as the day formula, except that the time difference is divided by
            // 900000. A difference of 900000 with a rate of 1.0 and a delta of 0 gives a quotient
            // of 2.
            double minuteRate = item.getReviewTimeFactor() / 100.0;
            int delta = (minute > item.getReviewTime() ? 0 : 1) - item.getReviewTimeCount();
            double quotient = "1".equals(algorithmVersion) ? Math.pow(2.0, Math.pow(2.0, delta) * (item.getReviewTime() - minute) / 900000.0 / minuteRate) :
                            Math.pow(3.0 - minuteRate, Math.pow(minuteRate + 1.0, delta) * (item.getReviewTime() - minute) / 900000.0);
            return Math.min((int) Math.ceil(item.getReviewTimeDegree() * quotient), 100);
        }
    }

    /**
     * Returns 0 and changes nothing when there is no day factor or the day is already the stored
     * date. Otherwise it returns the position from computeRelativeDay, or 0 on a zero count, moves
     * the date to day and clears the time group.
     */
    public static int reviewCard(@NonNull RealmCardItem item, int day) {
        if (item.getReviewDateFactor() == 0 || day == item.getReviewDate()) {
            return 0;
        } else {
            // oldDue is the date minus the last step. For version "1", factor 100, count 2 and
            // date 20, the step is round(2^1 * 1.0) = 2, so oldDue is 18.
            int interval =
                    item.getReviewDateCount() == 0 ? 0 :
                            computeRelativeDay(day, item.getReviewDate(),
                                    item.getReviewDate() - (int) Math.round(Math.pow(
                                            "1".equals(algorithmVersion) ? 2.0 : item.getReviewDateFactor() / 100.0 + 1.0,
                                            item.getReviewDateCount() - 1) * (item.getReviewDateFactor() / 100.0) * 1.0));
            if (item.getReviewDateDegree() > 0) {
                // This is computed before the date is overwritten, because the formula measures
                // distance from the old date.
                item.setReviewDateDegree(computeDayInterval(item, day));
            }
            item.setReviewDate(day);
            item.setReviewTime(0);
            item.setReviewTimeCount(0);
            item.setReviewTimeDegree(0);
            return interval;
        }
    }

    public static void advanceCard(@NonNull RealmCardItem item) {
        // The step uses the count before the increment at the end. With version "1" and factor
        // 100, counts 0, 1 and 2 step by 1, 2 and 4 days.
        int due = item.getReviewDate() + (int) Math.round(
                Math.pow("1".equals(algorithmVersion) ? 2.0 : item.getReviewDateFactor() / 100.0 + 1.0,
                        item.getReviewDateCount()) * (item.getReviewDateFactor() / 100.0) * 1.0);
        int interval = computeDayInterval(item, due);
        item.setReviewDate(due);
        item.setReviewDateDegree(interval);
        item.setReviewTime(0);
        item.setReviewTimeCount(0);
        item.setReviewTimeDegree(0);
        item.setReviewDateCount(item.getReviewDateCount() + 1);
    }

    /**
     * A negative interval is stored as a time of 0, and only a positive interval gets a time
     * factor of 100.
     */
    public static void setInitialState(@NonNull RealmCardItem item, int day, int interval) {
        item.setReviewDate(day);
        item.setReviewDateCount(0);
        item.setReviewDateFactor(100);
        item.setReviewDateDegree(0);
        item.setReviewTime(Math.max(interval, 0));
        item.setReviewTimeCount(0);
        item.setReviewTimeFactor(interval <= 0 ? 0 : 100);
        item.setReviewTimeDegree(0);
    }

    /**
     * Returns -1 up to the midpoint of oldDue and due, 0 from there up to due, and after due the
     * negative number of steps elapsed, rounded. The midpoint is a float, so due 20 and oldDue 17
     * give 18.5: day 18 returns -1 and day 19 returns 0.
     */
    public static int computeRelativeDay(int day, int due, int oldDue) {
        int newDue;
        if (day <= (due + oldDue) / 2f) {
            newDue = -1;
        } else if (day <= due) {
            newDue = 0;
        } else {
            newDue = (int) Math.round((double) (due - day) / (due - oldDue + 0.0));
        }
        return newDue;
    }

    // 结果限制在 [1, 199] 之间。
    public static int clampInterval(int interval, int dayInterval, int gradedInterval) {
        // A negative dayInterval returns interval unchanged and skips the clamp.
        if (dayInterval < 0) {
            return interval;
        } else {
            double delta = gradedInterval - dayInterval;
            // An upward move is scaled by the room left below 200, and a downward move by the
            // interval itself. With interval 50 and dayInterval 10: gradedInterval 40 gives 50 +
            // 30*150/300 = 65, and gradedInterval -20 gives 50 - 30*50/300 = 45.
            double dropLimit = delta > 0.0 ? 200 - interval : delta < 0.0 ? interval : 0.0;
            return Math.max(1, Math.min((int) Math.round(interval + delta * dropLimit / 100.0 / 3.0), 199));
        }
    }
}
