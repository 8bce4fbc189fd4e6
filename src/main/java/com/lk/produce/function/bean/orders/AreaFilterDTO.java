/*
 * Sales area filter option that shows its area name and holds the sales companies that belong to
 * that area.
 */
package com.lk.produce.function.bean.orders;

import java.util.List;

public class AreaFilterDTO extends OrderFilterBase {
    public String salesAreasName;
    public List<ErpSalesCompaniesListDTO> erpSalesCompaniesList;

    /**
     * The filter text is salesAreasName, so a null name gives null text.
     */
    @Override
    public String provideText() {
        return salesAreasName;
    }

    /**
     * Each company inherits the shared OrderFilterBase fields but does not override provideText.
     */
    public static class ErpSalesCompaniesListDTO extends OrderFilterBase {
        public String code;
        public String name;
        public String nameZh;
        public String nameHk;
        public String area;
        public Integer active;
    }
}
