/*
 * Declares quote storage operations: insert, list by type, delete by quote id and type, and a
 * check whether a quote with that id and type is stored.
 */
package quotes;

import java.util.List;

public interface QuoteDao {

    void insert(QuoteEntity quoteEntity);

    List<QuoteEntity> getQuotesByType(String type);

    void deleteQuote(String qId, String type);

    Boolean isFavorite(String qId, String type);


}
