package quotes;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import z0.k_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class QuoteDaoImpl implements QuoteDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<QuoteEntity> __insertionAdapterOfQuoteEntity;

  private final SharedSQLiteStatement __preparedStmtOfDeleteQuote;

  public QuoteDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfQuoteEntity = new EntityInsertionAdapter<QuoteEntity>(__db) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL so SQLite assigns a new rowid. OR ABORT makes a
        // conflicting row fail the insert. Column order must match bind indices 1 to 14.
        return "INSERT OR ABORT INTO `QuotesModel` (`id`,`q_id`,`imageBig`,`imageSmall`,`quote`,`likes`,`views`,`downloads`,`bgColor`,`font`,`fontColor`,`isLiked`,`isFav`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(final k_2 stmt, final QuoteEntity value) {
        // id is always bound; 0 means the row is new.
        stmt.I(1, value.id);
        if (value.getQId() == null) {
          stmt.Z(2);
        } else {
          stmt.i(2, value.getQId());
        }
        if (value.getImageBig() == null) {
          stmt.Z(3);
        } else {
          stmt.i(3, value.getImageBig());
        }
        if (value.getImageSmall() == null) {
          stmt.Z(4);
        } else {
          stmt.i(4, value.getImageSmall());
        }
        if (value.getQuote() == null) {
          stmt.Z(5);
        } else {
          stmt.i(5, value.getQuote());
        }
        if (value.getLikes() == null) {
          stmt.Z(6);
        } else {
          stmt.i(6, value.getLikes());
        }
        if (value.getViews() == null) {
          stmt.Z(7);
        } else {
          stmt.i(7, value.getViews());
        }
        if (value.getDownloads() == null) {
          stmt.Z(8);
        } else {
          stmt.i(8, value.getDownloads());
        }
        if (value.getBgColor() == null) {
          stmt.Z(9);
        } else {
          stmt.i(9, value.getBgColor());
        }
        if (value.getFont() == null) {
          stmt.Z(10);
        } else {
          stmt.i(10, value.getFont());
        }
        if (value.getFontColor() == null) {
          stmt.Z(11);
        } else {
          stmt.i(11, value.getFontColor());
        }
        // Booleans are stored as 1 or 0; reading treats any nonzero value as true.
        final int _tmp = value.isLiked() ? 1 : 0;
        stmt.I(12, _tmp);
        final int _tmp_1 = value.isFav() ? 1 : 0;
        stmt.I(13, _tmp_1);
        if (value.getType() == null) {
          stmt.Z(14);
        } else {
          stmt.i(14, value.getType());
        }
      }
    };
    this.__preparedStmtOfDeleteQuote = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes every row matching both values. A null argument binds NULL, and "= NULL" never
        // matches, so nothing is deleted.
        final String _query = "DELETE FROM QuotesModel WHERE q_id=? AND type =?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final QuoteEntity quoteEntity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Runs inside a transaction; endTransaction in finally commits only when
      // setTransactionSuccessful was reached, otherwise it rolls back.
      __insertionAdapterOfQuoteEntity.insert(quoteEntity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<QuoteEntity> getQuotesByType(final String type) {
    // Highest id first, so the most recently inserted rows come first.
    final String _sql = "SELECT * FROM QuotesModel WHERE type=? ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (type == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, type);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = x0.b_2.b(__db, _statement, false, null);
    try {
      // Column positions are looked up once by name, not per row, so column order in the table
      // does not matter.
      final int _cursorIndexOfId = x0.a_2.e(_cursor, "id");
      final int _cursorIndexOfQId = x0.a_2.e(_cursor, "q_id");
      final int _cursorIndexOfImageBig = x0.a_2.e(_cursor, "imageBig");
      final int _cursorIndexOfImageSmall = x0.a_2.e(_cursor, "imageSmall");
      final int _cursorIndexOfQuote = x0.a_2.e(_cursor, "quote");
      final int _cursorIndexOfLikes = x0.a_2.e(_cursor, "likes");
      final int _cursorIndexOfViews = x0.a_2.e(_cursor, "views");
      final int _cursorIndexOfDownloads = x0.a_2.e(_cursor, "downloads");
      final int _cursorIndexOfBgColor = x0.a_2.e(_cursor, "bgColor");
      final int _cursorIndexOfFont = x0.a_2.e(_cursor, "font");
      final int _cursorIndexOfFontColor = x0.a_2.e(_cursor, "fontColor");
      final int _cursorIndexOfIsLiked = x0.a_2.e(_cursor, "isLiked");
      final int _cursorIndexOfIsFav = x0.a_2.e(_cursor, "isFav");
      final int _cursorIndexOfType = x0.a_2.e(_cursor, "type");
      // Sized from the row count up front.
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
        // id is not a constructor argument, so it is set on the item afterwards.
        final QuoteEntity _item = new QuoteEntity(_tmpQId,_tmpImageBig,_tmpImageSmall,_tmpQuote,_tmpLikes,_tmpViews,_tmpDownloads,_tmpBgColor,_tmpFont,_tmpFontColor,_tmpIsLiked,_tmpIsFav,_tmpType);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item.id = _tmpId;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteQuote(final String qId, final String type) {
    __db.assertNotSuspendingTransaction();
    // The shared statement must be released in finally so later deletes can reuse it.
    final k_2 _stmt = __preparedStmtOfDeleteQuote.acquire();
    int _argIndex = 1;
    if (qId == null) {
      _stmt.Z(_argIndex);
    } else {
      _stmt.i(_argIndex, qId);
    }
    _argIndex = 2;
    if (type == null) {
      _stmt.Z(_argIndex);
    } else {
      _stmt.i(_argIndex, type);
    }
    __db.beginTransaction();
    try {
      _stmt.l();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, also when execution throws.
      __preparedStmtOfDeleteQuote.release(_stmt);
    }
  }

  @Override
  public Boolean isFavorite(final String qId, final String type) {
    // EXISTS always yields exactly one row holding 0 or 1; the null branches below are defensive.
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
    final Cursor _cursor = x0.b_2.b(__db, _statement, false, null);
    try {
      final Boolean _result;
      // With no row the result is null, not false.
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

  // The entity needs no type converters.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
