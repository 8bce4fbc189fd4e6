/*
 * Serializable response that bundles one project item with its list of WorkGoatResp objects and an
 * offline flag.
 */
package com.lk.produce.function.arrangement.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WorkProjectResp implements Serializable {
    /**
     * Gson fills this list from either the "objs" or the "objDtos" key, so both payload shapes map
     * here.
     */
    @SerializedName(value = "objs", alternate = {"objDtos"})
    public List<WorkGoatResp> objs;
    public WorkProjectItem item;
    public boolean offline;
}
