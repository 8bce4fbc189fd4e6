/*
 * Bundles an Integer id, which unlike an int may be null, with a machine image path string.
 */
package com.lk.produce.function.go.entity;

public class DeletePicParam {

    public Integer id;
    public String machineImagePath;

    public DeletePicParam(Integer id, String machineImagePath) {
        this.id = id;
        this.machineImagePath = machineImagePath;
    }
}
