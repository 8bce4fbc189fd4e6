/*
 * Full response for one goal: the WorkGoatItem, its files, tasks read from "taskList" or "tasks",
 * links to other users' items, the parent project and an offline-cache flag. The one-argument
 * constructor wraps an item and leaves every other field null.
 */
package com.lk.produce.function.arrangement.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 绑单返回的事项结果
 */
public class WorkGoatResp implements Serializable {

    public WorkGoatItem obj;
    public List<WorkMsgFileItem> msgFiles;
    public boolean offlineCache;
    @SerializedName(value = "taskList", alternate = {"tasks"})
    public List<WorkTaskItem> taskList;

    public List<RelateOtherUserGoatItem> objObjs;

    public WorkProjectResp parentProject;


    public WorkGoatResp(){}
    public WorkGoatResp(WorkGoatItem item) {
        obj = item;
    }
}
