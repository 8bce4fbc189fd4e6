/*
 * Paged request body that also stamps the current user's id from LoginHelper when it is
 * constructed.
 */
package com.lk.produce.function.inventory.entity;

import com.lk.produce.core.userInfo.LoginHelper;

public class InventoryOrderParam  {
    public Integer userId;
    public int pageNum;
    public int pageSize;
    public String keyWord;

    public InventoryOrderParam(int pageNum, int pageSize) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        // Read once here, so later changes to the logged-in user do not update an instance that
        // already exists.
        userId = LoginHelper.INSTANCE.getUserId();
    }
}
