/*
 * Reads one JSON reply as a stream and turns it into Realm records. The deck object goes through
 * saveDeck as soon as it is met. Cards are converted and collected into a list that
 * MemoryDatabase.saveStoreCards receives during reading and again at the end, while relation ids
 * are gathered on the side for linkRelates. The caller supplies the Realm, the deck id and a
 * one-slot result array that it reads afterwards.
 */
package callback;

import android.text.Spannable;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.talmelix.flashcard.item.RealmCardItem;
import com.talmelix.flashcard.item.RealmDeckItem;
import com.talmelix.flashcard.store.model.StoreCard;
import com.talmelix.flashcard.store.model.StoreDeck;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.database.MemoryDatabase;
import app.importexport.ImportExportManager;
import app.util.HttpHelper;
import cc.brainbook.android.richeditortoolbar.helper.RichEditorJsonHelper;
import io.realm.Realm;
import log.Logger;

/**
 * Stores one store deck with its cards, streamed from store_deck_cards_url as
 * {"deck":{StoreDeck}, "cards":[StoreCard, ...]}. The deck is created or updated under the id the
 * service asked for; cards are read one at a time and saved in batches (their HTML sides become
 * rich-text JSON, as in the store preview), and related cards are linked once all are stored.
 * success[0] is set only when the deck and every card were stored.
 */
public class DownloadDeckCardsCallback implements HttpHelper.StreamCallback {
    /**
     * Once the list holds this many cards and the deck is known, the collected cards are handed to
     * saveStoreCards while reading goes on.
     */
    private static final int BATCH_SIZE = 100;

    private final Realm realm;
    private final long deckId;
    /**
     * One-slot out parameter: only the full success path of onStream writes true into it, and
     * every other path leaves the caller's value.
     */
    private final boolean[] success;

    public DownloadDeckCardsCallback(Realm realm, long deckId, boolean[] success) {
        this.realm = realm;
        this.deckId = deckId;
        this.success = success;
    }

    @Override
    public void onStream(InputStream inputStream) {
        final Gson gson = new Gson();
        final List<StoreCard> cards = new ArrayList<>();
        final Map<Long, List<Long>> relateIds = new HashMap<>();
        RealmDeckItem deck = null;
        // try-with-resources closes the reader, and with it the InputStreamReader around the given
        // stream, on success or on error.
        try (JsonReader reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            reader.beginObject();
            while (reader.hasNext()) {
                final String name = reader.nextName();
                if ("deck".equals(name)) {
                    // The deck may come before or after the cards; cards read before it wait in
                    // the list, because a batch save needs the deck.
                    deck = saveDeck(gson.fromJson(reader, StoreDeck.class));
                } else if ("cards".equals(name)) {
                    reader.beginArray();
                    while (reader.hasNext()) {
                        final StoreCard card = gson.fromJson(reader, StoreCard.class);
                        card.setFront(toRichJson(card.getFront()));
                        card.setBack(toRichJson(card.getBack()));
                        cards.add(card);
                        // Only cards with at least one related id are recorded; a repeated card
                        // identifier replaces the earlier list.
                        if (card.getRelateIds() != null && !card.getRelateIds().isEmpty()) {
                            relateIds.put(card.getIdentifier(), card.getRelateIds());
                        }
                        if (deck != null && cards.size() >= BATCH_SIZE) {
                            MemoryDatabase.getInstance().saveStoreCards(realm, cards, deck);
                        }
                    }
                    reader.endArray();
                } else {
                    // Unknown keys are skipped whole, so extra fields in the reply are ignored.
                    reader.skipValue();
                }
            }
            reader.endObject();
        } catch (IOException | RuntimeException e) {
            Logger.log("DownloadDeckCardsCallback# failed to read deck %d: %s", deckId, e);
            return;
        }
        // With no deck key in the reply, the collected cards are not stored at all.
        if (deck == null) {
            Logger.log("DownloadDeckCardsCallback# no deck in the reply for deck %d", deckId);
            return;
        }
        // Stores what the list holds at the end, including fewer than BATCH_SIZE cards or cards
        // read before the deck.
        MemoryDatabase.getInstance().saveStoreCards(realm, cards, deck);
        // Linking waits until the cards are stored, so a related id may name a card that appears
        // later in the stream.
        linkRelates(relateIds);
        success[0] = true;
    }

    @Override
    public void onFailure(Exception exception) {
        // Only logs; success[0] keeps the caller's value.
        Logger.log("DownloadDeckCardsCallback# download of deck %d failed: %s", deckId, exception);
    }

    private RealmDeckItem saveDeck(StoreDeck storeDeck) {
        // An existing local deck with this id is reused, so a second download updates it in place.
        RealmDeckItem deck = MemoryDatabase.getInstance().findDeck(realm, deckId);
        if (deck == null) {
            // A store deck shows its download button (visible) in the local deck list.
            MemoryDatabase.getInstance().insertDeck(realm, deckId, 0, storeDeck.getCover(), storeDeck.getName(),
                    true, storeDeck.isPrivate(), storeDeck.getPrice(), storeDeck.getAuthorId(), null);
            // Read back after the insert so that the fields below are set on the stored object.
            deck = MemoryDatabase.getInstance().findDeck(realm, deckId);
        }
        // The setters change a managed Realm object and must run inside a write transaction; their
        // values overwrite what insertDeck or an earlier download stored.
        realm.beginTransaction();
        deck.setDeckName(storeDeck.getName());
        deck.setIntro(storeDeck.getIntro());
        deck.setCoverUrl(storeDeck.getCover());
        deck.setPrivate(storeDeck.isPrivate());
        deck.setPrice(storeDeck.getPrice());
        deck.setAuthorId(storeDeck.getAuthorId());
        deck.setAuthor(storeDeck.getAuthorName());
        deck.setUpdateTime(storeDeck.getUpdatedAt());
        // Turned on for an existing deck as well, not only for a newly inserted one.
        deck.setVisible(true);
        realm.commitTransaction();
        return deck;
    }

    private void linkRelates(Map<Long, List<Long>> relateIds) {
        // Filled by linkRelatedCards for every entry, then written in one saveCardRelations call.
        final Map<RealmCardItem, List<RealmCardItem>> relates = new HashMap<>();
        for (Map.Entry<Long, List<Long>> entry : relateIds.entrySet()) {
            ImportExportManager.getInstance().linkRelatedCards(realm, entry.getKey(), entry.getValue(), relates);
        }
        MemoryDatabase.getInstance().saveCardRelations(realm, relates);
    }

    private static String toRichJson(String html) {
        // The HTML is parsed into styled text, and the whole span from 0 to its length is written
        // as the rich editor's JSON.
        final Spannable text = RichEditorJsonHelper.fromHtml(html);
        return RichEditorJsonHelper.toJson(text, text.length());
    }
}
