/*
 * Implements the video Room database for one table, VideoModel, at schema version 1. Room calls
 * createOpenHelper to build the SQLite helper, and the RoomOpenHelper delegate inside it creates,
 * drops, migrates and validates the schema. On open, the delegate stores the database handle and
 * starts the invalidation tracker, which createInvalidationTracker set up to watch VideoModel.
 * getVideoDao builds one VideoDaoImpl on first use and shares it with all later callers.
 * clearAllTables empties the table inside a transaction and then compacts the file.
 */
package com.dorraro.HindiShayari.room.video;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import video.db.VideoDao;
import video.db.VideoDaoImpl;

public final class VideoFire_Impl extends VideoFire {
  /**
   * The field is volatile so that a DAO assigned inside the lock is fully visible to threads that
   * read it on the lock-free fast path.
   */
  private volatile VideoDao _videoDao;

  @Override
  public VideoDao getVideoDao() {
    // The fast path skips locking once the DAO exists.
    if (_videoDao != null) {
      return _videoDao;
    } else {
      synchronized(this) {
        // The null check is repeated under the lock because two threads can both pass the first
        // check; only the first one to get the lock constructs the DAO.
        if(_videoDao == null) {
          _videoDao = new VideoDaoImpl(this);
        }
        return _videoDao;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The 1 passed to the Delegate is the schema version, and the two hash strings passed after
    // the delegate let RoomOpenHelper tell whether the stored schema matches this one.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `VideoModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `vid` TEXT, `cat_id` TEXT, `video_title` TEXT, `video_url` TEXT, `video_tags` TEXT, `video_layout` TEXT, `video_thumbnail` TEXT, `total_likes` TEXT, `totel_viewer` TEXT, `total_download` TEXT)");
        // Room keeps its schema identity hash in this table, in row 42, and compares that row with
        // the expected hash each time the database is opened.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '8e0af690bb210a2d856daf3bbedf26b4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Runs during a destructive migration, and registered callbacks hear of it only after the
        // table is gone.
        _db.execSQL("DROP TABLE IF EXISTS `VideoModel`");
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase has to be set before the invalidation tracker starts, because the tracker
        // works on this open database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes Room's full-text-search sync triggers before any migration step runs.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Each Column gives the name, the SQL type, the not-null flag and the primary-key
        // position, where 0 means the column is not part of the key; here only id is NOT NULL and
        // at key position 1.
        final HashMap<String, TableInfo.Column> _columnsVideoModel = new HashMap<String, TableInfo.Column>(11);
        _columnsVideoModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, 1));
        _columnsVideoModel.put("vid", new TableInfo.Column("vid", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("cat_id", new TableInfo.Column("cat_id", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("video_title", new TableInfo.Column("video_title", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("video_url", new TableInfo.Column("video_url", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("video_tags", new TableInfo.Column("video_tags", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("video_layout", new TableInfo.Column("video_layout", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("video_thumbnail", new TableInfo.Column("video_thumbnail", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("total_likes", new TableInfo.Column("total_likes", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("totel_viewer", new TableInfo.Column("totel_viewer", "TEXT", false, 0, null, 1));
        _columnsVideoModel.put("total_download", new TableInfo.Column("total_download", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysVideoModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesVideoModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoVideoModel = new TableInfo("VideoModel", _columnsVideoModel, _foreignKeysVideoModel, _indicesVideoModel);
        // TableInfo.read loads the real table layout from SQLite, so that the equals check
        // compares the declared schema against the one on disk.
        final TableInfo _existingVideoModel = TableInfo.read(_db, "VideoModel");
        // On a mismatch, the returned invalid result carries the expected and found layouts, which
        // RoomOpenHelper reports as an error when the database opens.
        if (!_infoVideoModel.equals(_existingVideoModel)) {
          return new RoomOpenHelper.ValidationResult(false, "VideoModel(com.dorraro.HindiShayari.room.video.VideoModel).\n"
                  + " Expected:\n" + _infoVideoModel + "\n"
                  + " Found:\n" + _existingVideoModel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "8e0af690bb210a2d856daf3bbedf26b4", "f437c29f4d80632771318f3021c785bd");
    // The database file name comes from the configuration, and the open callback above runs the
    // create, migrate and validate steps.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // The empty maps mean there are no FTS shadow tables and no views, so VideoModel is the only
    // table that observers can watch.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "VideoModel");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `VideoModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends so the deleted rows are written back to
      // the main file before it is compacted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when a caller's outer transaction
      // is still open.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Maps the DAO interface to the type converters its implementation needs, for Room to check at
    // build time.
    _typeConvertersMap.put(VideoDao.class, VideoDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // The set is empty because no auto-migration specs are declared.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    // Returns no auto migrations, so any version change relies on migrations supplied elsewhere or
    // on a destructive rebuild.
    return Arrays.asList(new Migration[0]);
  }
}
