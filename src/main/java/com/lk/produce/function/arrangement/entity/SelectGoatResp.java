/*
 * Response holding goal items read from "objs" or "objList", their project item and an
 * offline-cache flag; goatResps starts as an empty list rather than null.
 */
package com.lk.produce.function.arrangement.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SelectGoatResp implements Serializable {
    public boolean offlineCache;

    @SerializedName(value = "objs", alternate = {"objList"})
    public List<WorkGoatItem> objs;

    public WorkProjectItem item;

    public List<WorkGoatResp> goatResps = new ArrayList<>();
}
