/*
 * Builds the local SQLite schema for offline work; first creation and upgrades share one stepwise
 * path, where each step creates the tables that schema version added.
 */
package app.offline

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.lk.produce.AppConstants

class OfflineDbHelper(context: Context) : SQLiteOpenHelper(context, AppConstants.DB_NAME, null, AppConstants.DB_VERSION) {

    override fun onCreate(db: SQLiteDatabase) {
        // Passing 0 as the old version runs every step up to DB_VERSION.
        onUpgrade(db, 0, AppConstants.DB_VERSION)
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        // Steps start at 1 whatever oldVersion is, so all steps replay on every upgrade; IF NOT
        // EXISTS makes tables already present no-ops, e.g. going from 1 to 2 reruns step 1
        // unchanged, then adds target_offline_table.
        for (i in 1..newVersion) {
            when (i) {
                1 -> {
                    db.execSQL("CREATE TABLE IF NOT EXISTS work_plan_offline_submit( _id INTEGER not null PRIMARY KEY, userID VARCHAR, work_type INTEGER, work_status INTEGER, data VARCHAR )")
                    db.execSQL("CREATE TABLE IF NOT EXISTS work_plan_offline_save( _id INTEGER not null PRIMARY KEY, userID VARCHAR, work_type INTEGER, work_status INTEGER, data VARCHAR )")
                    db.execSQL("CREATE TABLE IF NOT EXISTS work_offline_project_ids( project_temp_id INTEGER primary key, userID VARCHAR, project_real_id INTEGER, project_real_key VARCHAR )")
                }

                2 -> {
                    db.execSQL("CREATE TABLE IF NOT EXISTS target_offline_table( _id INTEGER not null PRIMARY KEY, userID VARCHAR, work_status INTEGER, data VARCHAR )")
                }
            }
        }
    }

}
