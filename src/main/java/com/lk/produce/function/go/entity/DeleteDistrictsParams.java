package com.lk.produce.function.go.entity;

import java.util.List;

/**
 * scheduling/deleteDistricts: the ids of the districts to delete.
 */
public class DeleteDistrictsParams {
    public List<Integer> ids;

    public DeleteDistrictsParams(List<Integer> ids) {
        this.ids = ids;
    }
}
