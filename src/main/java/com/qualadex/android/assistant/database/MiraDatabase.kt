/*
 * The Room database holding the assistant's threads and messages at version 1. getDatabase hands
 * out a single instance per process, built on the first call from the application context in the
 * file "mira_database". The date, message type and message status converters apply to every DAO
 * query.
 */
package com.qualadex.android.assistant.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import com.qualadex.android.assistant.database.converter.DateConverter
import com.qualadex.android.assistant.database.converter.MessageStatusConverter
import com.qualadex.android.assistant.database.converter.MessageTypeConverter
import com.qualadex.android.assistant.database.dao.MessageDao
import com.qualadex.android.assistant.database.dao.ThreadDao
import com.qualadex.android.assistant.database.model.MessageData
import com.qualadex.android.assistant.database.model.ThreadData

/**
 * The assistant's own database: its chat threads and their messages (apart from the content
 * database). Its implementation, MiraDatabase_Impl, is kept by hand, as are the DAOs'.
 */
@Database(entities = [MessageData::class, ThreadData::class], version = 1, exportSchema = false)
@TypeConverters(DateConverter::class, MessageTypeConverter::class, MessageStatusConverter::class)
abstract class MiraDatabase : RoomDatabase() {

    abstract fun messageDao(): MessageDao

    abstract fun threadDao(): ThreadDao

    companion object {
        /**
         * Volatile, so a thread that did not build the instance still sees it once it is assigned.
         */
        @Volatile
        private var INSTANCE: MiraDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): MiraDatabase = INSTANCE ?: synchronized(this) {
            // On a version change with no migration path, the tables are dropped and rebuilt,
            // losing all stored threads and messages.
            INSTANCE ?: Room.databaseBuilder(context.applicationContext, MiraDatabase::class.java, "mira_database")
                .fallbackToDestructiveMigration(true)
                .build()
                .also { INSTANCE = it }
        }
    }
}
