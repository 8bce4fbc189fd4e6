/*
 * Holds a scheduling-detail response as plain public fields: a message, remarks and a list of
 * order records. Each order record carries its header data along with two lists of item entries,
 * and an item can hold further items of the same type. No methods exist, so every value is read or
 * filled directly on the fields.
 */
package com.lk.produce.function.scheduling.entity;

import java.math.BigDecimal;
import java.util.List;

public class SchedulingDetailResp {

    public String msg;

    public String remarks;

    /**
     * Order records; this stays null until it is filled, because the field has no initializer.
     */
    public List<ErpDataDTO> erpData;

    public static class ErpDataDTO {

        public int id;
        public String created_at;
        public int created_by_user_id;
        public String created_user;
        public int last_edited_user_id;
        public String edited_user;
        public int customer_id;
        public String order_no;
        public String quotation_no;
        public int order_type_id;
        public String order_types;
        public int sales_company_id;
        public String sales_company;
        public String customer;
        public String customer_no;
        public int country_id;
        public String country;
        public String product_company_ids;
        public String order_date;
        public int currency_id;
        public String currency_code;
        public String symbol;
        public String payment_terms;
        public int shipment_term_id;
        public String shipment_terms;
        public String updated_at;
        public String estimated_shipment_date;
        public String remark;
        public int order_status_id;
        public String order_status_name_zh;
        public String follow_up_remark;
        public String production_arranged_date;
        public String sales;
        public List<String> product_companys;
        public List<ItemsDTO> flatItems;
        /**
         * flatItems and items share the ItemsDTO type, so both lists hold entries of the same
         * shape.
         */
        public List<ItemsDTO> items;
        public int hk_receive_payment_only;
        /**
         * Held as an int, so the deposit has no fractional part, unlike the BigDecimal prices of
         * the items.
         */
        public int deposit_amount;
        public String deposit_date;
        public static class ItemsDTO {
            public int sales_order_id;
            public int item_id;
            public int qty;
            public int return_qty;
            public String estimated_shipment_date;
            /**
             * BigDecimal keeps prices exact in decimal, without binary floating-point rounding.
             */
            public BigDecimal unit_price;
            public BigDecimal final_price;
            public int created_by_user_id;
            public int last_edited_user_id;
            public int item_type_id;
            public int id;
            public String item_name;
            public String item_name_zh;
            public String machine_types_zh;
            public String created_at;
            public String updated_at;
            /**
             * Items can nest items of the same type to any depth, so code that walks this tree has
             * to allow for null lists at each level.
             */
            public List<ItemsDTO> extraItems;
            public ItemsDTO parent;
            public int is_repurchase_machine;
            public int active;
        }
    }


}
