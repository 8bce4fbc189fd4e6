/*
 * Pairs a type with a map from integer keys to integer values.
 */
package com.lk.produce.function.worknew.entity;

import java.util.HashMap;

public class ChangeOrderParam {
    public Integer type;

    public HashMap<Integer,Integer> orderMap;
}
