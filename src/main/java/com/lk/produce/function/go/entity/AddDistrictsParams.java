/*
 * Carries a factoryType number and a list of district names in public fields, with no checks.
 */
package com.lk.produce.function.go.entity;

import java.util.List;

public class AddDistrictsParams {

    public int factoryType;
    public List<String> districtNames;
}
