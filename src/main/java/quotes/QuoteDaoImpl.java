/*
 * Implements QuoteDao against a Room database with SQL over the QuotesModel table. The constructor
 * prepares two reusable objects: an insertion adapter that maps each QuoteEntity getter to one of
 * fourteen bound columns, and a shared delete statement. Writes run inside begin, success and end
 * transaction steps, so a failure rolls back. Reads take a pooled query, walk the cursor, and
 * close the cursor and release the query in finally. Each method first asserts that it is not
 * inside a suspending transaction, since every call here blocks the calling thread.
 */
package quotes;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuoteDaoImpl implements QuoteDao {
  // Database every call runs against, and the owner for which the adapter and shared statement are
  // created.
  private final RoomDatabase __db;

  // Reused for every insert: it compiles the INSERT once and calls bind for each entity.
  private final EntityInsertionAdapter<QuoteEntity> __insertionAdapterOfQuoteEntity;

  // One compiled DELETE reused across calls; deleteQuote must release it after each use so that it
  // can be acquired again.
  private final SharedSQLiteStatement __preparedStmtOfDeleteQuote;

  public QuoteDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuoteEntity = new EntityInsertionAdapter<QuoteEntity>(__db) {
      @Override
      public String createQuery() {
        // Column order here fixes the bind indices below: id is 1, q_id is 2, and so on up to type
        // at 14. nullif(?, 0) writes an id of 0 as NULL. OR ABORT makes a constraint conflict
        // throw, which insert turns into a rollback.
        return "INSERT OR ABORT INTO `QuotesModel` (`id`,`q_id`,`imageBig`,`imageSmall`,`quote`,`likes`,`views`,`downloads`,`bgColor`,`font`,`fontColor`,`isLiked`,`isFav`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final SupportSQLiteStatement stmt, final QuoteEntity value) {
        // id is bound directly as a number. Each text column below is bound as NULL when its
        // getter returns null, and otherwise as a string.
        stmt.bindLong(1, value.id);
        if (value.getQId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getQId());
        }
        if (value.getImageBig() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getImageBig());
        }
        if (value.getImageSmall() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getImageSmall());
        }
        if (value.getQuote() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getQuote());
        }
        if (value.getLikes() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getLikes());
        }
        if (value.getViews() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getViews());
        }
        if (value.getDownloads() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getDownloads());
        }
        if (value.getBgColor() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getBgColor());
        }
        if (value.getFont() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindString(10, value.getFont());
        }
        if (value.getFontColor() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getFontColor());
        }
        // Booleans are stored as 1 or 0, and getQuotesByType reads them back with != 0, so any
        // nonzero value counts as true.
        final int _tmp = value.isLiked() ? 1 : 0;
        stmt.bindLong(12, _tmp);
        final int _tmp_1 = value.isFav() ? 1 : 0;
        stmt.bindLong(13, _tmp_1);
        if (value.getType() == null) {
          stmt.bindNull(14);
        } else {
          stmt.bindString(14, value.getType());
        }
      }
    };
    // Placeholder 1 is q_id and placeholder 2 is type, matching the bind order in deleteQuote.
    this.__preparedStmtOfDeleteQuote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM QuotesModel WHERE q_id=? AND type =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuoteEntity quoteEntity) {
    __db.assertNotSuspendingTransaction();
    // Unless setTransactionSuccessful runs, endTransaction rolls back, so an exception from the
    // adapter, such as an OR ABORT conflict, leaves nothing written.
    __db.beginTransaction();
    try {
      __insertionAdapterOfQuoteEntity.insert(quoteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuoteEntity> getQuotesByType(final String type) {
    // Rows come back newest first, by id descending. A null type binds NULL, and type=NULL is
    // never true in SQL, so the result is then empty.
    final String _sql = "SELECT * FROM QuotesModel WHERE type=? ORDER BY id DESC";
    // Taken from Room's shared query pool with one argument slot, and released in the finally
    // block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws
      // rather than letting the loop read the wrong field.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfQId = CursorUtil.getColumnIndexOrThrow(_cursor, "q_id");
      final int _cursorIndexOfImageBig = CursorUtil.getColumnIndexOrThrow(_cursor, "imageBig");
      final int _cursorIndexOfImageSmall = CursorUtil.getColumnIndexOrThrow(_cursor, "imageSmall");
      final int _cursorIndexOfQuote = CursorUtil.getColumnIndexOrThrow(_cursor, "quote");
      final int _cursorIndexOfLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "likes");
      final int _cursorIndexOfViews = CursorUtil.getColumnIndexOrThrow(_cursor, "views");
      final int _cursorIndexOfDownloads = CursorUtil.getColumnIndexOrThrow(_cursor, "downloads");
      final int _cursorIndexOfBgColor = CursorUtil.getColumnIndexOrThrow(_cursor, "bgColor");
      final int _cursorIndexOfFont = CursorUtil.getColumnIndexOrThrow(_cursor, "font");
      final int _cursorIndexOfFontColor = CursorUtil.getColumnIndexOrThrow(_cursor, "fontColor");
      final int _cursorIndexOfIsLiked = CursorUtil.getColumnIndexOrThrow(_cursor, "isLiked");
      final int _cursorIndexOfIsFav = CursorUtil.getColumnIndexOrThrow(_cursor, "isFav");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      // Pre-sized to the row count; no matching rows gives an empty list, not null.
      final List<QuoteEntity> _result = new ArrayList<QuoteEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpQId;
        if (_cursor.isNull(_cursorIndexOfQId)) {
          _tmpQId = null;
        } else {
          _tmpQId = _cursor.getString(_cursorIndexOfQId);
        }
        final String _tmpImageBig;
        if (_cursor.isNull(_cursorIndexOfImageBig)) {
          _tmpImageBig = null;
        } else {
          _tmpImageBig = _cursor.getString(_cursorIndexOfImageBig);
        }
        final String _tmpImageSmall;
        if (_cursor.isNull(_cursorIndexOfImageSmall)) {
          _tmpImageSmall = null;
        } else {
          _tmpImageSmall = _cursor.getString(_cursorIndexOfImageSmall);
        }
        final String _tmpQuote;
        if (_cursor.isNull(_cursorIndexOfQuote)) {
          _tmpQuote = null;
        } else {
          _tmpQuote = _cursor.getString(_cursorIndexOfQuote);
        }
        final String _tmpLikes;
        if (_cursor.isNull(_cursorIndexOfLikes)) {
          _tmpLikes = null;
        } else {
          _tmpLikes = _cursor.getString(_cursorIndexOfLikes);
        }
        final String _tmpViews;
        if (_cursor.isNull(_cursorIndexOfViews)) {
          _tmpViews = null;
        } else {
          _tmpViews = _cursor.getString(_cursorIndexOfViews);
        }
        final String _tmpDownloads;
        if (_cursor.isNull(_cursorIndexOfDownloads)) {
          _tmpDownloads = null;
        } else {
          _tmpDownloads = _cursor.getString(_cursorIndexOfDownloads);
        }
        final String _tmpBgColor;
        if (_cursor.isNull(_cursorIndexOfBgColor)) {
          _tmpBgColor = null;
        } else {
          _tmpBgColor = _cursor.getString(_cursorIndexOfBgColor);
        }
        final String _tmpFont;
        if (_cursor.isNull(_cursorIndexOfFont)) {
          _tmpFont = null;
        } else {
          _tmpFont = _cursor.getString(_cursorIndexOfFont);
        }
        final String _tmpFontColor;
        if (_cursor.isNull(_cursorIndexOfFontColor)) {
          _tmpFontColor = null;
        } else {
          _tmpFontColor = _cursor.getString(_cursorIndexOfFontColor);
        }
        final boolean _tmpIsLiked;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsLiked);
        _tmpIsLiked = _tmp != 0;
        final boolean _tmpIsFav;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFav);
        _tmpIsFav = _tmp_1 != 0;
        final String _tmpType;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmpType = null;
        } else {
          _tmpType = _cursor.getString(_cursorIndexOfType);
        }
        // The constructor takes no id, so the key is set afterwards from the id column.
        final QuoteEntity _item = new QuoteEntity(_tmpQId,_tmpImageBig,_tmpImageSmall,_tmpQuote,_tmpLikes,_tmpViews,_tmpDownloads,_tmpBgColor,_tmpFont,_tmpFontColor,_tmpIsLiked,_tmpIsFav,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs even when mapping throws, so the cursor is closed and the pooled query returns for
      // reuse.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteQuote(final String qId, final String type) {
    __db.assertNotSuspendingTransaction();
    // Hands out the shared compiled DELETE. The finally block releases it, which has to happen on
    // every path.
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteQuote.acquire();
    int _argIndex = 1;
    if (qId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, qId);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, type);
    }
    // Both values are bound before the transaction opens. A null qId or type matches no row, so
    // nothing is deleted. The row count from executeUpdateDelete is not returned.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteQuote.release(_stmt);
    }
  }

  @Override
  public Boolean isFavorite(final String qId, final String type) {
    // EXISTS yields one row holding 1 if any row matches both q_id and type, and 0 otherwise; a
    // null argument matches nothing and gives 0.
    final String _sql = "SELECT EXISTS(SELECT * FROM QuotesModel WHERE q_id=? AND type =?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (qId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, qId);
    }
    _argIndex = 2;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Boolean _result;
      // The result stays null only when no row or a NULL value comes back; otherwise any nonzero
      // value becomes true.
      if(_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        if (_tmp == null) {
          _result = null;
        } else {
          _result = _tmp != 0;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  // No type converters are needed: every column maps to a string, an int or a boolean stored as an
  // integer.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
