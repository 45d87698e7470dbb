package video.db;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved (favourite) video, keyed for the app by vid.
 */
@Entity(tableName = "VideoModel")
public class VideoModel {

    /**
     * Public so Room can set it when reading rows; 0 on a new entity counts as unset for
     * autoGenerate, so the database assigns the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * Without ColumnInfo the column takes the field name vid.
     */
    private final String vid;
    @ColumnInfo(name = "cat_id")
    private final String catId;
    @ColumnInfo(name = "video_title")
    private final String videoTitle;
    @ColumnInfo(name = "video_url")
    private final String videoUrl;
    @ColumnInfo(name = "video_tags")
    private final String videoTags;
    @ColumnInfo(name = "video_layout")
    private final String videoLayout;
    @ColumnInfo(name = "video_thumbnail")
    private final String videoThumbnail;
    @ColumnInfo(name = "total_likes")
    private final String totalLikes;
    /**
     * The column name is spelled totel_viewer, as is the field, and queries must use that exact
     * spelling.
     */
    @ColumnInfo(name = "totel_viewer")
    private final String totelViewer;
    @ColumnInfo(name = "total_download")
    private final String totalDownload;

    /**
     * The argument order matches VideoItem's constructor, so a VideoItem's getters can be passed
     * across in the same order.
     */
    public VideoModel(String vid, String catId, String videoTitle, String videoUrl, String videoTags,
                      String videoLayout, String videoThumbnail, String totalLikes, String totelViewer,
                      String totalDownload) {
        this.vid = vid;
        this.catId = catId;
        this.videoTitle = videoTitle;
        this.videoUrl = videoUrl;
        this.videoTags = videoTags;
        this.videoLayout = videoLayout;
        this.videoThumbnail = videoThumbnail;
        this.totalLikes = totalLikes;
        this.totelViewer = totelViewer;
        this.totalDownload = totalDownload;
    }

    public String getVid() {
        return vid;
    }

    public String getCatId() {
        return catId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public String getVideoUrl() {
        return videoUrl;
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

    public String getTotelViewer() {
        return totelViewer;
    }

    public String getTotalDownload() {
        return totalDownload;
    }
}
