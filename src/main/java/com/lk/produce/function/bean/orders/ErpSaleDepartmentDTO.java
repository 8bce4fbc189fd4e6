/*
 * Sales department filter option that shows the department name and carries the department's list
 * of sales companies.
 */
package com.lk.produce.function.bean.orders;

import java.io.Serializable;
import java.util.List;

public class ErpSaleDepartmentDTO extends OrderFilterBase {
    public String salesDepartmentsName;
    public List<ErpSalesCompaniesDTO> erpSalesCompanies;

    @Override
    public String provideText() {
        // A null salesDepartmentsName gives null text.
        return salesDepartmentsName;
    }

    /**
     * Implements Serializable directly instead of extending OrderFilterBase, so it declares its
     * own id, sort and audit fields and has no filter text of its own.
     */
    public static class ErpSalesCompaniesDTO implements Serializable {
        public Integer id;
        public Integer createdByUserId;
        public Integer lastEditedUserId;
        public Integer orderSort;
        public String code;
        public String name;
        public String nameZh;
        public String nameHk;
        public String area;
        public Integer active;
        public String createdAt;
        public String updatedAt;
    }
}
