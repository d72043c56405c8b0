/*
 * Declares the Room database that holds the server_configs table, and gives out one shared
 * instance per process through a lazy build with a double check under a lock.
 */
package com.cyteria.elefin.database

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(
    entities = [ServerConfigEntity::class],
    version = 1,
    exportSchema = false
)
@TypeConverters(Converters::class)
abstract class ElefinDatabase : RoomDatabase() {

    abstract fun serverConfigDao(): ServerConfigDao

    companion object {
        /**
         * Volatile makes a write from one thread visible to the first read in other threads, which
         * happens without the lock.
         */
        @Volatile
        private var INSTANCE: ElefinDatabase? = null
        
        fun getDatabase(context: Context): ElefinDatabase {
            return INSTANCE ?: synchronized(this) {
                INSTANCE?.let { return it }  // another thread built it while this one waited for the lock
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    ElefinDatabase::class.java,
                    "elefin_database"
                )
                .fallbackToDestructiveMigration()
                .build()
                INSTANCE = instance
                instance
            }
        }
    }
}
