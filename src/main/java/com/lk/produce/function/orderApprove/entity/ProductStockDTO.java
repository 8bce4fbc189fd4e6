/*
 * Stock query result: a serial-number String plus StockListDTO rows.
 */
package com.lk.produce.function.orderApprove.entity;

import java.util.List;

public class ProductStockDTO {

    public String serialNos;
    public List<StockListDTO> stockList;
}
