/*
 * Option entry holding a drawable id, an int title, a selected flag and a showDivide flag, all set
 * by the constructor.
 */
package com.lk.produce.function.orderApprove.entity;

public class ApproveOptDTO {
    public int drawableId;
    public int title;
    public boolean isSelected;
    public boolean showDivide;

    public ApproveOptDTO(int drawableId, int title, boolean isSelected,boolean showDivide) {
        this.drawableId = drawableId;
        this.title = title;
        this.isSelected = isSelected;
        this.showDivide = showDivide;
    }
}
