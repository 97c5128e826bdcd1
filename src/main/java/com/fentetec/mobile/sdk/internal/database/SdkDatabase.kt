/*
 * Room database over the event, device and session tables; Room generates this class and its DAO
 * accessors.
 */
package com.fentetec.mobile.sdk.internal.database

import androidx.room.Database
import androidx.room.RoomDatabase
import com.fentetec.mobile.sdk.internal.g.DeviceDao
import com.fentetec.mobile.sdk.internal.g.EventDao
import com.fentetec.mobile.sdk.internal.g.SessionDao
import com.fentetec.mobile.sdk.internal.h.DeviceEntity
import com.fentetec.mobile.sdk.internal.h.EventEntity
import com.fentetec.mobile.sdk.internal.h.SessionEntity

/**
 * Room checks each stored database against this version, so editing an entity without raising it
 * makes opening an existing database fail.
 */
@Database(
    entities = [EventEntity::class, DeviceEntity::class, SessionEntity::class],
    version = 1,
)
abstract class SdkDatabase : RoomDatabase() {

    abstract fun eventDao(): EventDao
    abstract fun deviceDao(): DeviceDao
    abstract fun sessionDao(): SessionDao
}
