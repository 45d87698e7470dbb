/*
 * Builds the SQLite side of the quotes Room database and hands out its one DAO. Room calls
 * createOpenHelper and createInvalidationTracker while the database is being built. On first open,
 * createAllTables creates the QuotesModel table and stores the identity hash. On every open,
 * onOpen keeps the connection and starts the tracker, and onValidateSchema must agree with the
 * CREATE statement or Room rejects the open. clearAllTables empties the table inside a transaction
 * and then compacts the file.
 */
package com.dorraro.HindiShayari.room.quotes;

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

import quotes.QuoteDao;
import quotes.QuoteDaoImpl;

/**
 * What Room's annotation processor would generate for QuotesFire (written by hand, as
 * VideoFire_Impl): table QuotesModel of quotes.QuoteEntity, schema version 1.
 */
public final class QuotesFire_Impl extends QuotesFire {
  /**
   * Created once and then shared; volatile so that a DAO built under the lock is fully visible to
   * threads that read the field without locking.
   */
  private volatile QuoteDao _quoteDao;

  @Override
  public QuoteDao getQuotesDao() {
    // This is the lock-free fast path. The second null check inside the synchronized block stops
    // two threads that both saw null from building two DAOs.
    if (_quoteDao != null) {
      return _quoteDao;
    } else {
      synchronized(this) {
        if(_quoteDao == null) {
          _quoteDao = new QuoteDaoImpl(this);
        }
        return _quoteDao;
      }
    }
  }

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Schema version 1. The first hash passed after the delegate must equal the one
    // createAllTables writes, because the open helper compares it with the stored hash on each
    // open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `QuotesModel` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `q_id` TEXT, `imageBig` TEXT, `imageSmall` TEXT, `quote` TEXT, `likes` TEXT, `views` TEXT, `downloads` TEXT, `bgColor` TEXT, `font` TEXT, `fontColor` TEXT, `isLiked` INTEGER NOT NULL, `isFav` INTEGER NOT NULL, `type` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The master table keeps a single row at id 42, and INSERT OR REPLACE overwrites that row
        // instead of adding another.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3b1f0f4c6a0e4d5a9c2b7e8d1f6a4c3e')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        _db.execSQL("DROP TABLE IF EXISTS `QuotesModel`");
        // mCallbacks, the callbacks added through the builder, may be null, hence the guard. After
        // the table is dropped, each callback learns of the destructive migration.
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
        // The connection must be stored before the invalidation tracker is set up on it and before
        // the builder's callbacks run.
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
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Must match the CREATE TABLE above column for column.
        final HashMap<String, TableInfo.Column> _columnsQuotesModel = new HashMap<String, TableInfo.Column>(14);
        // Key position 1 makes id the only primary-key column, and 0 marks a column outside the
        // key. notNull is true exactly for the NOT NULL columns id, isLiked and isFav.
        _columnsQuotesModel.put("id", new TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("q_id", new TableInfo.Column("q_id", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("imageBig", new TableInfo.Column("imageBig", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("imageSmall", new TableInfo.Column("imageSmall", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("quote", new TableInfo.Column("quote", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("likes", new TableInfo.Column("likes", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("views", new TableInfo.Column("views", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("downloads", new TableInfo.Column("downloads", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("bgColor", new TableInfo.Column("bgColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("font", new TableInfo.Column("font", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("fontColor", new TableInfo.Column("fontColor", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("isLiked", new TableInfo.Column("isLiked", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("isFav", new TableInfo.Column("isFav", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY));
        _columnsQuotesModel.put("type", new TableInfo.Column("type", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY));
        final HashSet<TableInfo.ForeignKey> _foreignKeysQuotesModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesQuotesModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoQuotesModel = new TableInfo("QuotesModel", _columnsQuotesModel, _foreignKeysQuotesModel, _indicesQuotesModel);
        // Reads the live table's columns, foreign keys and indices. Any difference, such as a
        // missing column or one changed to NOT NULL, makes the result invalid, and the message
        // prints both forms.
        final TableInfo _existingQuotesModel = TableInfo.read(_db, "QuotesModel");
        if (!_infoQuotesModel.equals(_existingQuotesModel)) {
          return new RoomOpenHelper.ValidationResult(false, "QuotesModel(quotes.QuoteEntity).\n"
                  + " Expected:\n" + _infoQuotesModel + "\n"
                  + " Found:\n" + _existingQuotesModel);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "3b1f0f4c6a0e4d5a9c2b7e8d1f6a4c3e", "9d7c2e1b4a6f8e0d3c5b7a9f1e2d4c6b");
    // The configuration's factory builds the real SQLite helper under the configured file name,
    // with the RoomOpenHelper above as its callback.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Only QuotesModel is observed, with no shadow or view tables, so observers of queries on it
    // are told when it changes.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "QuotesModel");
  }

  @Override
  public void clearAllTables() {
    // Refuses to run on the main thread, since the delete, the checkpoint and the VACUUM all do
    // disk work.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `QuotesModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // Runs after the transaction has ended: a full WAL checkpoint writes the deletions into the
      // main file. VACUUM cannot run inside a transaction, so it is skipped while an outer one is
      // still open.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    // Each DAO lists the type converter classes it needs, and Room checks them against the
    // converters given to the builder.
    _typeConvertersMap.put(QuoteDao.class, QuoteDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    // Version 1 has no auto-migrations, so both the spec set and the migration list are empty.
    final HashSet<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List<Migration> getAutoMigrations(
      Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs) {
    return Arrays.asList(new Migration[0]);
  }
}
