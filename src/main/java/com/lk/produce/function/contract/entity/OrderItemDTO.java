/*
 * Holds one order's data as flat public fields, with nested holders for its line items and
 * customer records, laid out for mapping to and from JSON. Three fields carry Gson's
 * SerializedName, so each can be read under either of two key names. With Gson's default naming,
 * every other field is matched by its own name. No field has a default or a check, so any boxed or
 * object field is null when its key is absent. OrderFilterDTO is reused for the currency, country,
 * company and shipment-term objects, and CustomDTO for both the customer and the end customer.
 */
package com.lk.produce.function.contract.entity;

import com.google.gson.annotations.SerializedName;
import com.lk.produce.function.bean.orders.OrderFilterDTO;

import java.math.BigDecimal;
import java.util.List;

public class OrderItemDTO {
    public String orderNo;
    /**
     * Dates are kept as the raw strings received, so nothing here parses, validates or orders
     * them; callers must parse them before comparing.
     */
    public String debugStartDate;
    public String debugEndDate;
    public String installStartDate;
    public String installEndDate;
    public Integer shipmentStatus;
    /**
     * Filled from either a "currencies" or an "erpCurrencies" key; if both appear, Gson keeps the
     * last one read, and writing always uses "currencies".
     */
    @SerializedName(value = "currencies", alternate = "erpCurrencies")
    public OrderFilterDTO currencies;
    public Integer id;
    public Integer customerId;
    public String paymentTerms;
    public String customerName;
    public String area;
    public String shipmentDate;
    public String receiptDate;
    public String quotationNo;
    public Integer fileNum;
    public String orderDate;
    public Integer peripheralQty;
    public Integer mainQty;
    public String customerNo;
    /**
     * Has no alternate name, unlike currencies, so only an "erpCountries" key fills it.
     */
    public OrderFilterDTO erpCountries;
    /**
     * Read from "customers" or "erpCustomers" and written back as "customers"; a missing key
     * leaves it null.
     */
    @SerializedName(value = "customers", alternate = "erpCustomers")
    public CustomDTO customers;
    public Integer orderStatusId;
    public Integer returnQty;
    public Integer endCustomerId;
    /**
     * BigDecimal keeps amounts exact, because Gson builds it from the number's text rather than
     * going through a double.
     */
    public BigDecimal shipmentAmount;
    public String salespersonName;
    /**
     * Read from "productCompaniesList" or "erpProductCompanies"; an absent key leaves null rather
     * than an empty list, so guard before iterating.
     */
    @SerializedName(value = "productCompaniesList", alternate = "erpProductCompanies")
    public List<OrderFilterDTO> productCompaniesList;
    public String statusName;
    public Integer shipmentTermId;
    public String statusNameZh;
    public String salesCompanyName;
    public BigDecimal amount;
    public BigDecimal amount_o;
    public Integer bankId;
    public String blockReasons;
    public Integer businessId;
    public String businessName;
    public BigDecimal contractEur;
    public BigDecimal contractEurO;
    public BigDecimal contractHkd;
    public BigDecimal contractHkdO;
    public BigDecimal contractNtd;
    public BigDecimal contractNtdO;
    public Integer contractQty;
    public BigDecimal contractRmb;
    public BigDecimal contractRmbO;
    public Integer contractSigningCompanyId;
    public String contractSigningCompanyName;
    public BigDecimal contractUsd;
    public BigDecimal contractUsdO;
    public Integer countryId;
    public String createdAt;
    public Integer createdByUserId;
    public String creator;
    public Integer currencyId;
    public String customerSealAndAcceptanceDate;
    public BigDecimal depositAmount;
    public String depositDate;
    public String endCustomerName;
    public String endCustomerNameZh;
    public String endCustomerNo;
    /**
     * Same CustomDTO shape as customers but with no alternate key, so only "endCustomers" fills
     * it.
     */
    public CustomDTO endCustomers;
    public String endUserContractNo;
    /**
     * These flat currency strings sit beside the currencies object and are filled on their own;
     * nothing keeps the two in step.
     */
    public String erpCurrenciesCode;
    public String erpCurrenciesNameZh;
    public String erpCurrenciesSymbol;
    public OrderFilterDTO erpSalesCompanies;
    public OrderFilterDTO erpShipmentTerms;
    public Integer estimatedQty;
    public String estimatedShipmentDate;
    public Integer feetOrNot;
    public String feetOrNotTm;
    public Integer fileQty;
    public String followUpRemark;
    public String headquarter;
    public Integer hkReceivePaymentOnly;
    public Integer lastEditedUserId;
    public String modifier;
    /**
     * Null, not empty, when the key is missing.
     */
    public List<OrderItemListDTO> orderItemList;
    public Integer orderTypeId;
    public String orderTypeName;
    public BigDecimal outstandingAmountRmb;
    public String pier;
    /**
     * A single string kept apart from productCompaniesList; it is not split or parsed here.
     */
    public String productCompanyIds;
    public String productionArrangedDate;
    public BigDecimal purchaseAmount;
    public Integer realSalesId;
    public Integer realSharedSalesId;
    public BigDecimal recoveryAmountRmb;
    public String remark;
    public BigDecimal returnEur;
    public BigDecimal returnEurO;
    public BigDecimal returnHkd;
    public BigDecimal returnHkdO;
    public BigDecimal returnNtd;
    public BigDecimal returnNtdO;
    public BigDecimal returnRmb;
    public BigDecimal returnRmbO;
    public BigDecimal returnUsd;
    public BigDecimal returnUsdO;
    public String salesCompanyCode;
    public Integer salesCompanyId;
    public Integer salesId;
    public BigDecimal sealAmount;
    public BigDecimal sealAmount_o;
    public BigDecimal sealEur;
    public BigDecimal sealEurO;
    public BigDecimal sealHkd;
    public BigDecimal sealHkdO;
    public BigDecimal sealNtd;
    public BigDecimal sealNtdO;
    public Integer sealQty;
    public BigDecimal sealRmb;
    public BigDecimal sealRmbO;
    public BigDecimal sealUsd;
    public BigDecimal sealUsedO;
    public String shareSalesCompanyCode;
    public Integer sharedSalesCompanyId;
    public String sharedSalesCompanyName;
    public BigDecimal shipmentAmount_o;
    public BigDecimal shipmentEur;
    public BigDecimal shipmentEurO;
    public BigDecimal shipmentHkd;
    public BigDecimal shipmentHkdO;
    public BigDecimal shipmentNtd;
    public BigDecimal shipmentNtdO;
    public Integer shipmentQty;
    public BigDecimal shipmentRmb;
    public BigDecimal shipmentRmbO;
    public BigDecimal shipmentUsd;
    public BigDecimal shipmentUsdO;
    public Integer territoryId;
    public String updatedAt;
    public String warrantyPeriodClause;

    /**
     * The two List<?> fields give Gson no element class, so each JSON object in them becomes a
     * generic map and callers must read values by key.
     */
    public static class OrderItemListDTO {
        public String businessName;
        public String erpItemName;
        public BigDecimal finalPrice;
        public Integer id;
        public Integer isRepurchaseMachine;
        public Integer itemTypeId;
        public Integer qty;
        public List<?> returnDetailsList;
        public List<?> shipmentDetailsList;
        public Integer subTypeId;
        public BigDecimal unitPrice;
    }

    /**
     * Fields typed Object take whatever the JSON holds: Gson turns a number into a Double, a
     * string into a String and an object into a map, so check the type before casting.
     */
    public static class CustomDTO {
        public Integer active;
        public String address;
        public String address2;
        public Object bankId;
        public Integer cityId;
        public Integer countryId;
        public String createdAt;
        public Integer createdByUserId;
        public String customerNo;
        public String email;
        public Integer enterpriseTypeId;
        public Object fax;
        public Object headquarterId;
        public Object homepage;
        public Integer id;
        public Integer industrialCategoryId;
        public String insuranceActiveDate;
        public Object insuranceDays;
        public Integer insuranceQuota;
        public Integer isBranch;
        public Integer lastEditedUserId;
        public Integer lkQuota;
        public String name;
        public String nameHk;
        public String nameZh;
        public String navCustomerNo;
        public String officeIds;
        public String phone;
        public Integer realSalesId;
        public String remark;
        public Integer salesCompanyId;
        public Object salesId;
        public Object sharedSalesCompanies;
        public String taxId;
        public Integer territoryId;
        public String updatedAt;
    }
}
