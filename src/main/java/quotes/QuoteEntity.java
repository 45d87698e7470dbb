package quotes;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * A saved (favourite) quote. Rows are keyed for the app by q_id and type ("image" or "text").
 */
@Entity(tableName = "QuotesModel")
public class QuoteEntity {

    /**
     * Public so Room can set it when reading rows; 0 on a new entity counts as unset for
     * autoGenerate, so the database assigns the next key.
     */
    @PrimaryKey(autoGenerate = true)
    public int id;

    /**
     * The column name differs from the field name, so queries must say q_id.
     */
    @ColumnInfo(name = "q_id")
    private final String qId;
    /**
     * Counters are kept as text, as in Quote.
     */
    private final String imageBig, imageSmall, quote, likes, views, downloads, bgColor, font, fontColor, type;
    private final boolean isLiked, isFav;

    /**
     * Note the order: type comes last here, after isLiked and isFav, while in Quote's constructor
     * type comes before liked.
     */
    public QuoteEntity(String qId, String imageBig, String imageSmall, String quote, String likes, String views,
                       String downloads, String bgColor, String font, String fontColor, boolean isLiked,
                       boolean isFav, String type) {
        this.qId = qId;
        this.imageBig = imageBig;
        this.imageSmall = imageSmall;
        this.quote = quote;
        this.likes = likes;
        this.views = views;
        this.downloads = downloads;
        this.bgColor = bgColor;
        this.font = font;
        this.fontColor = fontColor;
        this.isLiked = isLiked;
        this.isFav = isFav;
        this.type = type;
    }

    public String getQId() {
        return qId;
    }

    public String getImageBig() {
        return imageBig;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public String getQuote() {
        return quote;
    }

    public String getLikes() {
        return likes;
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

    public boolean isLiked() {
        return isLiked;
    }

    public boolean isFav() {
        return isFav;
    }

    public String getType() {
        return type;
    }
}
