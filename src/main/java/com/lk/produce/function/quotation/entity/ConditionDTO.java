/*
 * Holds two ProductItemDTO lists, options and disableOptions, and initializes neither.
 */
package com.lk.produce.function.quotation.entity;

import java.util.List;

public class ConditionDTO {
    public List<ProductItemDTO> disableOptions;
    public List<ProductItemDTO> options;
}
