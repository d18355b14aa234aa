package callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;

import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.ArrayList;

import app.database.MemoryDatabase;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import io.realm.Realm;

@RunWith(RobolectricTestRunner.class)
public class DownloadDeckCardsCallbackTest {

    @Test
    public void storesTheDeckItsCardsAndTheirRelations() {
        final Realm realm = MemoryDatabase.getRealm();
        final String reply = "{\"deck\":{\"identifier\":5,\"name\":\"Verbs\",\"intro\":\"Irregular\",\"author_id\":9,"
                + "\"author_name\":\"Ann\",\"price\":3,\"is_private\":false,\"updated_at\":1000},"
                + "\"cards\":[{\"identifier\":51,\"front\":\"<b>go</b>\",\"back\":\"went\",\"relate_ids\":[52],\"importance\":2,\"deck_id\":5},"
                + "{\"identifier\":52,\"front\":\"be\",\"back\":\"was\",\"deck_id\":5}]}";
        final boolean[] success = new boolean[1];

        new DownloadDeckCardsCallback(realm, 5, success).onStream(new ByteArrayInputStream(reply.getBytes(StandardCharsets.UTF_8)));

        assertTrue(success[0]);
        final RealmDeckItem deck = MemoryDatabase.getInstance().findDeck(realm, 5);
        assertEquals(Arrays.asList("Verbs", "Irregular", "Ann", 9L, 1000L, true),
                Arrays.asList(deck.getDeckName(), deck.getIntro(), deck.getAuthor(), deck.getAuthorId(), deck.getUpdateTime(), deck.isVisible()));
        final RealmCardItem go = MemoryDatabase.getInstance().findCard(realm, 51, false);
        final Spanned front = RichEditorJsonHelper.fromJson(go.getFrontText());
        assertEquals("go", front.toString());
        assertEquals(1, front.getSpans(0, 2, StyleSpan.class).length);
        assertEquals("went", RichEditorJsonHelper.fromJson(go.getBackText()).toString());
        assertEquals(5, go.getDeck().getDeckId());
        assertEquals(Arrays.asList(MemoryDatabase.getInstance().findCard(realm, 52, false)), new ArrayList<>(go.getRelates()));

        // a cut-off reply reports failure
        final boolean[] cutOff = new boolean[1];
        new DownloadDeckCardsCallback(realm, 6, cutOff).onStream(new ByteArrayInputStream("{\"deck\":{\"identifier\":6,".getBytes(StandardCharsets.UTF_8)));
        assertFalse(cutOff[0]);
        MemoryDatabase.closeRealm(realm);
    }
}
