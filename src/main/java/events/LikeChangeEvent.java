package events;

/**
 * Posted sticky when a quote's like changes on the details screen, so the list that opened it can
 * take the updated quotes from FavoriteStore.
 */
public class LikeChangeEvent {

    private final String type;
    private final int position;
    private final String quoteId;

    /**
     * @param type     "image" or "text"
     * @param position index in the quote-only list
     */
    public LikeChangeEvent(String type, int position, String quoteId) {
        this.type = type;
        this.position = position;
        this.quoteId = quoteId;
    }

    public String getType() {
        return type;
    }

    public int getPosition() {
        return position;
    }

    public String getQuoteId() {
        return quoteId;
    }
}
