/*
 * Lists of key-value maps for pay conditions, pay types and both delivery types. LinkedHashMap
 * keeps its key order, while payType's HashMap does not.
 */
package com.lk.produce.function.quotation.entity;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

public class QuotationConfig {

    public List<LinkedHashMap<String, String>> payCondition;
    public List<HashMap<String,String>> payType;
    public List<LinkedHashMap<String, String>> inDeliveryType;
    public List<LinkedHashMap<String, String>> outDeliveryType;
}
