/*
 * Implements the video record operations with SQL on the VideoModel table of a Room database. The
 * constructor builds a reusable insert adapter and a shared delete statement tied to the database,
 * while exists and getAll take a pooled query for each call and release it in finally. Writes run
 * inside a transaction that commits only after setTransactionSuccessful, so an insert or delete
 * that throws rolls back. Each text column maps to a String field, and rows come back as
 * VideoModel objects whose id is set separately.
 */
package video.db;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class VideoDaoImpl implements VideoDao {
  /**
   * Shared by every operation; each method calls assertNotSuspendingTransaction on it before
   * running SQL.
   */
  private final RoomDatabase __db;

  /**
   * Compiles the insert once and reuses it; insert binds a VideoModel's eleven columns and
   * executes it.
   */
  private final EntityInsertionAdapter<VideoModel> __insertionAdapterOfVideoModel;

  /**
   * One delete-by-vid statement reused across calls: acquire hands out the compiled statement and
   * release returns it.
   */
  private final SharedSQLiteStatement __deleteAdapter;

  public VideoDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfVideoModel = new EntityInsertionAdapter<VideoModel>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a constraint violation aborts this statement and throws, so insert never
        // reaches setTransactionSuccessful.
        return "INSERT OR ABORT INTO `VideoModel` (`id`,`vid`,`cat_id`,`video_title`,`video_url`,`video_tags`,`video_layout`,`video_thumbnail`,`total_likes`,`totel_viewer`,`total_download`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      // Placeholders are 1-based and follow the column order in createQuery; each String is bound
      // as NULL or text, so counts such as total_likes are stored as text rather than numbers.
      @Override
      public void bind(final SupportSQLiteStatement statement, final VideoModel entity) {
        // An id of 0 becomes NULL so the database assigns a new one
        statement.bindLong(1, entity.id);
        if (entity.getVid() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getVid());
        }
        if (entity.getCatId() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getCatId());
        }
        if (entity.getVideoTitle() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getVideoTitle());
        }
        if (entity.getVideoUrl() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getVideoUrl());
        }
        if (entity.getVideoTags() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getVideoTags());
        }
        if (entity.getVideoLayout() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getVideoLayout());
        }
        if (entity.getVideoThumbnail() == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.getVideoThumbnail());
        }
        if (entity.getTotalLikes() == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.getTotalLikes());
        }
        if (entity.getTotelViewer() == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.getTotelViewer());
        }
        if (entity.getTotalDownload() == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.getTotalDownload());
        }
      }
    };
    // The vid is the only placeholder, and every row with a matching vid is removed, not just the
    // first.
    this.__deleteAdapter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM VideoModel WHERE vid=?";
      }
    };
  }

  /**
   * EXISTS always yields one row holding 0 or 1, so the result is normally false or true.
   */
  @Override
  public Boolean exists(final String vid) {
    final String _sql = "SELECT EXISTS(SELECT * FROM VideoModel WHERE vid=?)";
    // The second argument is the parameter count, one here; the query comes from a shared pool and
    // must be released.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null vid binds NULL, and vid=NULL is never true in SQL, so the answer is false even if
    // rows with a null vid exist.
    if (vid == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, vid);
    }
    __db.assertNotSuspendingTransaction();
    // Runs on the calling thread; false means the cursor is not copied into memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final Boolean _result;
      // The null branches cover cases EXISTS does not produce; otherwise any nonzero value becomes
      // true, e.g. 1 gives true and 0 gives false.
      if (_cursor.moveToFirst()) {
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

  /**
   * If binding or executing throws, setTransactionSuccessful is skipped and endTransaction rolls
   * the insert back.
   */
  @Override
  public void insert(final VideoModel model) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfVideoModel.insert(model);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final String vid) {
    __db.assertNotSuspendingTransaction();
    // Binding happens before the transaction begins; release in finally lets the next delete reuse
    // the statement.
    final SupportSQLiteStatement _stmt = __deleteAdapter.acquire();
    if (vid == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, vid);
    }
    __db.beginTransaction();
    try {
      // The count of deleted rows is ignored, so deleting an absent vid is not an error.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __deleteAdapter.release(_stmt);
    }
  }

  @Override
  public List<VideoModel> getAll() {
    // Highest id first.
    final String _sql = "SELECT * FROM VideoModel ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before the loop; a missing column throws here
      // rather than on each row.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfVid = CursorUtil.getColumnIndexOrThrow(_cursor, "vid");
      final int _cursorIndexOfCatId = CursorUtil.getColumnIndexOrThrow(_cursor, "cat_id");
      final int _cursorIndexOfVideoTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "video_title");
      final int _cursorIndexOfVideoUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "video_url");
      final int _cursorIndexOfVideoTags = CursorUtil.getColumnIndexOrThrow(_cursor, "video_tags");
      final int _cursorIndexOfVideoLayout = CursorUtil.getColumnIndexOrThrow(_cursor, "video_layout");
      final int _cursorIndexOfVideoThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "video_thumbnail");
      final int _cursorIndexOfTotalLikes = CursorUtil.getColumnIndexOrThrow(_cursor, "total_likes");
      final int _cursorIndexOfTotelViewer = CursorUtil.getColumnIndexOrThrow(_cursor, "totel_viewer");
      final int _cursorIndexOfTotalDownload = CursorUtil.getColumnIndexOrThrow(_cursor, "total_download");
      // Presized to the row count; an empty table gives an empty list, never null.
      final List<VideoModel> _result = new ArrayList<VideoModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _tmpVid;
        if (_cursor.isNull(_cursorIndexOfVid)) {
          _tmpVid = null;
        } else {
          _tmpVid = _cursor.getString(_cursorIndexOfVid);
        }
        final String _tmpCatId;
        if (_cursor.isNull(_cursorIndexOfCatId)) {
          _tmpCatId = null;
        } else {
          _tmpCatId = _cursor.getString(_cursorIndexOfCatId);
        }
        final String _tmpVideoTitle;
        if (_cursor.isNull(_cursorIndexOfVideoTitle)) {
          _tmpVideoTitle = null;
        } else {
          _tmpVideoTitle = _cursor.getString(_cursorIndexOfVideoTitle);
        }
        final String _tmpVideoUrl;
        if (_cursor.isNull(_cursorIndexOfVideoUrl)) {
          _tmpVideoUrl = null;
        } else {
          _tmpVideoUrl = _cursor.getString(_cursorIndexOfVideoUrl);
        }
        final String _tmpVideoTags;
        if (_cursor.isNull(_cursorIndexOfVideoTags)) {
          _tmpVideoTags = null;
        } else {
          _tmpVideoTags = _cursor.getString(_cursorIndexOfVideoTags);
        }
        final String _tmpVideoLayout;
        if (_cursor.isNull(_cursorIndexOfVideoLayout)) {
          _tmpVideoLayout = null;
        } else {
          _tmpVideoLayout = _cursor.getString(_cursorIndexOfVideoLayout);
        }
        final String _tmpVideoThumbnail;
        if (_cursor.isNull(_cursorIndexOfVideoThumbnail)) {
          _tmpVideoThumbnail = null;
        } else {
          _tmpVideoThumbnail = _cursor.getString(_cursorIndexOfVideoThumbnail);
        }
        final String _tmpTotalLikes;
        if (_cursor.isNull(_cursorIndexOfTotalLikes)) {
          _tmpTotalLikes = null;
        } else {
          _tmpTotalLikes = _cursor.getString(_cursorIndexOfTotalLikes);
        }
        final String _tmpTotelViewer;
        if (_cursor.isNull(_cursorIndexOfTotelViewer)) {
          _tmpTotelViewer = null;
        } else {
          _tmpTotelViewer = _cursor.getString(_cursorIndexOfTotelViewer);
        }
        final String _tmpTotalDownload;
        if (_cursor.isNull(_cursorIndexOfTotalDownload)) {
          _tmpTotalDownload = null;
        } else {
          _tmpTotalDownload = _cursor.getString(_cursorIndexOfTotalDownload);
        }
        // The constructor takes no id, so id is copied from its column afterwards and read as a
        // plain int.
        final VideoModel _item = new VideoModel(_tmpVid,_tmpCatId,_tmpVideoTitle,_tmpVideoUrl,_tmpVideoTags,_tmpVideoLayout,_tmpVideoThumbnail,_tmpTotalLikes,_tmpTotelViewer,_tmpTotalDownload);
        _item.id = _cursor.getInt(_cursorIndexOfId);
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * No type converters are needed because every column maps to a String or the integer id.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
