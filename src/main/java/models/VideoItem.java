/*
 * Immutable description of one video, every value a String, plus a static current slot that any
 * code can read or replace.
 */
package models;

/**
 * One video as the server sends it. The one to play is kept in {@link #current} for the player.
 */
public class VideoItem {

    /**
     * Static and shared by the whole process, so it holds one video at a time and stays null until
     * something assigns it.
     */
    public static VideoItem current;

    private final String id, categoryId, title, url, videoTags, videoLayout, videoThumbnail, totalLikes, views, downloads;

    /**
     * The parameter names differ from the field names (catId, tags, layout, thumbnail, likes), but
     * the parameter order follows the field declaration.
     */
    public VideoItem(String id, String catId, String title, String url, String tags, String layout,
                     String thumbnail, String likes, String views, String downloads) {
        this.id = id;
        this.categoryId = catId;
        this.title = title;
        this.url = url;
        this.videoTags = tags;
        this.videoLayout = layout;
        this.videoThumbnail = thumbnail;
        this.totalLikes = likes;
        this.views = views;
        this.downloads = downloads;
    }

    public String getId() {
        return id;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoTags() {
        return videoTags;
    }

    public String getVideoLayout() {
        return videoLayout;
    }

    public String getVideoThumbnail() {
        return videoThumbnail;
    }

    public String getTotalLikes() {
        return totalLikes;
    }

    public String getViews() {
        return views;
    }

    public String getDownloads() {
        return downloads;
    }
}
