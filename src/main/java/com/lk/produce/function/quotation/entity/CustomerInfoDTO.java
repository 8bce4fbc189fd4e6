/*
 * Customer record with its contacts and its shared sales companies. Its display text comes from
 * provideText. Many fields are typed Object, so code that reads them has to check or cast the
 * value they hold. CustomerInfoDTO2 reuses every field and changes only the display text.
 */
package com.lk.produce.function.quotation.entity;

import app.item.ItemTyped;

import com.lk.produce.bean.CommonFilter2;

import java.util.List;

public class CustomerInfoDTO extends CommonFilter2 {

    /**
     * active, isBranch and the other Integer fields can be null as well as any number.
     */
    public Integer active;
    public String address;
    public String address2;
    public Object bankId;
    public Object cityId;
    public Integer countryId;
    public Object countryNameEn;
    public Object countryNameHk;
    public Object countryNameZh;
    public String createdAt;
    public Integer createdByUserId;
    public String creator;
    public Object customerContactsId;
    public Object customerContactsNameEn;
    public Object customerContactsNameZh;
    public Object customerNameEn;
    public Object customerNameHk;
    public String customerNameZh;
    public String customerNo;
    public String email;
    public Integer enterpriseTypeId;
    public Object enterpriseTypeNameEn;
    public Object enterpriseTypeNameZh;
    public Object erpSales;
    public Object fax;
    public Object headquarterCustomerNameEn;
    public Object headquarterCustomerNameHk;
    public Object headquarterCustomerNameZh;
    public Object headquarterId;
    public Object homepage;
    public Integer industrialCategoryId;
    public Object industrialCategoryNameEn;
    public Object industrialCategoryNameZh;
    public Object insuranceActiveDate;
    public Object insuranceDays;
    public Integer insuranceQuota;
    public Integer isBranch;
    public Integer lastEditedUserId;
    public Integer lkQuota;
    public String modifier;
    public String name;
    public String nameHk;
    public String nameZh;
    public Object navCustomerNo;
    public Object officeIds;
    public String phone;
    public Object realSalesId;
    public Object remark;
    public Integer salesCompanyId;
    public Object salesCompanyNameEn;
    public Object salesCompanyNameHk;
    public Object salesCompanyNameZh;
    public Object salesId;
    public Object salesName;
    public Object sharedSalesCompanies;
    public String taxId;
    public Object territoryId;
    public String updatedAt;
    /**
     * Both lists stay null until they are set, since nothing here initializes them.
     */
    public List<CustomerContactsDTO> customerContacts;
    public List<ShareErpSalesCompaniesListDTO> shareErpSalesCompaniesList;

    /**
     * Shows nameZh rather than name or customerNameZh. A null nameZh gives a null text.
     */
    @Override
    public String provideText() {
        return nameZh;
    }

    /**
     * One contact of the customer, linked back by customerId, with its role in erpContactRoles.
     */
    public static class CustomerContactsDTO implements ItemTyped{

        public Integer active;
        public Integer contactRoleId;
        public String createdAt;
        public Integer createdByUserId;
        public Integer customerId;
        public Object email;
        public ErpContactRolesDTO erpContactRoles;
        public Object erpCustomers;
        public Object fax;
        public Integer id;
        public Integer lastEditedUserId;
        public Object mobile;
        public String name;
        public String nameZh;
        public String phone;
        public Object remark;
        public Integer sex;
        public String updatedAt;
        public Object wechat;

        /**
         * The contact's own id serves as its item type, so two contacts share a type only if they
         * share an id. A null id throws NullPointerException on unboxing.
         */
        @Override
        public int getItemType() {
            return id;
        }

        /**
         * Role attached to a contact, with the role named in both name and nameZh.
         */
        public static class ErpContactRolesDTO {

            public Integer active;
            public String createdAt;
            public Integer createdByUserId;
            public Integer id;
            public Integer lastEditedUserId;
            public String name;
            public String nameZh;
            public String updatedAt;
        }
    }

    /**
     * One entry of shareErpSalesCompaniesList, with area, code and an orderSort value.
     */
    public static class ShareErpSalesCompaniesListDTO {

        public Integer active;
        public String area;
        public String code;
        public String createdAt;
        public Integer createdByUserId;
        public Integer id;
        public Integer lastEditedUserId;
        public String name;
        public String nameHk;
        public String nameZh;
        public Integer orderSort;
        public String updatedAt;
    }
}
