/*
 * Identifies a line to remove under parentId, either by optionId or by the full LinesDTO.
 */
package com.lk.produce.function.quotation.entity;

public class LineRemoveParam {
    public int option;
    public DraftsDTO.LinesDTO line;//规格
    public Integer optionId;//规格Id或者套餐id
    public Integer parentId;//主订单id
    public Integer id;//套餐单id
    public Integer type;

    /**
     * option is a primitive int, so passing a null Integer to either constructor throws
     * NullPointerException on unboxing.
     */
    public LineRemoveParam(Integer option, Integer optionId, Integer parentId) {
        this.option = option;
        this.optionId = optionId;
        this.parentId = parentId;
    }

    public LineRemoveParam(Integer option, DraftsDTO.LinesDTO line, Integer parentId) {
        this.option = option;
        this.line = line;
        this.parentId = parentId;
    }

    public LineRemoveParam() {
    }
}
