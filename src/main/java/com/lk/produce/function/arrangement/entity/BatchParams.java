/*
 * Request body for a batch save: a list of WorkDailyItem entries and a list of GoatParamItem
 * entries. Each GoatParamItem is a WorkGoatItem extended with its files, tasks, ids to delete, its
 * itemId and itemName, and a tempId.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;
import java.util.List;

public class BatchParams implements Serializable {

    public List<WorkDailyItem> params;
    public List<GoatParamItem> paramList;

    public static class GoatParamItem extends WorkGoatItem {

        public List<WorkMsgFileItem> msgFiles;
        public List<WorkTaskItem> taskList;
        public List<Integer> deleteIds;
        public List<Long> deleteFileIds;
        public Integer itemId;
        public String itemName;
        public Integer tempId;

        public GoatParamItem() {
        }

        /**
         * Copies every base field one at a time except isExpanded and isSelected; a null model
         * leaves every field at its default. A field added to WorkGoatItem needs its own copy line
         * here.
         */
        public GoatParamItem(WorkGoatItem model) {
            if (model == null) return;
            id = model.id;
            deptId = model.deptId;
            userId = model.userId;
            username = model.username;
            objKey = model.objKey;
            objDesc = model.objDesc;
            status = model.status;
            orderNum = model.orderNum;
            createTm = model.createTm;
            creator = model.creator;
            modifyTm = model.modifyTm;
            modifier = model.modifier;
        }
    }

}
