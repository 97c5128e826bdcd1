/*
 * Stores and loads chat threads through Room's SQLite driver API, and each public method prepares,
 * binds, steps and closes its own statement. Writes run through performSuspending on a writable
 * connection inside a transaction, while single-row lookups share firstThread on a read-only
 * connection. List queries are wrapped by threadsLiveData or threadsWithUnreadStatusLiveData into
 * LiveData that Room's invalidation tracker reruns when a watched table changes. Every row read
 * goes through threadColumns and then readThread, so the five thread columns are found by name and
 * mapped in one fixed order. Dates are bound and read only through bindDate and readDate, which
 * call DateConverter.
 */
package com.qualadex.android.assistant.database.dao

import androidx.lifecycle.LiveData
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.qualadex.android.assistant.database.converter.DateConverter
import com.qualadex.android.assistant.database.converter.MessageStatusConverter
import com.qualadex.android.assistant.database.converter.MessageTypeConverter
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import com.qualadex.android.assistant.database.model.ThreadData
import com.qualadex.android.assistant.database.model.ThreadWithUnreadStatus
import java.util.Date
import kotlin.reflect.KClass

/**
 * Room data access for the `threads` table, kept by hand in the style of [MessageDao_Impl]. Every
 * query prepares its own statement and closes it in a `finally` block.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName", "ClassName")
public class ThreadDao_Impl(
  __db: RoomDatabase
) : ThreadDao {
  /**
   * The database that every query and the invalidation tracker run against; it is set once in
   * init.
   */
  private val __db: RoomDatabase

  /**
   * Built once in init and reused by each insertThread call; it holds the INSERT OR REPLACE text
   * and the order in which values are bound.
   */
  private val __insertAdapterOfThreadData: EntityInsertAdapter<ThreadData>

  /**
   * Both converters turn enum values into the text that the messages table is compared with in the
   * unread and cleanup queries.
   */
  private val __messageTypeConverter: MessageTypeConverter = MessageTypeConverter()

  private val __messageStatusConverter: MessageStatusConverter = MessageStatusConverter()

  init {
    this.__db = __db
    this.__insertAdapterOfThreadData = object : EntityInsertAdapter<ThreadData>() {
      // An id of 0 becomes NULL, so SQLite assigns a new id.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `threads` (`id`,`name`,`scope`,`lastUpdated`,`created_at`) VALUES (nullif(?, 0),?,?,?,?)"

      // Binds the five columns in the order createQuery lists them; the id goes in as a plain
      // long, so nullif can test it for 0.
      protected override fun bind(statement: SQLiteStatement, entity: ThreadData) {
        statement.bindLong(1, entity.id)
        statement.bindText(2, entity.name)
        statement.bindText(3, entity.scope)
        bindDate(statement, 4, entity.timestamp)
        bindDate(statement, 5, entity.created_at)
      }
    }
  }

  /**
   * Returns the row id the insert produced, so the caller learns the id SQLite gave a new thread.
   */
  public override suspend fun insertThread(thread: ThreadData): Long = performSuspending(__db, false,
      true) { _connection ->
    val _result: Long = __insertAdapterOfThreadData.insertAndReturnId(_connection, thread)
    _result
  }

  /**
   * Both sorted lists watch only the threads table and differ only in the direction of ORDER BY
   * lastUpdated.
   */
  public override fun getAllThreadsSortedByNewest(): LiveData<List<ThreadData>> =
      threadsLiveData("SELECT * FROM threads ORDER BY lastUpdated DESC")

  public override fun getAllThreadsSortedByOldest(): LiveData<List<ThreadData>> =
      threadsLiveData("SELECT * FROM threads ORDER BY lastUpdated ASC")

  /**
   * For each thread row, hasUnreadMessages is 1 when at least one of its messages matches both the
   * type and the status, and 0 otherwise; a thread with no messages gets 0.
   */
  public override fun getAllThreadsWithUnreadStatusSortedByNewest(type: MessageType,
      status: MessageStatus): LiveData<List<ThreadWithUnreadStatus>> = threadsWithUnreadStatusLiveData("""
        SELECT t.*, EXISTS(
            SELECT 1 FROM messages m WHERE m.thread_id = t.id AND m.type = ? AND m.status = ?
        ) as hasUnreadMessages
        FROM threads t
        ORDER BY t.lastUpdated DESC
    """, type, status)

  public override fun getAllThreadsWithUnreadStatusSortedByOldest(type: MessageType,
      status: MessageStatus): LiveData<List<ThreadWithUnreadStatus>> = threadsWithUnreadStatusLiveData("""
        SELECT t.*, EXISTS(
            SELECT 1 FROM messages m WHERE m.thread_id = t.id AND m.type = ? AND m.status = ?
        ) as hasUnreadMessages
        FROM threads t
        ORDER BY t.lastUpdated ASC
    """, type, status)

  /**
   * Writes a new lastUpdated for one id; an id with no row changes nothing and raises no error.
   */
  public override suspend fun updateThreadTimestamp(threadId: Long, lastUpdated: Date) {
    val _sql: String = "UPDATE threads SET lastUpdated = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        bindDate(_stmt, 1, lastUpdated)
        _stmt.bindLong(2, threadId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Sets name and lastUpdated in one statement, so either both change or neither does.
   */
  public override suspend fun updateThreadNameAndTimestamp(threadId: Long, name: String,
      lastUpdated: Date) {
    val _sql: String = "UPDATE threads SET name = ?, lastUpdated = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindText(1, name)
        bindDate(_stmt, 2, lastUpdated)
        _stmt.bindLong(3, threadId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * The thread's messages go with it (ON DELETE CASCADE).
   */
  public override suspend fun deleteThread(threadId: Long) {
    val _sql: String = "DELETE FROM threads WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, threadId)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  public override suspend fun getThreadById(threadId: Long): ThreadData? =
      firstThread("SELECT * FROM threads WHERE id = ?") { it.bindLong(1, threadId) }

  /**
   * The IN list gets one placeholder per message type, as Room expands collection parameters.
   */
  public override suspend fun deleteEmptyThreadsExcept(currentThreadId: Long,
      messageTypes: List<MessageType>) {
    val _stringBuilder: StringBuilder = StringBuilder()
    _stringBuilder.append("DELETE FROM threads WHERE id != ? AND id NOT IN (SELECT DISTINCT thread_id FROM messages WHERE type IN (")
    // Adds one ? per type, separated by commas. For [USER, ERROR] the text ends in type IN (?,?)),
    // with currentThreadId bound at 1 and the two types at 2 and 3. An empty list leaves IN (),
    // which SQLite treats as matching nothing, so the subquery is empty and every thread except
    // the current one is deleted.
    appendPlaceholders(_stringBuilder, messageTypes.size)
    _stringBuilder.append("))")
    val _sql: String = _stringBuilder.toString()
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        _stmt.bindLong(1, currentThreadId)
        var _argIndex: Int = 2
        for (_item: MessageType in messageTypes) {
          _stmt.bindText(_argIndex, __messageTypeConverter.fromType(_item))
          _argIndex++
        }
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the most recently updated thread with this scope, or null when the scope has none.
   */
  public override suspend fun getLatestThreadForScope(scope: String): ThreadData? =
      firstThread("SELECT * FROM threads WHERE scope = ? ORDER BY lastUpdated DESC LIMIT 1") {
        it.bindText(1, scope)
      }

  /**
   * Runs a single-row query on a read-only connection without a transaction. bind fills the
   * parameters before the columns are looked up, and only the first row, if there is one, is read.
   */
  private suspend fun firstThread(_sql: String, bind: (SQLiteStatement) -> Unit): ThreadData? =
      performSuspending(__db, true, false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      bind(_stmt)
      val _columns: IntArray = threadColumns(_stmt)
      if (_stmt.step()) readThread(_stmt, _columns) else null
    } finally {
      _stmt.close()
    }
  }

  /**
   * Watches only threads and reads without a transaction; each rerun rebuilds the whole list,
   * which is empty when the table is.
   */
  private fun threadsLiveData(_sql: String): LiveData<List<ThreadData>> =
      __db.invalidationTracker.createLiveData(arrayOf("threads"), false) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      val _columns: IntArray = threadColumns(_stmt)
      val _result: MutableList<ThreadData> = mutableListOf()
      while (_stmt.step()) {
        _result.add(readThread(_stmt, _columns))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Rerun on changes to either table, since the unread flag comes from `messages`.
   */
  private fun threadsWithUnreadStatusLiveData(_sql: String, type: MessageType,
      status: MessageStatus): LiveData<List<ThreadWithUnreadStatus>> =
      __db.invalidationTracker.createLiveData(arrayOf("messages", "threads"), true) { _connection ->
    val _stmt: SQLiteStatement = _connection.prepare(_sql)
    try {
      // The bind order follows the SQL: the type fills the first ? and the status fills the
      // second, both inside EXISTS.
      _stmt.bindText(1, __messageTypeConverter.fromType(type))
      _stmt.bindText(2, __messageStatusConverter.fromStatus(status))
      val _columns: IntArray = threadColumns(_stmt)
      val _columnIndexOfHasUnreadMessages: Int = getColumnIndexOrThrow(_stmt, "hasUnreadMessages")
      val _result: MutableList<ThreadWithUnreadStatus> = mutableListOf()
      while (_stmt.step()) {
        // EXISTS yields 0 or 1, so any non-zero value means the thread has a matching message.
        val _tmpHasUnreadMessages: Boolean = _stmt.getLong(_columnIndexOfHasUnreadMessages).toInt() != 0
        _result.add(ThreadWithUnreadStatus(readThread(_stmt, _columns), _tmpHasUnreadMessages))
      }
      _result
    } finally {
      _stmt.close()
    }
  }

  /**
   * Looks each column up by name once per query, before any step, and throws if a column is
   * missing instead of reading a wrong index. The unread query selects t.*, so the same names
   * resolve there too.
   */
  private fun threadColumns(_stmt: SQLiteStatement): IntArray = intArrayOf(
      getColumnIndexOrThrow(_stmt, "id"),
      getColumnIndexOrThrow(_stmt, "name"),
      getColumnIndexOrThrow(_stmt, "scope"),
      getColumnIndexOrThrow(_stmt, "lastUpdated"),
      getColumnIndexOrThrow(_stmt, "created_at"))

  /**
   * The columns come in the order of [threadColumns], which is the constructor's order.
   */
  private fun readThread(_stmt: SQLiteStatement, _columns: IntArray): ThreadData = ThreadData(
      _stmt.getLong(_columns[0]),
      _stmt.getText(_columns[1]),
      _stmt.getText(_columns[2]),
      readDate(_stmt, _columns[3]),
      readDate(_stmt, _columns[4]))

  /**
   * A null from DateConverter is bound as SQL NULL rather than as a number.
   */
  private fun bindDate(_stmt: SQLiteStatement, _index: Int, _date: Date) {
    val _tmp: Long? = DateConverter.toTimestamp(_date)
    if (_tmp == null) {
      _stmt.bindNull(_index)
    } else {
      _stmt.bindLong(_index, _tmp)
    }
  }

  private fun readDate(_stmt: SQLiteStatement, _column: Int): Date {
    val _tmp: Long? = if (_stmt.isNull(_column)) null else _stmt.getLong(_column)
    // Throws when the column is NULL or when DateConverter maps the value to null, because
    // ThreadData needs non-null dates.
    return DateConverter.toDate(_tmp) ?: error("Expected NON-NULL 'java.util.Date', but it was NULL.")
  }

  public companion object {
    /**
     * Returns an empty list; the two enum converters are built as fields, and DateConverter is
     * called directly.
     */
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
