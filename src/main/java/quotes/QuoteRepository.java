/*
 * Wraps the quote DAO with user feedback. It opens the Room database, saves Quote objects as
 * favorite entities, and removes them after a confirmation dialog. Inserts run on a new background
 * thread. Reads, the existence check and deletes run on the caller's thread, which the
 * main-thread-query option permits. Removal calls back the caller only after the delete finishes.
 */
package quotes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import androidx.room.Room;

import com.dorraro.HindiShayari.R;
import com.dorraro.HindiShayari.room.quotes.QuotesFire;

import java.util.List;
import java.util.Objects;

import models.Quote;

public class QuoteRepository {

    Context context;
    QuoteDao quoteDao;
    private String dbName = "QUOTESDB_BYSAMPLEDEV";

    public QuoteRepository(Context context) {
        this.context = context;
        // Built once per repository. allowMainThreadQueries lets the synchronous DAO calls below
        // run on the UI thread without Room throwing.
        quoteDao =
                Room.databaseBuilder(context,
                                QuotesFire.class, dbName)
                        .allowMainThreadQueries().build().getQuotesDao();
    }

    /**
     * Order: dismiss the dialog, delete synchronously, show the toast, then call back, so the
     * callback runs after the row is gone.
     */
    private void removeQuote(String qId, String type, RemoveCallback removeCallback, DialogInterface dialog, int which) {
        dialog.dismiss();
        quoteDao.deleteQuote(qId, type);
        Toast.makeText(context, "Removed..", Toast.LENGTH_SHORT).show();
        removeCallback.onRemoved();
    }

    public void confirmRemove(String qId, String type, RemoveCallback removeCallback) {

        // Shows the dialog only if a matching row exists; otherwise nothing is deleted and only a
        // toast appears.
        if (isFavorite(qId, type)) {
            new AlertDialog.Builder(context)
                    .setTitle("Remove Favorite")
                    .setIcon(R.drawable.round_favorite)
                    .setMessage("Are you sure want to remove from favourites")
                    .setPositiveButton("Remove", (dialog, which) -> removeQuote(qId, type, removeCallback, dialog, which))
                    .setNegativeButton("Cancel", (dialog, which) -> dismissDialog(dialog, which))
                    .show();
        } else {
            Toast.makeText(context, "Already Removed..", Toast.LENGTH_SHORT).show();
        }
    }

    public void addQuote(Quote q, String type) {

        String qId = q.getId();
        String imageBig = q.getImageUrl();
        String imageSmall = q.getImageSmall();
        String quote = q.getQuote();
        String likes = q.getLikeCount();
        String views = q.getViews();
        String downloads = q.getDownloads();
        // The style fields stay empty strings for any type other than "text"; only text quotes
        // carry a background color, font and font color.
        String bgColor = "";
        String font = "";
        String fontColor = "";
        if (Objects.equals(type, "text")) {
            bgColor = q.getBgColor();
            font = q.getFont();
            fontColor = q.getFontColor();
        }
        boolean isLiked = q.isLiked();
        // Every saved entity is marked favorite, whatever the quote's own state.
        boolean isFav = true;

        QuoteEntity quoteEntity =
                new QuoteEntity(qId, imageBig, imageSmall, quote, likes, views, downloads, bgColor, font, fontColor, isLiked, isFav, type);
        // The insert runs off the calling thread and the toast shows at once, before the row is
        // written, so an immediate getQuotes may not include it yet.
        new InsertThread(quoteEntity).start();
        Toast.makeText(context, "Added", Toast.LENGTH_SHORT).show();
    }


    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    public List<QuoteEntity> getQuotes(String type) {
        return quoteDao.getQuotesByType(type);
    }

    public boolean isFavorite(String qId, String type) {
        return quoteDao.isFavorite(qId, type);
    }

    public interface RemoveCallback {
        void onRemoved();
    }


    /**
     * An inner class, so run can reach the outer quoteDao; each insert gets its own thread.
     */
    class InsertThread extends Thread {
        QuoteEntity quoteEntity;

        public InsertThread(QuoteEntity quoteEntity) {
            this.quoteEntity = quoteEntity;
        }

        @Override
        public void run() {
            super.run();
            quoteDao.insert(quoteEntity);
        }
    }
}
