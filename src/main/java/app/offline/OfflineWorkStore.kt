/*
 * Keeps goals and daily reports created offline in a local database and turns them back into the
 * objects the work screens use. Rows of "work_plan_offline_submit" hold JSON in the "data" column,
 * with work_type 1 for daily reports and 0 for goals, and the database methods filter every read
 * by the current LoginHelper.userId. A second table maps a goal's temporary id to its real id and
 * key: saveProjectIdMapping writes it, and canSubmitDaily reads it to rewrite a report's linked
 * ids. So a report linked to an offline goal passes only once that goal's mapping has been saved.
 */
package app.offline

import android.content.ContentValues
import android.text.TextUtils
import app.common2.AppFacade
import app.common2.BaseApp
import app.common2.JsonUtils
import app.common2.StockLog
import com.lk.produce.core.userInfo.LoginHelper
import com.lk.produce.function.arrangement.entity.BatchParams
import com.lk.produce.function.arrangement.entity.SelectGoatResp
import com.lk.produce.function.arrangement.entity.SubmitGoatResp
import com.lk.produce.function.arrangement.entity.WorkDailyItem
import com.lk.produce.function.arrangement.entity.WorkGoatItem
import com.lk.produce.function.arrangement.entity.WorkGoatResp
import com.lk.produce.function.arrangement.entity.WorkMsgFileItem
import com.lk.produce.function.arrangement.entity.WorkProjectItem
import com.lk.produce.function.arrangement.entity.WorkProjectResp
import com.lk.produce.AppConstants

/**
 * 离线工单数据存储类
 * 用于处理离线状态下的日报和项目提交
 */
object OfflineWorkStore {
    
    /**
     * 获取离线项目临时ID与实际ID的映射关系
     */
    fun getOfflineProjectIds(): List<SubmitGoatResp> {
        val idMappings = ArrayList<SubmitGoatResp>()
        
        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        val selection = "userID=?"
        // When no user is logged in, the argument is null, so the rows come from whatever the
        // database matches for a null user id.
        val selectionArgs = arrayOf(LoginHelper.userId?.toString())
        val cursor = localDB.query("work_offline_project_ids", null, selection, selectionArgs)
        
        while (cursor != null && cursor.moveToNext()) {
            val tempId = cursor.getInt(cursor.getColumnIndex("project_temp_id"))
            val realId = cursor.getInt(cursor.getColumnIndex("project_real_id"))
            val realKey = cursor.getString(cursor.getColumnIndex("project_real_key"))
            // The real id and key come first in this constructor call and the temporary id comes
            // last.
            val resp = SubmitGoatResp(realId, realKey, tempId)
            idMappings.add(resp)
        }
        cursor?.close()
        
        return idMappings
    }

    /**
     * 检查是否有离线提交
     */
    fun hasOfflineSubmits(): Boolean {
        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        // Only rows of the current user are counted, as in the other lookups.
        return localDB.count("work_plan_offline_submit", "userID=?", arrayOf(LoginHelper.userId?.toString())) > 0
    }

    /**
     * 检查日报是否在离线提交中
     */
    fun hasOfflineDailyReport(dailyId: Int): Boolean {
        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        // The _id column is matched to dailyId, and work_type 1 limits the match to daily reports
        // of this user.
        val selection = "work_type=1 and userID=? and _id=?"
        val selectionArgs = arrayOf(LoginHelper.userId?.toString(), dailyId.toString())
        return localDB.count("work_plan_offline_submit", selection, selectionArgs) > 0
    }

    /**
     * 检查项目是否在离线提交中
     */
    fun hasOfflineProjectSubmit(itemId: Int): Boolean {
        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        // The same lookup as for reports, but work_type 0 limits it to goal rows.
        val selection = "work_type=0 and userID=? and _id=?"
        val selectionArgs = arrayOf(LoginHelper.userId?.toString(), itemId.toString())
        return localDB.count("work_plan_offline_submit", selection, selectionArgs) > 0
    }

    /**
     * 获取离线日报数据
     */
    fun getOfflineDailyItems(): List<WorkDailyItem> {
        val dailyItems = ArrayList<WorkDailyItem>()

        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        val selection = "work_type=1 and userID=?"
        val selectionArgs = arrayOf(LoginHelper.userId?.toString())
        val cursor = localDB.query("work_plan_offline_submit", null, selection, selectionArgs)
        
        while (cursor.moveToNext()) {
            val dataStr = cursor.getString(cursor.getColumnIndex("data")) ?: ""
            val workDailyItem = JsonUtils.fromJson(dataStr, WorkDailyItem::class.java)
            // Each parsed report is flagged offline before it is added.
            workDailyItem.offline = true
            dailyItems.add(workDailyItem)
        }
        cursor.close()
        
        return dailyItems
    }

    /**
     * 获取离线项目数据
     */
    fun getOfflineProjects(): List<WorkProjectResp> {
        val projectItems = ArrayList<WorkProjectResp>()

        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        val selection = "work_type=0 and userID=?"
        val selectionArgs = arrayOf(LoginHelper.userId?.toString())
        val cursor = localDB.query("work_plan_offline_submit", null, selection, selectionArgs)
        
        while (cursor.moveToNext()) {
            val dataStr = cursor.getString(cursor.getColumnIndex("data")) ?: ""
            // Goal rows are stored as BatchParams.GoatParamItem JSON, not as the response types
            // built below.
            val paramItem = JsonUtils.fromJson(dataStr, BatchParams.GoatParamItem::class.java)
            
            // Each row is wrapped three levels deep: a WorkProjectItem with the goal's id and
            // name, a WorkGoatResp carrying the item, its tasks and files, and a WorkProjectResp
            // holding that single goal.
            val item = WorkProjectItem().apply {
                id = paramItem.itemId
                itemName = paramItem.itemName
            }
            
            val resp = WorkGoatResp().apply {
                obj = paramItem
                taskList = paramItem.taskList
                msgFiles = paramItem.msgFiles
                offlineCache = true
            }
            
            val itemResp = WorkProjectResp().apply {
                this.item = item
                objs = arrayListOf(resp)
                offline = true
            }
            
            // Inserting at index 0 reverses the cursor order, so rows read as A, B, C come back as
            // C, B, A.
            projectItems.add(0, itemResp)
        }
        cursor.close()
        
        return projectItems
    }

    /**
     * 获取离线项目选择列表数据
     */
    fun getOfflineSelectItems(): List<SelectGoatResp> {
        val selectItems = ArrayList<SelectGoatResp>()

        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        val selection = "work_type=0 and userID=?"
        val selectionArgs = arrayOf(LoginHelper.userId?.toString())
        val cursor = localDB.query("work_plan_offline_submit", null, selection, selectionArgs)
        
        while (cursor.moveToNext()) {
            val dataStr = cursor.getString(cursor.getColumnIndex("data")) ?: ""
            val paramItem = JsonUtils.fromJson(dataStr, BatchParams.GoatParamItem::class.java)
            
            val item = WorkProjectItem().apply {
                id = paramItem.itemId
                itemName = paramItem.itemName
            }
            
            val resp = SelectGoatResp().apply {
                this.item = item
                // The stored param item itself serves as the goal; unlike getOfflineProjects, rows
                // keep cursor order here.
                objs = arrayListOf<WorkGoatItem>(paramItem)
                offlineCache = true
            }
            
            selectItems.add(resp)
        }
        cursor.close()
        
        return selectItems
    }

    /**
     * 过滤待上传文件列表
     */
    fun filterPendingFiles(params: List<WorkMsgFileItem>): List<WorkMsgFileItem> {
        val pendingFiles = ArrayList<WorkMsgFileItem>()
        
        for (file in params) {
            // A file that already has a url is skipped, and of the rest only files with a localUrl
            // are kept. A file with a url is dropped, a file with only a localUrl is kept, and a
            // file with neither is dropped.
            if (!TextUtils.isEmpty(file.url)) continue
            if (file.localUrl != null) {
                pendingFiles.add(file)
            }
        }
        
        return pendingFiles
    }
    
    /**
     * 检查ID是否为无效ID
     */
    fun isInvalidId(id: Int?, type: Int = 0): Boolean {
        // A null id is always invalid. Otherwise type 0 uses the cutoff -100000 and any other type
        // uses -200000, so -150000 is invalid for type 0 but valid for type 1.
        return id == null || id <= (if (type == 0) -100000 else -200000)
    }

    /**
     * 检查日报是否可以提交
     */
    fun canSubmitDaily(params: WorkDailyItem): Boolean {
        // A report with no linked ids has nothing to wait for.
        if (TextUtils.isEmpty(params.relateObjIds)) {
            return true
        }
        
        // The list is mutable so that entries can be replaced in place by index.
        val relateIds = params.relateObjIds.split(",").toMutableList()
        
        // 检查是否有关联到离线任务
        val hasOfflineLink = relateIds.any { id ->
            isInvalidId(id.toIntOrNull(), 0)
        }
        
        if (hasOfflineLink) {
            // Keys are split the same way, so each key sits at the same index as its id.
            val relateKeys = params.relateObjKeys.split(",").toMutableList()
            StockLog.logInfo(AppConstants.LOG_TAG, "当前待提交日报关联了离线任务")
            
            val offlineProjectIds = getOfflineProjectIds()
            
            // 更新关联ID
            for (i in relateIds.indices) {
                // For example, with ids "12,-100005" and a saved mapping from -100005 to real id
                // 88 with key "k", index 1 becomes "88" and key index 1 becomes "k", giving
                // "12,88".
                val id = relateIds[i].toIntOrNull()
                for (projectInfo in offlineProjectIds) {
                    if (id == projectInfo.tempId) {
                        relateIds[i] = projectInfo.objId.toString()
                        relateKeys[i] = projectInfo.objKey
                    }
                }
            }
            // The rewritten ids and keys are stored back on params before the final check, so the
            // caller's object changes even when false is returned.
            params.relateObjIds = relateIds.joinToString(",")
            params.relateObjKeys = relateKeys.joinToString(",")
            
            // 检查更新后的ID是否仍然无效
            val stillHasInvalidId = relateIds.any { id ->
                isInvalidId(id.toIntOrNull())
            }
            
            // Any id still at or below -100000 has no saved mapping, so the report must wait until
            // that goal has been uploaded.
            if (stillHasInvalidId) {
                AppFacade.showCenteredMessage(null, "当前日报关联了离线目标，暂时不能上传，需要离线目标先上传完成")
                return false
            }
            
            return true
        }
        
        StockLog.logInfo(AppConstants.LOG_TAG, "当前待提交日报不存在关联离线任务，可以直接提交")
        return true
    }
    
    /**
     * 保存临时ID和实际ID的映射关系
     */
    fun saveProjectIdMapping(tempId: Int?, realId: Int?, realKey: String?) {
        // 校验参数有效性
        if (tempId == null || realId == null) {
            return
        }
        
        // 构建插入数据
        val values = ContentValues().apply {
            put("project_temp_id", tempId)
            put("project_real_id", realId)
            put("project_real_key", realKey)
            // The mapping is stored under the current user, so only that user's
            // getOfflineProjectIds call returns it.
            put("userID", LoginHelper.userId)
        }

        // 执行数据插入
        val localDB = LocalDatabase.getInstance(BaseApp.instance)
        val result = localDB.insert("work_offline_project_ids", values, true)
        
        // 记录插入结果
        StockLog.logInfo(AppConstants.LOG_TAG, 
            "project_real_id 插入数据${if (result == -1L) "失败" else "成功"} temple id $tempId real id $realId")
    }

    /** The object itself, for callers that reach it through `instance`. */
    @JvmStatic
    val instance: OfflineWorkStore get() = this

    /** True when the report (type 1) or goal (type 0) [id] waits in the offline submit table. */
    fun exists(id: Int?, type: Int): Boolean =
        id != null && if (type == 1) hasOfflineDailyReport(id) else hasOfflineProjectSubmit(id)

    /** Drops the offline report [id] of the current user. */
    fun remove(id: Int): Int = LocalDatabase.getInstance(BaseApp.instance).delete(
        "work_plan_offline_submit", "work_type=1 and userID=? and _id=?",
        arrayOf(LoginHelper.userId?.toString(), id.toString())
    )

    /** The offline reports of the current user. */
    fun getAll(): MutableList<WorkDailyItem> = getOfflineDailyItems().toMutableList()
}
