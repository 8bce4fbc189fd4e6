package app.offline

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase

/**
 * The offline store (drafts, offline targets, temp-to-real id pairs) in one database opened
 * through [OfflineDbHelper]. Values always go in as selection arguments.
 */
class LocalDatabase private constructor(context: Context) {

    private val helper = OfflineDbHelper(context.applicationContext)

    private val db: SQLiteDatabase
        get() = helper.writableDatabase

    fun query(table: String, columns: Array<String>?, selection: String?, selectionArgs: Array<String?>?): Cursor =
        db.query(table, columns, selection, selectionArgs, null, null, null)

    /** Rows of [table] matching [selection]. */
    fun count(table: String, selection: String?, selectionArgs: Array<String?>?): Long =
        query(table, null, selection, selectionArgs).use { it.count.toLong() }

    /** Rows the query [sql] returns. */
    fun rawCount(sql: String): Int = db.rawQuery(sql, null).use { it.count }

    fun queryCount(sql: String): Int = rawCount(sql)

    /** The new row id, or -1 on failure; with [replace] a row with the same key is replaced. */
    fun insert(table: String, values: ContentValues, replace: Boolean): Long =
        if (replace) {
            db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE)
        } else {
            db.insert(table, null, values)
        }

    /** The number of rows deleted. */
    fun delete(table: String, whereClause: String?, whereArgs: Array<String?>?): Int =
        db.delete(table, whereClause, whereArgs)

    companion object {
        @Volatile
        private var instance: LocalDatabase? = null

        @JvmStatic
        fun getInstance(context: Context): LocalDatabase =
            instance ?: synchronized(this) {
                instance ?: LocalDatabase(context).also { instance = it }
            }
    }
}
