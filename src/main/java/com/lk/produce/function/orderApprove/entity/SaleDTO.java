/*
 * Sales entry reusing CustomerInfoDTO; provideText returns its inherited name field.
 */
package com.lk.produce.function.orderApprove.entity;

import com.lk.produce.function.quotation.entity.CustomerInfoDTO;

public class SaleDTO extends CustomerInfoDTO {


    @Override
    public String provideText() {
        return name;
    }
}
