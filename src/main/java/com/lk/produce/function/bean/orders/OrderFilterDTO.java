/*
 * Order filter option for one entry that has codes, names and a continent, together with its
 * currency rate list; the picker text comes from nameZh.
 */
package com.lk.produce.function.bean.orders;

import java.math.BigDecimal;
import java.util.List;

public class OrderFilterDTO extends OrderFilterBase {

    public String code;
    public String name;
    public String telCode;
    public String symbol;
    public String nameZh;
    public String nameHk;
    public String area;
    public Integer continentId;
    public Integer active;
    /**
     * Nested continent record that sits alongside continentId, which holds the id on its own.
     */
    public ErpContinentsDTO erpContinents;
    public List<CurrencyRatesListDTO> currencyRatesList;

    @Override
    public String provideText() {
        // Uses nameZh rather than name or code, so a null nameZh gives null text.
        return nameZh;
    }

    public static class ErpContinentsDTO extends OrderFilterBase {
        public String code;
        public String name;
        public String nameZh;
        public Integer active;
    }

    /**
     * One rate row that links currencyId to targetCurrencyId and is valid between startDate and
     * endDate, which are kept as strings.
     */
    public static class CurrencyRatesListDTO extends OrderFilterBase {
        public Integer currencyId;
        public Integer targetCurrencyId;
        public String currenciesCode;
        /**
         * BigDecimal keeps the decimal rate exactly as parsed, without binary rounding.
         */
        public BigDecimal rate;
        public String startDate;
        public String endDate;
    }
}
