package com.lk.produce.function.go.entity;

import java.util.List;

/**
 * scheduling/deleteLkSchedulingById: the ids of the orders to delete.
 */
public class GoDelectParams {
    public List<Integer> ids;
}
