/*
 * Holds one deck's data for import and export as plain values. Every field is set only by the
 * constructor and read through getters, so no method changes an instance after it is built. Unlike
 * the card class it has no CSV binding, no parsing of its own and no no-argument constructor.
 */
package com.talmelix.flashcard.import_export.model;

public class ImportExportDeck {
    private long identifier;
    private String name;
    private String intro;
    private String tags;
    private String cover;
    private boolean enable;
    private long created_at;
    private long updated_at;
    private int type;
    private boolean is_downloadable;
    private boolean is_private;
    private int price;
    private long author_id;
    private String author_name;

    public final long getIdentifier() {
        return identifier;
    }

    public final String getName() {
        return name;
    }

    public final String getIntro() {
        return intro;
    }

    public final String getTags() {
        return tags;
    }

    public final String getCover() {
        return cover;
    }

    public final boolean isEnable() {
        return enable;
    }

    public final long getCreatedAt() {
        return created_at;
    }

    public final long getUpdatedAt() {
        return updated_at;
    }

    public final int getType() {
        return type;
    }

    public final boolean isDownloadable() {
        return is_downloadable;
    }

    public final boolean isPrivate() {
        return is_private;
    }

    public final int getPrice() {
        return price;
    }

    public final long getAuthorId() {
        return author_id;
    }

    public final String getAuthorName() {
        return author_name;
    }


    /**
     * Copies each argument into its field in the same order. The camelCase parameters map onto
     * snake_case fields, so swapping two arguments of the same type is not caught by the compiler:
     * createdAt and updatedAt, isDownloadable and isPrivate, or the four String values between
     * identifier and enable.
     */
    public ImportExportDeck(long identifier,
                            String name,
                            String intro,
                            String tags,
                            String cover,
                            boolean enable,
                            long createdAt,
                            long updatedAt,
                            int type,
                            boolean isDownloadable,
                            boolean isPrivate,
                            int price,
                            long authorId,
                            String authorName) {
        this.identifier = identifier;
        this.name = name;
        this.intro = intro;
        this.tags = tags;
        this.cover = cover;
        this.enable = enable;
        this.created_at = createdAt;
        this.updated_at = updatedAt;
        this.type = type;
        this.is_downloadable = isDownloadable;
        this.is_private = isPrivate;
        this.price = price;
        this.author_id = authorId;
        this.author_name = authorName;
    }

}
