/*
 * Keeps offline targets as JSON rows in target_offline_table, keyed by _id and limited to the
 * logged-in user's id on every read, count and delete. Saving gives an entity without an id a
 * local negative one, and isOffline recognises such ids. The query methods parse the JSON back
 * into GoatBriefListDTO, and queryLocalTargets wraps those for display.
 */
package app.offline

import android.content.ContentValues
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.StockLog
import com.lk.produce.AppConstants
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.worknew.entity.GoatBriefListDTO
import com.lk.produce.function.worknew.entity.ProjectEntity

object TargetOfflineStore {

    val TAG = "TargetDbHelper"

    fun deleteTarget(projectId: Int): Boolean {
        val db = LocalDatabase.getInstance(BaseApp.instance)
        // True only if a row with this id belonging to the current user was removed.
        return db.delete("target_offline_table",
                "userID=? and _id=?", arrayOf(LoginHelper.userId?.toString(), "$projectId")
        ).also {
            StockLog.logInfo(TAG, "deleteLocalTarget: 删除目标 id -> $projectId 删除数量 -> $it")
        } > 0
    }

    /**
     * Counts only the current user's rows, as the other queries here do.
     */
    fun hasOfflineTargets() = LocalDatabase.getInstance(BaseApp.instance)
        .count("target_offline_table", "userID=?", arrayOf(LoginHelper.userId?.toString())) > 0

    fun isOffline(id: Int?): Boolean {
        // Local ids come from the target counter below -300000, so e.g. -300001 is offline and 42
        // is not; a missing id also counts as offline.
        StockLog.logInfo(TAG, "isOffline: id -> $id   ${id == null || id <= -300000}")
        return id == null || id <= -300000
    }

    /**
     *从本地查询出来的实体
     */
    fun queryLocalTargets(): List<ProjectEntity> {
        // Each DTO becomes its own expanded ProjectEntity holding only that DTO, and all are
        // flagged offline.
        return queryAllLocal().run {
            ArrayList<ProjectEntity>().also { list ->
                forEach {
                    ProjectEntity().apply {
                        isExpanded = true
                        projectName = it.okrProject?.projectName
                        objFirstList = arrayListOf(it)
                    }.run(list::add)
                }
            }.onEach { it.offline = true }
        }.also {
            StockLog.logInfo(TAG, "queryLocalTargets: ${JsonUtils.toJson(it)}")
        }
    }

    fun queryAllLocal(): List<GoatBriefListDTO> {
        val goatBriefLists = arrayListOf<GoatBriefListDTO>()

        val db = LocalDatabase.getInstance(BaseApp.instance)
        val where = arrayOf(LoginHelper.userId?.toString())
        db.query(
                "target_offline_table",
                null, "userID=?", where
        ).apply {
            while (moveToNext()) {
                // A null data column becomes an empty string, and the !! throws if parsing gives
                // null. Inserting at index 0 returns rows in reverse cursor order.
                val json = getString(getColumnIndex("data")) ?: ""
                (JsonUtils.fromJson(json, GoatBriefListDTO::class.java))!!.run {
                    goatBriefLists.add(0, this)
                }
            }
        }.close()

        return goatBriefLists
    }

    fun queryTargetById(projectId: Int): GoatBriefListDTO? {
        val goatBriefLists = arrayListOf<GoatBriefListDTO>()

        LocalDatabase.getInstance(BaseApp.instance).query(
                "target_offline_table",
                null, "userID=? and _id=?",
                arrayOf(LoginHelper.userId?.toString(), "$projectId")
        ).apply {
            // Only the first matching row is read; _id is the primary key, so there is at most
            // one.
            if (moveToNext()) {
                JsonUtils.fromJson(
                        getString(getColumnIndex("data")) ?: "",
                        GoatBriefListDTO::class.java
                )!!.run {
                    goatBriefLists.add(0, this)
                }
            }
        }.close()

        // Null when the current user has no row with this id.
        return goatBriefLists.getOrNull(0).also {
            StockLog.logInfo(TAG, "queryTargetFromLocal: ${JsonUtils.toJson(it)}")
        }
    }

    fun saveTarget(entity: GoatBriefListDTO) = entity.run {
        // A null id is filled first, so both _id and the serialized data carry it; the -300000
        // argument selects the target counter, e.g. a stored -300000 yields -300001.
        ContentValues().apply {
            //设置ID,设置保存目标的ID(负数)
            if (id == null) id = UniqueIdGenerator.nextUniqueId(-300000)

            put("_id", id)

            //设置 USER_ID
            put("userID", LoginHelper.userId?.toString())

            // 1 marks an id in the local range, 0 any other id.
            put("work_status", if (isOffline(id)) 1 else 0)

            //设置项目 DATA
            put("data", JsonUtils.toJson(entity))

        }.run {
            // The insert's result, logged as rowId, is what saveTarget returns.
            LocalDatabase.getInstance(BaseApp.instance).insert(
                    "target_offline_table",
                    this, true
            ).also {
                StockLog.logInfo(AppConstants.TAG, "数据保存到 target_offline_table表 中 userID ->${LoginHelper.userId} projectId -> $id rowId -> $it")
            }
        }
    }

    /** The object itself, for callers that reach it through `instance`. */
    @JvmStatic
    val instance: TargetOfflineStore get() = this

    fun getTarget(projectId: Int): GoatBriefListDTO? = queryTargetById(projectId)
}
