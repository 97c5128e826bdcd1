/*
 * Reads and writes rows of the `messages` table through Room, turning each row into a MessageData
 * and back. Writes (insert, delete and the single-column UPDATE methods) run through
 * performSuspending in a read-write transaction. One-shot reads run read-only without a
 * transaction. The three LiveData queries register with the database's invalidation tracker, so
 * they rerun whenever `messages` changes. Every full-row read follows one pattern: resolve all
 * eighteen column indexes by name, step the statement, read each column with a null check where it
 * can be NULL, pass enum, list and date values through the converters, and build MessageData by
 * position.
 */
package com.qualadex.android.assistant.database.dao

import androidx.lifecycle.LiveData
import androidx.room.EntityDeleteOrUpdateAdapter
import androidx.room.EntityInsertAdapter
import androidx.room.RoomDatabase
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.performSuspending
import androidx.sqlite.SQLiteStatement
import com.qualadex.android.assistant.database.converter.DateConverter
import com.qualadex.android.assistant.database.converter.MessageRatingConverter
import com.qualadex.android.assistant.database.converter.MessageStatusConverter
import com.qualadex.android.assistant.database.converter.MessageTypeConverter
import com.qualadex.android.assistant.database.converter.SuggestionsConverter
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.MessageRating
import com.qualadex.android.assistant.database.model.MessageStatus
import com.qualadex.android.assistant.database.model.MessageType
import java.util.Date
import kotlin.reflect.KClass

/**
 * Implements MessageDao against the single RoomDatabase given at construction. The class holds
 * only that database handle, two statement adapters and three converter instances, all declared
 * val and never reassigned, so every piece of changing state lives in the database itself.
 */
@Suppress("UNCHECKED_CAST", "LocalVariableName")
public class MessageDao_Impl(
  __db: RoomDatabase
) : MessageDao {
  /**
   * Every method reaches SQLite through this handle, either via performSuspending or via its
   * invalidationTracker; the init block assigns it from the constructor parameter of the same
   * name.
   */
  private val __db: RoomDatabase

  /**
   * Supplies the INSERT OR REPLACE statement and its binding for insert; it is created once in
   * init, so its SQL and parameter order stay fixed for the life of the DAO.
   */
  private val __insertAdapterOfMessageData: EntityInsertAdapter<MessageData>

  /**
   * Binds only the primary key, so delete removes a row by id no matter what the other fields of
   * the MessageData passed in contain.
   */
  private val __deleteAdapterOfMessageData: EntityDeleteOrUpdateAdapter<MessageData>

  /**
   * The three converter instances are shared by the insert adapter's bind and by every read path,
   * so one object turns MessageType, MessageStatus and MessageRating into stored text and back;
   * SuggestionsConverter and DateConverter are instead called through their type names.
   */
  private val __messageTypeConverter: MessageTypeConverter = MessageTypeConverter()

  /**
   * Its fromStatus output is the text that the literal 'PENDING' in getLastPendingMessageForThread
   * is compared against, so a pending message is found only if the two match exactly.
   */
  private val __messageStatusConverter: MessageStatusConverter = MessageStatusConverter()

  /**
   * Whatever fromRating returns is checked for null and bound as NULL in that case, and toRating
   * receives null whenever the rating column is NULL.
   */
  private val __messageRatingConverter: MessageRatingConverter = MessageRatingConverter()

  /**
   * The database is assigned first and the adapters are built after it; the adapters read the
   * converter fields only when bind runs, which happens after construction, so those fields are
   * already set by then.
   */
  init {
    this.__db = __db
    this.__insertAdapterOfMessageData = object : EntityInsertAdapter<MessageData>() {
      // The column list fixes the parameter positions 1 to 18 that bind fills. nullif(?, 0) turns
      // an id of 0 into NULL, which for an INTEGER PRIMARY KEY lets SQLite pick a fresh rowid:
      // after rows 1 to 41 exist, the new row normally gets 42. Any other id is inserted as given.
      // OR REPLACE first deletes a row that conflicts on a unique constraint, so inserting id 7
      // overwrites the existing row 7.
      protected override fun createQuery(): String = "INSERT OR REPLACE INTO `messages` (`id`,`thread_id`,`type`,`ai_event_id`,`content`,`hint`,`title`,`action`,`show_notification`,`show_in_app_message`,`event_name`,`status`,`suggestions`,`acted`,`response_id`,`rating`,`timestamp`,`original_user_message_id`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

      // Each bind index matches the position of the same column in the column list above, so
      // adding or reordering a column means changing both together; every nullable field gets an
      // explicit bindNull in its null branch.
      protected override fun bind(statement: SQLiteStatement, entity: MessageData) {
        statement.bindLong(1, entity.id)
        statement.bindLong(2, entity.thread_id)
        // Type, and status at index 12, are bound with bindText and no null branch; the text
        // written here is what the read paths hand to toType, and what the literal 'Error' in
        // getLastErrorMessageForThread is compared with.
        statement.bindText(3, __messageTypeConverter.fromType(entity.type))
        // The Int is widened to Long for bindLong and narrowed back with toInt on every read, so a
        // value written here comes back unchanged.
        val _tmpAi_event_id: Int? = entity.ai_event_id
        if (_tmpAi_event_id == null) {
          statement.bindNull(4)
        } else {
          statement.bindLong(4, _tmpAi_event_id.toLong())
        }
        val _tmpContent: String? = entity.content
        if (_tmpContent == null) {
          statement.bindNull(5)
        } else {
          statement.bindText(5, _tmpContent)
        }
        val _tmpHint: String? = entity.hint
        if (_tmpHint == null) {
          statement.bindNull(6)
        } else {
          statement.bindText(6, _tmpHint)
        }
        val _tmpTitle: String? = entity.title
        if (_tmpTitle == null) {
          statement.bindNull(7)
        } else {
          statement.bindText(7, _tmpTitle)
        }
        val _tmpAction: String? = entity.action
        if (_tmpAction == null) {
          statement.bindNull(8)
        } else {
          statement.bindText(8, _tmpAction)
        }
        // SQLite has no boolean type, so true is stored as 1 and false as 0; queries in this class
        // filter on these exact numbers, such as show_in_app_message = 1 and `acted` = 0.
        val _tmp: Int = if (entity.show_notification) 1 else 0
        statement.bindLong(9, _tmp.toLong())
        val _tmp_1: Int = if (entity.show_in_app_message) 1 else 0
        statement.bindLong(10, _tmp_1.toLong())
        val _tmpEvent_name: String? = entity.event_name
        if (_tmpEvent_name == null) {
          statement.bindNull(11)
        } else {
          statement.bindText(11, _tmpEvent_name)
        }
        statement.bindText(12, __messageStatusConverter.fromStatus(entity.status))
        // SuggestionsConverter turns the list into one text value; whenever it returns null, the
        // column becomes NULL rather than an empty string.
        val _tmp_2: String? = SuggestionsConverter.fromSuggestionsList(entity.suggestions)
        if (_tmp_2 == null) {
          statement.bindNull(13)
        } else {
          statement.bindText(13, _tmp_2)
        }
        val _tmp_3: Int = if (entity.acted) 1 else 0
        statement.bindLong(14, _tmp_3.toLong())
        val _tmpResponse_id: String? = entity.response_id
        if (_tmpResponse_id == null) {
          statement.bindNull(15)
        } else {
          statement.bindText(15, _tmpResponse_id)
        }
        val _tmpRating: String? = __messageRatingConverter.fromRating(entity.rating)
        if (_tmpRating == null) {
          statement.bindNull(16)
        } else {
          statement.bindText(16, _tmpRating)
        }
        // A null from DateConverter is stored as NULL here, while each full-row read below throws
        // IllegalStateException when DateConverter.toDate yields null, so the timestamp must
        // convert to a Date for the row to load again.
        val _tmpTime: Long? = DateConverter.toTimestamp(entity.timestamp)
        if (_tmpTime == null) {
          statement.bindNull(17)
        } else {
          statement.bindLong(17, _tmpTime)
        }
        // This is the last of the 18 placeholders; getLastErrorMessageForThread returns only rows
        // where this column is not NULL.
        val _tmpOriginal_user_message_id: Long? = entity.original_user_message_id
        if (_tmpOriginal_user_message_id == null) {
          statement.bindNull(18)
        } else {
          statement.bindLong(18, _tmpOriginal_user_message_id)
        }
      }
    }
    // Uses Room's delete-or-update adapter type for a DELETE keyed on `id`; handle binds one
    // entity and runs the statement.
    this.__deleteAdapterOfMessageData = object : EntityDeleteOrUpdateAdapter<MessageData>() {
      protected override fun createQuery(): String = "DELETE FROM `messages` WHERE `id` = ?"

      // Only the id is bound, so a MessageData still holding id 0 matches no row inserted through
      // this DAO, because nullif never stores 0, and the delete then does nothing.
      protected override fun bind(statement: SQLiteStatement, entity: MessageData) {
        statement.bindLong(1, entity.id)
      }
    }
  }

  /**
   * Runs as a read-write transaction (isReadOnly false, inTransaction true) and returns the row id
   * that SQLite reports for the insert, which is the generated id when data.id was 0.
   */
  public override suspend fun insert(data: MessageData): Long = performSuspending(__db, false, true)
      { _connection ->
    val _result: Long = __insertAdapterOfMessageData.insertAndReturnId(_connection, data)
    _result
  }

  /**
   * Runs in the same kind of write transaction as insert; the affected-row count from handle is
   * dropped, so deleting a message that no longer exists finishes without error.
   */
  public override suspend fun delete(`data`: MessageData) {
    performSuspending(__db, false, true) { _connection ->
      __deleteAdapterOfMessageData.handle(_connection, `data`)
    }
  }

  /**
   * Returns a LiveData that reruns the query each time the invalidation tracker reports a change
   * to `messages`, whether or not the change touched this thread. Each run emits a fresh list in
   * ascending timestamp order, or an empty list when the thread has no rows.
   */
  public override fun getMessagesForThread(threadId: Long): LiveData<List<MessageData>> {
    val _sql: String = "SELECT * FROM messages WHERE thread_id = ? ORDER BY timestamp ASC"
    // The false argument keeps each recomputation outside a transaction; the lambda gets a
    // connection from Room and must be done with its statement before returning, which the finally
    // block below guarantees.
    return __db.invalidationTracker.createLiveData(arrayOf("messages"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Placeholders are 1-based, while the column reads further down use the 0-based indexes
        // that getColumnIndexOrThrow returns.
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadId)
        // Each column is looked up by name once, before any row is stepped, so the per-row reads
        // do not depend on where SELECT * places a column; a column absent from the result throws
        // here, before any row is read.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        // Filled in query order and returned as the emission, so observers receive a new list on
        // each rerun.
        val _result: MutableList<MessageData> = mutableListOf<MessageData>()
        // step() returns true for each row and false once the results run out, so the loop appends
        // rows in the ORDER BY order.
        while (_stmt.step()) {
          val _item: MessageData
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          // Type is read without a null check because insert always writes it with bindText from a
          // non-null MessageType.
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            // The stored 64-bit integer is narrowed to Int; values written through insert started
            // as Int, so they return unchanged.
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          // Any non-zero integer reads as true, so stored values 1 and 2 both give true, and 0
          // gives false.
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          // Like type, status is always written with bindText, both by insert and by
          // updateMessageStatus, so it is read without a null check and passed straight to
          // toStatus.
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          // The converter receives null when the column is NULL, and then returns a null list.
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          // The rating converter is an instance field and receives null directly for a NULL
          // column, so its toRating decides what a missing rating becomes.
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          // A NULL column reaches the converter as null; whenever the converter hands back null,
          // error() throws IllegalStateException, which aborts this run of the query, so one such
          // row keeps the whole list from being built.
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          // Arguments are positional and follow the table's column order. Swapping two arguments
          // of the same type, such as content and hint, would still compile, so any change to
          // MessageData's constructor has to be mirrored here and in the other five copies of this
          // call.
          _item =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
          _result.add(_item)
        }
        // The list is the lambda's value and becomes the LiveData's next emission; the finally
        // block still closes the statement after this expression is evaluated.
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Picks the thread's newest non-null response_id by timestamp. For example, if thread 5 has rows
   * at timestamps 100 with "r1", 200 with NULL and 300 with "r2", the filter drops 200 and DESC
   * LIMIT 1 returns "r2".
   */
  public override suspend fun getLastResponseIdForThread(threadId: Long): String? {
    val _sql: String =
        "SELECT response_id FROM messages WHERE thread_id = ? AND response_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1"
    // Runs read-only and outside a transaction (true, false), as every one-shot read in this class
    // does; a single SELECT already sees one consistent state in SQLite.
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadId)
        val _result: String?
        if (_stmt.step()) {
          // Column 0 is response_id, the only selected column, so no lookup by name is needed.
          val _tmp: String?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            _tmp = _stmt.getText(0)
          }
          _result = _tmp
        } else {
          // Reached when the thread has no message with a non-null response_id, including a thread
          // with no messages at all.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Rewrites only the status column of the row with this id, inside a write transaction; an id
   * matching no row changes nothing and raises no error, and a real change invalidates `messages`,
   * so the LiveData queries recompute.
   */
  public override suspend fun updateMessageStatus(id: Long, status: MessageStatus) {
    val _sql: String = "UPDATE messages SET status = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // Status text comes from the same converter that insert uses, so a status set here matches
        // the 'PENDING' filter exactly when insert would have stored the same text.
        _stmt.bindText(_argIndex, __messageStatusConverter.fromStatus(status))
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        // For an UPDATE, step() runs the statement once and returns false because no row is
        // produced; the value is not used.
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * A null rating goes through fromRating, and a null result sets the column to NULL, which clears
   * any earlier rating on that row.
   */
  public override suspend fun updateMessageRating(id: Long, rating: MessageRating?) {
    val _sql: String = "UPDATE messages SET rating = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        val _tmp: String? = __messageRatingConverter.fromRating(rating)
        if (_tmp == null) {
          _stmt.bindNull(_argIndex)
        } else {
          _stmt.bindText(_argIndex, _tmp)
        }
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Not limited to one thread: returns the oldest message anywhere whose show_in_app_message is 1,
   * or null when none is flagged. Calling clearInAppMessageFlag with the returned id sets that
   * column to 0, so the next call moves on. For example, flagged rows at timestamps 10 and 20 come
   * back as 10, then 20 once 10 is cleared, then null.
   */
  public override suspend fun getNextInAppMessage(): MessageData? {
    val _sql: String =
        "SELECT * FROM messages WHERE show_in_app_message = 1 ORDER BY timestamp ASC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        // Uses the same name-based column lookup as getMessagesForThread; the indexes are resolved
        // even when the query then returns no row.
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          // Built only when step found the single row that LIMIT 1 allows; otherwise the else
          // branch returns null.
          _result =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
        } else {
          // Null means no message is waiting to be shown, not an error.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Clears the flag on one message only; other rows keep theirs, and an unknown id changes
   * nothing. It runs as a write transaction like the other updates.
   */
  public override suspend fun clearInAppMessageFlag(id: Long) {
    val _sql: String = "UPDATE messages SET show_in_app_message = 0 WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts across all threads. type and status are raw strings compared as exact text with what
   * the type and status converters stored, so callers must pass that same text; for example, two
   * stored rows with that pair make the LiveData hold 2. It recomputes on every change to
   * `messages`.
   */
  public override fun getMessageCount(type: String, status: String): LiveData<Int?> {
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE type = ? AND status = ?"
    return __db.invalidationTracker.createLiveData(arrayOf("messages"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindText(_argIndex, type)
        _argIndex = 2
        _stmt.bindText(_argIndex, status)
        val _result: Int?
        if (_stmt.step()) {
          val _tmp: Int?
          if (_stmt.isNull(0)) {
            _tmp = null
          } else {
            // The COUNT(*) value is read from column 0 and narrowed from Long to Int.
            _tmp = _stmt.getLong(0).toInt()
          }
          _result = _tmp
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Removes a row by primary key without loading it first, so unlike delete it needs only the id;
   * zero matching rows is not an error.
   */
  public override suspend fun deleteById(id: Long) {
    val _sql: String = "DELETE FROM messages WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Returns the newest message in the thread whose stored type text is exactly 'Error' and whose
   * original_user_message_id is set; Error rows without that link are skipped. For example, Error
   * rows at 100 (linked to message 12) and 200 (no link) give the row at 100.
   */
  public override suspend fun getLastErrorMessageForThread(threadId: Long): MessageData? {
    val _sql: String =
        "SELECT * FROM messages WHERE thread_id = ? AND type = 'Error' AND original_user_message_id IS NOT NULL ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          // Uses the same positional construction as the other reads; the row comes back whatever
          // its show_in_app_message, acted or status values are, because the query filters only on
          // thread, type and the link column.
          _result =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Stores acted as 1 or 0, the encoding insert uses. Setting it to true removes the message from
   * getLatestActionableMessageLiveData, whose query needs `acted` = 0, and the change to
   * `messages` makes that LiveData recompute.
   */
  public override suspend fun updateActedStatus(id: Long, acted: Boolean) {
    val _sql: String = "UPDATE messages SET acted = ? WHERE id = ?"
    return performSuspending(__db, false, true) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        // For example, acted true binds 1 and false binds 0; the id goes in the second
        // placeholder.
        val _tmp: Int = if (acted) 1 else 0
        _stmt.bindLong(_argIndex, _tmp.toLong())
        _argIndex = 2
        _stmt.bindLong(_argIndex, id)
        _stmt.step()
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Fetches one message by primary key, or null when no row has that id; LIMIT 1 stops the scan
   * after the first match.
   */
  public override suspend fun getMessageById(id: Long): MessageData? {
    val _sql: String = "SELECT * FROM messages WHERE id = ? LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, id)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          // Nothing in this query filters on flags or status, so the row is returned in whatever
          // state it is stored.
          _result =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Finds the thread's newest message whose stored status text is exactly 'PENDING'. For example,
   * pending rows at timestamps 50 and 80 give the one at 80, and a thread with none gives null.
   * Changing that row's status with updateMessageStatus to something stored as other text makes
   * the next call return the row at 50.
   */
  public override suspend fun getLastPendingMessageForThread(threadId: Long): MessageData? {
    val _sql: String =
        "SELECT * FROM messages WHERE thread_id = ? AND status = 'PENDING' ORDER BY timestamp DESC LIMIT 1"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadId)
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          // The status is still converted from text even though the query fixed it, so the
          // returned MessageData carries whatever toStatus makes of 'PENDING'.
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          _result =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
        } else {
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Watches all threads for the highest-id message that has a non-empty action and acted = 0.
   * Ordering is by id, not timestamp. For example, id 3 with action "open" and acted 0, id 4 with
   * an empty action, and id 5 with acted 1 give id 3; if no row qualifies, the LiveData holds
   * null.
   */
  public override fun getLatestActionableMessageLiveData(): LiveData<MessageData?> {
    // action != '' excludes empty strings, and IS NOT NULL excludes NULLs, which != alone would
    // not match; both column names are quoted with backticks in this query.
    val _sql: String =
        "SELECT * FROM messages WHERE `action` IS NOT NULL AND `action` != '' AND `acted` = 0 ORDER BY id DESC LIMIT 1"
    return __db.invalidationTracker.createLiveData(arrayOf("messages"), false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        val _columnIndexOfId: Int = getColumnIndexOrThrow(_stmt, "id")
        val _columnIndexOfThreadId: Int = getColumnIndexOrThrow(_stmt, "thread_id")
        val _columnIndexOfType: Int = getColumnIndexOrThrow(_stmt, "type")
        val _columnIndexOfAiEventId: Int = getColumnIndexOrThrow(_stmt, "ai_event_id")
        val _columnIndexOfContent: Int = getColumnIndexOrThrow(_stmt, "content")
        val _columnIndexOfHint: Int = getColumnIndexOrThrow(_stmt, "hint")
        val _columnIndexOfTitle: Int = getColumnIndexOrThrow(_stmt, "title")
        val _columnIndexOfAction: Int = getColumnIndexOrThrow(_stmt, "action")
        val _columnIndexOfShowNotification: Int = getColumnIndexOrThrow(_stmt, "show_notification")
        val _columnIndexOfShowInAppMessage: Int = getColumnIndexOrThrow(_stmt,
            "show_in_app_message")
        val _columnIndexOfEventName: Int = getColumnIndexOrThrow(_stmt, "event_name")
        val _columnIndexOfStatus: Int = getColumnIndexOrThrow(_stmt, "status")
        val _columnIndexOfSuggestions: Int = getColumnIndexOrThrow(_stmt, "suggestions")
        val _columnIndexOfActed: Int = getColumnIndexOrThrow(_stmt, "acted")
        val _columnIndexOfResponseId: Int = getColumnIndexOrThrow(_stmt, "response_id")
        val _columnIndexOfRating: Int = getColumnIndexOrThrow(_stmt, "rating")
        val _columnIndexOfTimestamp: Int = getColumnIndexOrThrow(_stmt, "timestamp")
        val _columnIndexOfOriginalUserMessageId: Int = getColumnIndexOrThrow(_stmt,
            "original_user_message_id")
        val _result: MessageData?
        if (_stmt.step()) {
          val _tmpId: Long
          _tmpId = _stmt.getLong(_columnIndexOfId)
          val _tmpThread_id: Long
          _tmpThread_id = _stmt.getLong(_columnIndexOfThreadId)
          val _tmpType: MessageType
          val _tmp: String
          _tmp = _stmt.getText(_columnIndexOfType)
          _tmpType = __messageTypeConverter.toType(_tmp)
          val _tmpAi_event_id: Int?
          if (_stmt.isNull(_columnIndexOfAiEventId)) {
            _tmpAi_event_id = null
          } else {
            _tmpAi_event_id = _stmt.getLong(_columnIndexOfAiEventId).toInt()
          }
          val _tmpContent: String?
          if (_stmt.isNull(_columnIndexOfContent)) {
            _tmpContent = null
          } else {
            _tmpContent = _stmt.getText(_columnIndexOfContent)
          }
          val _tmpHint: String?
          if (_stmt.isNull(_columnIndexOfHint)) {
            _tmpHint = null
          } else {
            _tmpHint = _stmt.getText(_columnIndexOfHint)
          }
          val _tmpTitle: String?
          if (_stmt.isNull(_columnIndexOfTitle)) {
            _tmpTitle = null
          } else {
            _tmpTitle = _stmt.getText(_columnIndexOfTitle)
          }
          val _tmpAction: String?
          if (_stmt.isNull(_columnIndexOfAction)) {
            _tmpAction = null
          } else {
            _tmpAction = _stmt.getText(_columnIndexOfAction)
          }
          val _tmpShow_notification: Boolean
          val _tmp_1: Int
          _tmp_1 = _stmt.getLong(_columnIndexOfShowNotification).toInt()
          _tmpShow_notification = _tmp_1 != 0
          val _tmpShow_in_app_message: Boolean
          val _tmp_2: Int
          _tmp_2 = _stmt.getLong(_columnIndexOfShowInAppMessage).toInt()
          _tmpShow_in_app_message = _tmp_2 != 0
          val _tmpEvent_name: String?
          if (_stmt.isNull(_columnIndexOfEventName)) {
            _tmpEvent_name = null
          } else {
            _tmpEvent_name = _stmt.getText(_columnIndexOfEventName)
          }
          val _tmpStatus: MessageStatus
          val _tmp_3: String
          _tmp_3 = _stmt.getText(_columnIndexOfStatus)
          _tmpStatus = __messageStatusConverter.toStatus(_tmp_3)
          val _tmpSuggestions: List<String>?
          val _tmp_4: String?
          if (_stmt.isNull(_columnIndexOfSuggestions)) {
            _tmp_4 = null
          } else {
            _tmp_4 = _stmt.getText(_columnIndexOfSuggestions)
          }
          _tmpSuggestions = SuggestionsConverter.toSuggestionsList(_tmp_4)
          val _tmpActed: Boolean
          val _tmp_5: Int
          _tmp_5 = _stmt.getLong(_columnIndexOfActed).toInt()
          _tmpActed = _tmp_5 != 0
          val _tmpResponse_id: String?
          if (_stmt.isNull(_columnIndexOfResponseId)) {
            _tmpResponse_id = null
          } else {
            _tmpResponse_id = _stmt.getText(_columnIndexOfResponseId)
          }
          val _tmpRating: MessageRating?
          val _tmp_6: String?
          if (_stmt.isNull(_columnIndexOfRating)) {
            _tmp_6 = null
          } else {
            _tmp_6 = _stmt.getText(_columnIndexOfRating)
          }
          _tmpRating = __messageRatingConverter.toRating(_tmp_6)
          val _tmpTimestamp: Date
          val _tmp_7: Long?
          if (_stmt.isNull(_columnIndexOfTimestamp)) {
            _tmp_7 = null
          } else {
            _tmp_7 = _stmt.getLong(_columnIndexOfTimestamp)
          }
          val _tmp_8: Date? = DateConverter.toDate(_tmp_7)
          if (_tmp_8 == null) {
            error("Expected NON-NULL 'java.util.Date', but it was NULL.")
          } else {
            _tmpTimestamp = _tmp_8
          }
          val _tmpOriginal_user_message_id: Long?
          if (_stmt.isNull(_columnIndexOfOriginalUserMessageId)) {
            _tmpOriginal_user_message_id = null
          } else {
            _tmpOriginal_user_message_id = _stmt.getLong(_columnIndexOfOriginalUserMessageId)
          }
          _result =
              MessageData(_tmpId,_tmpThread_id,_tmpType,_tmpAi_event_id,_tmpContent,_tmpHint,_tmpTitle,_tmpAction,_tmpShow_notification,_tmpShow_in_app_message,_tmpEvent_name,_tmpStatus,_tmpSuggestions,_tmpActed,_tmpResponse_id,_tmpRating,_tmpTimestamp,_tmpOriginal_user_message_id)
        } else {
          // Emits null rather than throwing when nothing qualifies, so observers see the item
          // disappear once updateActedStatus marks it acted.
          _result = null
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * Counts every message in one thread, read-only and outside a transaction; COUNT(*) returns a
   * single row, so a thread id with no messages gives 0.
   */
  public override suspend fun getMessageCountForThread(threadId: Long): Int {
    val _sql: String = "SELECT COUNT(*) FROM messages WHERE thread_id = ?"
    return performSuspending(__db, true, false) { _connection ->
      val _stmt: SQLiteStatement = _connection.prepare(_sql)
      try {
        var _argIndex: Int = 1
        _stmt.bindLong(_argIndex, threadId)
        val _result: Int
        if (_stmt.step()) {
          val _tmp: Int
          // The count comes from column 0 and is narrowed from Long to Int.
          _tmp = _stmt.getLong(0).toInt()
          _result = _tmp
        } else {
          _result = 0
        }
        _result
      } finally {
        _stmt.close()
      }
    }
  }

  /**
   * An empty list means Room asks the database builder for no converter instances; this class
   * creates its three converter objects itself and calls SuggestionsConverter and DateConverter
   * through their type names.
   */
  public companion object {
    public fun getRequiredConverters(): List<KClass<*>> = emptyList()
  }
}
