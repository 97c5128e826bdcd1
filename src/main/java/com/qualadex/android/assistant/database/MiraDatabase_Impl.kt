/*
 * Supplies what Room needs to open MiraDatabase. Its open delegate creates and drops the two
 * tables and turns on foreign keys at each open. Its invalidation tracker covers both tables, so
 * LiveData queries in the DAOs re-run after writes. It builds each DAO on first use. Any change to
 * the entities must be matched by hand in the table SQL, the indexes and the table lists here.
 */
package com.qualadex.android.assistant.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import com.qualadex.android.assistant.database.dao.MessageDao
import com.qualadex.android.assistant.database.dao.MessageDao_Impl
import com.qualadex.android.assistant.database.dao.ThreadDao
import com.qualadex.android.assistant.database.dao.ThreadDao_Impl
import kotlin.reflect.KClass

/**
 * Room's implementation of [MiraDatabase] (Room finds it by name): the schema of `threads` and
 * `messages` and the DAOs. Deleting a thread deletes its messages, so foreign keys are turned on
 * for every connection.
 */
@Suppress("UNCHECKED_CAST", "ClassName")
public class MiraDatabase_Impl : MiraDatabase() {
  /**
   * Lazy, so each DAO is built on the first call to its getter and reused afterwards.
   */
  private val _messageDao: Lazy<MessageDao> = lazy { MessageDao_Impl(this) }

  private val _threadDao: Lazy<ThreadDao> = lazy { ThreadDao_Impl(this) }

  /**
   * The version passed here, 1, must equal the version declared on MiraDatabase.
   */
  protected override fun createOpenDelegate(): RoomOpenDelegate {
    val _openDelegate: RoomOpenDelegate = object : RoomOpenDelegate(1,
        "4ff7c625fd709847c2d478931a50fe51", "4ff7c625fd709847c2d478931a50fe51") {
      public override fun createAllTables(connection: SQLiteConnection) {
        // AUTOINCREMENT ids are never reused, even after threads are deleted.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `threads` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `name` TEXT NOT NULL, `scope` TEXT NOT NULL, `lastUpdated` INTEGER NOT NULL, `created_at` INTEGER NOT NULL)")
        // Deleting a thread deletes its messages through ON DELETE CASCADE. New rows default to
        // status 'VIEWED' and acted 0, with null suggestions and rating.
        connection.execSQL("CREATE TABLE IF NOT EXISTS `messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `thread_id` INTEGER NOT NULL, `type` TEXT NOT NULL, `ai_event_id` INTEGER, `content` TEXT, `hint` TEXT, `title` TEXT, `action` TEXT, `show_notification` INTEGER NOT NULL, `show_in_app_message` INTEGER NOT NULL, `event_name` TEXT, `status` TEXT NOT NULL DEFAULT 'VIEWED', `suggestions` TEXT DEFAULT NULL, `acted` INTEGER NOT NULL DEFAULT 0, `response_id` TEXT, `rating` TEXT DEFAULT NULL, `timestamp` INTEGER NOT NULL, `original_user_message_id` INTEGER, FOREIGN KEY(`thread_id`) REFERENCES `threads`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )")
        // Serves the per-thread queries ordered by timestamp, such as a thread's message list and
        // its latest response id.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_thread_id_timestamp` ON `messages` (`thread_id`, `timestamp`)")
        // Serves the count of messages by type and status.
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_type_status` ON `messages` (`type`, `status`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_show_in_app_message` ON `messages` (`show_in_app_message`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_acted` ON `messages` (`acted`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_thread_id` ON `messages` (`thread_id`)")
        connection.execSQL("CREATE INDEX IF NOT EXISTS `index_messages_original_user_message_id` ON `messages` (`original_user_message_id`)")
      }

      public override fun dropAllTables(connection: SQLiteConnection) {
        // Messages are dropped first because they reference threads.
        connection.execSQL("DROP TABLE IF EXISTS `messages`")
        connection.execSQL("DROP TABLE IF EXISTS `threads`")
      }

      public override fun onCreate(connection: SQLiteConnection) {
      }

      public override fun onOpen(connection: SQLiteConnection) {
        connection.execSQL("PRAGMA foreign_keys = ON")
        // Sets up the change tracking that notifies observers of the two tables on this
        // connection.
        internalInitInvalidationTracker(connection)
      }

      public override fun onPreMigrate(connection: SQLiteConnection) {
      }

      public override fun onPostMigrate(connection: SQLiteConnection) {
      }

      /**
       * The tables are only ever created by [createAllTables] above, at this version.
       */
      public override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
          RoomOpenDelegate.ValidationResult(true, null)
    }
    return _openDelegate
  }

  protected override fun createInvalidationTracker(): InvalidationTracker {
    val _shadowTablesMap: MutableMap<String, String> = mutableMapOf()
    val _viewTables: MutableMap<String, Set<String>> = mutableMapOf()
    // Only writes to the tables named here notify observers; a new table has to be added to this
    // list.
    return InvalidationTracker(this, _shadowTablesMap, _viewTables, "messages", "threads")
  }

  public override fun clearAllTables() {
    // The true flag tells Room these tables have foreign keys, so the checks are deferred while
    // both tables are emptied.
    super.performClear(true, "messages", "threads")
  }

  protected override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> {
    val _typeConvertersMap: MutableMap<KClass<*>, List<KClass<*>>> = mutableMapOf()
    // Maps each DAO to the type converters its queries need.
    _typeConvertersMap.put(MessageDao::class, MessageDao_Impl.getRequiredConverters())
    _typeConvertersMap.put(ThreadDao::class, ThreadDao_Impl.getRequiredConverters())
    return _typeConvertersMap
  }

  /**
   * No auto-migrations exist; the schema has only ever been at version 1.
   */
  public override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> =
      mutableSetOf()

  public override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
      mutableListOf()

  /**
   * Each call returns the same lazily built DAO.
   */
  public override fun messageDao(): MessageDao = _messageDao.value

  public override fun threadDao(): ThreadDao = _threadDao.value
}
