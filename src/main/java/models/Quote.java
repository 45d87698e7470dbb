/*
 * Describes one quote: image addresses, text, counters and styling, all as strings. Only the like
 * count and the liked flag can change after construction, through their setters, so a like can be
 * shown by updating the item in place.
 */
package models;

import java.io.Serializable;

/**
 * One quote (image or text) as the server sends it. Serializable because lists of quotes travel
 * in Intents ("arr").
 */
public class Quote implements Serializable {

    /**
     * Every field is a String or a boolean, so default serialization covers the whole object; a
     * field of another type must be Serializable too.
     */
    private final String id, imageUrl, imageSmall, quote, views, downloads, bgColor, font, fontColor, type;
    /**
     * Kept as text like the other counters, so a caller must parse it before counting up or down.
     */
    private String likeCount;
    private boolean liked;

    /**
     * Note the order: likeCount comes fifth, before views and downloads, while type and liked come
     * last.
     */
    public Quote(String id, String imageUrl, String imageSmall, String quote, String likeCount, String views,
                 String downloads, String bgColor, String font, String fontColor, String type, boolean liked) {
        this.id = id;
        this.imageUrl = imageUrl;
        this.imageSmall = imageSmall;
        this.quote = quote;
        this.likeCount = likeCount;
        this.views = views;
        this.downloads = downloads;
        this.bgColor = bgColor;
        this.font = font;
        this.fontColor = fontColor;
        this.type = type;
        this.liked = liked;
    }

    public String getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getQuote() {
        return quote;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFont() {
        return font;
    }

    public String getFontColor() {
        return fontColor;
    }

    public String getType() {
        return type;
    }

    public boolean isLiked() {
        return liked;
    }

    public void setLiked(boolean liked) {
        this.liked = liked;
    }
}
