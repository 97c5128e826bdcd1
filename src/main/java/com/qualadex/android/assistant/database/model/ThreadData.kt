package com.qualadex.android.assistant.database.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

/**
 * A chat thread. Its id stays 0 until inserted, so an insert with REPLACE always makes a new row.
 */
@Entity(tableName = "threads")
data class ThreadData(
    @PrimaryKey(autoGenerate = true) var id: Long = 0L,
    val name: String,
    @ColumnInfo(name = "scope") val scope: String,
    @ColumnInfo(name = "lastUpdated") val timestamp: Date,
    val created_at: Date
)
