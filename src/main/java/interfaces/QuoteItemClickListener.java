/*
 * Reports a clicked quote by its list position and a tag string.
 */
package interfaces;

public interface QuoteItemClickListener {
    void onItemClick(int position, String tag);
}
