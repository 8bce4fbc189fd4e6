/*
 * Cash records for a period, together with balanceDate, balance and expanse amounts.
 */
package com.lk.produce.function.financial.entity;

import java.math.BigDecimal;
import java.util.List;

public class CashMoneyEntity {
    public List<CashDTO> data;
    public String balanceDate;
    public BigDecimal balance;
    public BigDecimal expanse;
}
