/*
 * Result for one submitted goal item: its objId and objKey, together with a tempId, a field
 * GoatParamItem also carries.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class SubmitGoatResp implements Serializable {

    public int objId;
    public String objKey;
    public int tempId;

    public SubmitGoatResp(){}

    public SubmitGoatResp(int objId, String objKey, int tempId) {
        this.objId = objId;
        this.objKey = objKey;
        this.tempId = tempId;
    }
}
