/*
 * SQLite helper for the app database, with a pager message table and a news message table, plus
 * Cursor helpers that read a column by name. Repositories call get on every use; get keeps one
 * helper and swaps it when the application context changes.
 */
package nl.nl112.android.services_kt.repositories

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

class AppDatabase private constructor(val context: Context) : SQLiteOpenHelper(context, "nl112.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        // Runs only when the database file is created. is_read defaults to 0, so new rows start
        // unread.
        db.execSQL("CREATE TABLE pager_messages (id INTEGER PRIMARY KEY, pme_id INTEGER, message TEXT, " +
                "stripped_message TEXT, dienst TEXT, prio TEXT, region TEXT, straat TEXT, zip TEXT, latitude REAL, " +
                "longitude REAL, cap_codes TEXT, timestamp INTEGER, is_read INTEGER NOT NULL DEFAULT 0)")
        db.execSQL("CREATE TABLE news_messages (id INTEGER PRIMARY KEY, title TEXT, body TEXT, url TEXT, city TEXT, " +
                "address_text TEXT, bron TEXT, image_list TEXT, must_embed INTEGER NOT NULL DEFAULT 0, latitude REAL, " +
                "longitude REAL, is_read INTEGER NOT NULL DEFAULT 0)")
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    internal fun setRead(table: String, id: Long, isRead: Boolean) {
        val values = ContentValues().apply { put("is_read", if (isRead) 1 else 0) }
        writableDatabase.update(table, values, "id = ?", arrayOf(id.toString()))
    }

    companion object {
        private var instance: AppDatabase? = null

        /** One helper per application context; a new one (a new test's application) replaces the old. */
        @JvmStatic
        @Synchronized
        fun get(context: Context): AppDatabase {
            val appContext = context.applicationContext ?: context
            // Contexts are compared by identity. The same context returns the cached helper; a
            // different one closes the old helper before a new one is built.
            instance?.let { if (it.context === appContext) return it else it.close() }
            return AppDatabase(appContext).also { instance = it }
        }
    }
}

/**
 * getColumnIndexOrThrow throws IllegalArgumentException for an unknown column name.
 */
internal fun Cursor.str(column: String): String? = getString(getColumnIndexOrThrow(column))

/**
 * Checks isNull first because getDouble can't return null; a NULL coordinate becomes Kotlin null.
 */
internal fun Cursor.dbl(column: String): Double? = getColumnIndexOrThrow(column).let { if (isNull(it)) null else getDouble(it) }

internal fun Cursor.lng(column: String): Long = getLong(getColumnIndexOrThrow(column))
