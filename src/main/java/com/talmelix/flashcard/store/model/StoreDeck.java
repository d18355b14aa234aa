/*
 * Carries a deck's listing data, from authorship and timestamps through description and pricing to
 * vote, download and view counts, and exposes it only through getters.
 */
package com.talmelix.flashcard.store.model;

public class StoreDeck {
    /**
     * Starts at -1 rather than 0, so a deck whose identifier was never filled reads -1, the same
     * value DownloadDeckCardsService treats as a missing deck id.
     */
    private long identifier = -1;
    private long author_id;
    private String author_name;
    private long created_at;
    private long updated_at;
    private String cover;
    private String name;
    private String intro;
    private String tags;
    private boolean is_private;
    private int price;
    /**
     * A stored number, not derived from any card list in this class.
     */
    private int card_count;
    private float vote_average_value;
    private int vote_count;
    private int download_count;
    private int view_count;

    public long getIdentifier() {
        return identifier;
    }

    public long getAuthorId() {
        return author_id;
    }

    public String getAuthorName() {
        return author_name;
    }

    public long getCreatedAt() {
        return created_at;
    }

    public long getUpdatedAt() {
        return updated_at;
    }

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getIntro() {
        return intro;
    }

    public String getTags() {
        return tags;
    }

    public boolean isPrivate() {
        return is_private;
    }

    public int getPrice() {
        return price;
    }

    public int getCardCount() {
        return card_count;
    }

    public float getVoteAverageValue() {
        return vote_average_value;
    }

    public int getVoteCount() {
        return vote_count;
    }

    public int getDownloadCount() {
        return download_count;
    }

    public int getViewCount() {
        return view_count;
    }
}
