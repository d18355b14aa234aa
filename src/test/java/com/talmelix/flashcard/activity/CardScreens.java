package com.talmelix.flashcard.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import app.database.MemoryDatabase;

import com.talmelix.flashcard.item.RealmCardItem;

import io.realm.Realm;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * Shared set-up of the card screen tests and helpers to start a screen and find its parts.
 */
abstract class CardScreens {

    @Before
    public void setUpApp() {
        // FileProvider keeps its roots in a static map, while Robolectric gives each test new directories
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return activity;
    }

    /** The view of the activity's page (ViewPager2 tags them "f0", "f1"). */
    static View page(androidx.fragment.app.FragmentActivity activity, int position) {
        return activity.getSupportFragmentManager().findFragmentByTag("f" + position).getView();
    }

    /** The view under root that shows this word (a button of the rich-text toolbar). */
    static View button(ViewGroup root, String word) {
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof TextView && word.contentEquals(((TextView) child).getText())) {
                return child;
            }
            View found = child instanceof ViewGroup ? button((ViewGroup) child, word) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    static RealmCardItem onlyCard() {
        Realm realm = MemoryDatabase.getRealm();
        assertEquals(1, realm.where(RealmCardItem.class).count());
        RealmCardItem card = realm.copyFromRealm(realm.where(RealmCardItem.class).findFirst());
        MemoryDatabase.closeRealm(realm);
        return card;
    }
}
