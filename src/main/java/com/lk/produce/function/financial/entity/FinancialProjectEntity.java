/*
 * Chart payload: x-axis labels plus named y series, each series holding a count and a list of
 * decimal values.
 */
package com.lk.produce.function.financial.entity;

import java.math.BigDecimal;
import java.util.List;

public class FinancialProjectEntity {
    public List<String> xData;
    public List<YDataDto> yData;

    public static class YDataDto {
        public String name;
        public Integer count;
        public List<BigDecimal> value;
    }
}
