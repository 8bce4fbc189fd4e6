/*
 * Carries a list of DraftsDTO orders plus a numeric type.
 */
package com.lk.produce.function.quotation.entity;

import java.util.List;

public class SettleCartParam {
    public List<DraftsDTO> orders;
    public Integer type;
}
