/*
 * Pairs one page of rows of type T with totals for the whole result: money amounts as BigDecimal,
 * each with an _o counterpart, and quantity counts as nullable Integer.
 */
package com.lk.produce.function.contract.entity;

import com.lk.produce.bean.CommonPagination;

import java.math.BigDecimal;

public class ContractResp<T> {
    public BigDecimal amount_o;
    public BigDecimal sealAmount_o;
    public BigDecimal shipmentAmount_o;
    public BigDecimal amount;
    public BigDecimal sealAmount;
    public BigDecimal shipmentAmount;
    public Integer estimatedQty;
    public Integer sealQty;
    public Integer shipmentQty;
    public Integer returnQty;
    public Integer mainQty;
    public Integer peripheralQty;
    public CommonPagination<T> pageList;
}
