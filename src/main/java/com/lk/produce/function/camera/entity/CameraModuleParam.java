/*
 * Query parameters for a paged camera module request: an id plus a page number and a page size.
 */
package com.lk.produce.function.camera.entity;

public class CameraModuleParam {
    public int id;
    public int pageNum;
    public int pageSize;

    /**
     * Defaults to the first page with 100 rows, so one call returns up to 100 entries.
     */
    public CameraModuleParam(int id) {
        this.id = id;
        this.pageNum = 1;
        this.pageSize = 100;
    }


    public CameraModuleParam(int id, int pageNum, int pageSize) {
        this.id = id;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }
}
