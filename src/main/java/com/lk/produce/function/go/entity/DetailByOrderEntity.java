/*
 * Models an order detail result as a tree four levels deep: the outer object holds an int code, a
 * msg of any type and one DataDTO; DataDTO holds remarks, its own msg and a list of ErpDataDTO
 * orders; each order holds a list of ItemsDTO lines, and each line a list of ExtraItemsDTO
 * sub-lines. Every class only stores and returns values through getters and setters, with no
 * checks, parsing or copying. A reader walks it top-down with getData, getErpData, getItems and
 * getExtraItems, testing each step for null, since no field gets a starting value.
 */
package com.lk.produce.function.go.entity;

import java.util.List;

public class DetailByOrderEntity {

    /**
     * A primitive int, so a result whose code was never set reads as 0, the same as one explicitly
     * set to 0.
     */
    private int code;
    /**
     * Holds the only path to the order list; it stays null until setData runs, so
     * getData().getErpData() throws NullPointerException on a result that was never filled.
     */
    private DataDTO data;
    /**
     * Typed Object, so any value, including null, is stored as given and a caller must check its
     * runtime type before using it as text.
     */
    private Object msg;

    public int getCode() {
        return code;
    }

    public DataDTO getData() {
        return data;
    }

    public Object getMsg() {
        return msg;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(DataDTO data) {
        this.data = data;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    /**
     * Static nested class, so new DetailByOrderEntity.DataDTO() builds it without an outer
     * instance, and it keeps no link back to the result that holds it.
     */
    public static class DataDTO {

        /**
         * setErpData stores the caller's list reference rather than a copy, so later additions or
         * removals on that list show through getErpData; a null list is kept as null.
         */
        private List<ErpDataDTO> erpData;
        /**
         * Separate from the outer msg; setting one leaves the other untouched, so a caller that
         * wants a message must decide which level to read.
         */
        private Object msg;
        /**
         * Plain text kept exactly as set, with no trimming or null check.
         */
        private String remarks;

        public List<ErpDataDTO> getErpData() {
            return erpData;
        }

        public Object getMsg() {
            return msg;
        }

        public String getRemarks() {
            return remarks;
        }

        public void setErpData(List<ErpDataDTO> erpData) {
            this.erpData = erpData;
        }

        public void setMsg(Object msg) {
            this.msg = msg;
        }

        public void setRemarks(String remarks) {
            this.remarks = remarks;
        }

        /**
         * One order record. Multi-word fields use underscore names, mirrored by accessors such as
         * getOrder_no and setOrder_no; ids are int, names and dates are String, and items and
         * product_companys are lists.
         */
        public static class ErpDataDTO {

            private String country;
            /**
             * Each field ending in _id here is a primitive int, so an id that was never set reads
             * 0 instead of null, and a missing id cannot be told from id 0.
             */
            private int country_id;
            /**
             * created_at, updated_at and the other date fields are String values kept as given;
             * nothing parses them, so ordering or comparing them is text comparison unless the
             * caller converts them first.
             */
            private String created_at;
            private int created_by_user_id;
            /**
             * created_user and edited_user are names as String while created_by_user_id and
             * last_edited_user_id are int ids; nothing here keeps a name matched to its id.
             */
            private String created_user;
            private String currency_code;
            /**
             * currency_id, currency_code and symbol are three separate fields; setting one does
             * not fill the others.
             */
            private int currency_id;
            private String customer;
            private int customer_id;
            private String customer_no;
            /**
             * Kept as int, so only whole values fit; a fractional amount cannot be held without
             * changing the type here and in its accessors.
             */
            private int deposit_amount;
            private String deposit_date;
            private String edited_user;
            /**
             * estimated_shipment_date exists on the order, on each line and on each sub-line;
             * these copies are stored separately, so changing the order's value does not change
             * its lines.
             */
            private String estimated_shipment_date;
            /**
             * An int rather than a boolean, so any integer passed to its setter is kept as is; no
             * range such as 0 or 1 is enforced.
             */
            private int hk_receive_payment_only;
            private int id;
            /**
             * Lines of this order. The list reference given to setItems is shared, not copied, so
             * editing it from outside changes what getItems returns.
             */
            private List<ItemsDTO> items;
            private int last_edited_user_id;
            private String order_date;
            private String order_no;
            /**
             * order_status_id and order_status_name_zh are stored side by side with nothing tying
             * one to the other; setting the id does not update the name.
             */
            private int order_status_id;
            private String order_status_name_zh;
            /**
             * order_type_id is an int while order_types is a String; as with status, this class
             * does not keep the two in step.
             */
            private int order_type_id;
            private String order_types;
            private String payment_terms;
            /**
             * A single String, while product_companys below is a list; no code here splits one to
             * fill the other, so the two can hold different data.
             */
            private String product_company_ids;
            private List<String> product_companys;
            private String production_arranged_date;
            /**
             * sales_company and sales_company_id are stored separately, like the other name and id
             * pairs.
             */
            private String sales_company;
            private int sales_company_id;
            /**
             * shipment_term_id and shipment_terms are another id and text pair with no link kept
             * between them.
             */
            private int shipment_term_id;
            private String shipment_terms;
            private String symbol;
            private String updated_at;

            /**
             * Getters from here down return the stored field directly; for list fields that is the
             * live list, not a copy.
             */
            public String getCountry() {
                return country;
            }

            public int getCountry_id() {
                return country_id;
            }

            public String getCreated_at() {
                return created_at;
            }

            public int getCreated_by_user_id() {
                return created_by_user_id;
            }

            public String getCreated_user() {
                return created_user;
            }

            public String getCurrency_code() {
                return currency_code;
            }

            public int getCurrency_id() {
                return currency_id;
            }

            public String getCustomer() {
                return customer;
            }

            public int getCustomer_id() {
                return customer_id;
            }

            public String getCustomer_no() {
                return customer_no;
            }

            public int getDeposit_amount() {
                return deposit_amount;
            }

            public String getDeposit_date() {
                return deposit_date;
            }

            public String getEdited_user() {
                return edited_user;
            }

            public String getEstimated_shipment_date() {
                return estimated_shipment_date;
            }

            public int getHk_receive_payment_only() {
                return hk_receive_payment_only;
            }

            public int getId() {
                return id;
            }

            /**
             * Returns null when setItems was never called or was given null, so loops over order
             * lines need a null check first.
             */
            public List<ItemsDTO> getItems() {
                return items;
            }

            public int getLast_edited_user_id() {
                return last_edited_user_id;
            }

            public String getOrder_date() {
                return order_date;
            }

            public String getOrder_no() {
                return order_no;
            }

            public int getOrder_status_id() {
                return order_status_id;
            }

            public String getOrder_status_name_zh() {
                return order_status_name_zh;
            }

            public int getOrder_type_id() {
                return order_type_id;
            }

            public String getOrder_types() {
                return order_types;
            }

            public String getPayment_terms() {
                return payment_terms;
            }

            public String getProduct_company_ids() {
                return product_company_ids;
            }

            /**
             * Returns the stored list itself; adding to it changes this record's state directly.
             */
            public List<String> getProduct_companys() {
                return product_companys;
            }

            public String getProduction_arranged_date() {
                return production_arranged_date;
            }

            public String getSales_company() {
                return sales_company;
            }

            public int getSales_company_id() {
                return sales_company_id;
            }

            public int getShipment_term_id() {
                return shipment_term_id;
            }

            public String getShipment_terms() {
                return shipment_terms;
            }

            public String getSymbol() {
                return symbol;
            }

            public String getUpdated_at() {
                return updated_at;
            }

            /**
             * Setters from here down only assign; none rejects null or empty strings, so an empty
             * country is stored as empty.
             */
            public void setCountry(String country) {
                this.country = country;
            }

            public void setCountry_id(int country_id) {
                this.country_id = country_id;
            }

            public void setCreated_at(String created_at) {
                this.created_at = created_at;
            }

            public void setCreated_by_user_id(int created_by_user_id) {
                this.created_by_user_id = created_by_user_id;
            }

            public void setCreated_user(String created_user) {
                this.created_user = created_user;
            }

            public void setCurrency_code(String currency_code) {
                this.currency_code = currency_code;
            }

            public void setCurrency_id(int currency_id) {
                this.currency_id = currency_id;
            }

            public void setCustomer(String customer) {
                this.customer = customer;
            }

            public void setCustomer_id(int customer_id) {
                this.customer_id = customer_id;
            }

            public void setCustomer_no(String customer_no) {
                this.customer_no = customer_no;
            }

            /**
             * Takes an int, so passing a double needs an explicit narrowing cast, which truncates
             * a value such as 12.9 to 12.
             */
            public void setDeposit_amount(int deposit_amount) {
                this.deposit_amount = deposit_amount;
            }

            public void setDeposit_date(String deposit_date) {
                this.deposit_date = deposit_date;
            }

            public void setEdited_user(String edited_user) {
                this.edited_user = edited_user;
            }

            public void setEstimated_shipment_date(String estimated_shipment_date) {
                this.estimated_shipment_date = estimated_shipment_date;
            }

            public void setHk_receive_payment_only(int hk_receive_payment_only) {
                this.hk_receive_payment_only = hk_receive_payment_only;
            }

            public void setId(int id) {
                this.id = id;
            }

            public void setItems(List<ItemsDTO> items) {
                this.items = items;
            }

            public void setLast_edited_user_id(int last_edited_user_id) {
                this.last_edited_user_id = last_edited_user_id;
            }

            public void setOrder_date(String order_date) {
                this.order_date = order_date;
            }

            public void setOrder_no(String order_no) {
                this.order_no = order_no;
            }

            public void setOrder_status_id(int order_status_id) {
                this.order_status_id = order_status_id;
            }

            public void setOrder_status_name_zh(String order_status_name_zh) {
                this.order_status_name_zh = order_status_name_zh;
            }

            public void setOrder_type_id(int order_type_id) {
                this.order_type_id = order_type_id;
            }

            public void setOrder_types(String order_types) {
                this.order_types = order_types;
            }

            public void setPayment_terms(String payment_terms) {
                this.payment_terms = payment_terms;
            }

            public void setProduct_company_ids(String product_company_ids) {
                this.product_company_ids = product_company_ids;
            }

            public void setProduct_companys(List<String> product_companys) {
                this.product_companys = product_companys;
            }

            public void setProduction_arranged_date(String production_arranged_date) {
                this.production_arranged_date = production_arranged_date;
            }

            public void setSales_company(String sales_company) {
                this.sales_company = sales_company;
            }

            public void setSales_company_id(int sales_company_id) {
                this.sales_company_id = sales_company_id;
            }

            public void setShipment_term_id(int shipment_term_id) {
                this.shipment_term_id = shipment_term_id;
            }

            public void setShipment_terms(String shipment_terms) {
                this.shipment_terms = shipment_terms;
            }

            public void setSymbol(String symbol) {
                this.symbol = symbol;
            }

            public void setUpdated_at(String updated_at) {
                this.updated_at = updated_at;
            }

            /**
             * One order line. sales_order_id is a plain int stored on its own, so nothing ties it
             * to the id of the ErpDataDTO whose items list holds this line.
             */
            public static class ItemsDTO {

                /**
                 * int, not boolean, so any integer set here is kept; nothing in these classes
                 * filters a line out by this value.
                 */
                private int active;
                private String created_at;
                private int created_by_user_id;
                private String estimated_shipment_date;
                /**
                 * Sub-lines of this line; null until setExtraItems runs, and shared with the
                 * caller's list when it does.
                 */
                private List<ExtraItemsDTO> extraItems;
                /**
                 * final_price and unit_price are independent ints; no method derives one from the
                 * other or from qty, so a line with qty 3 and unit_price 10 keeps whatever
                 * final_price was set, not 30.
                 */
                private int final_price;
                /**
                 * id of the line itself; separate from item_id, and both read 0 if unset.
                 */
                private int id;
                /**
                 * int flag with no range check, like active.
                 */
                private int is_repurchase_machine;
                private int item_id;
                private String item_name;
                /**
                 * item_name and item_name_zh are two separate strings; neither falls back to the
                 * other when null.
                 */
                private String item_name_zh;
                private int item_type_id;
                private int last_edited_user_id;
                /**
                 * machine_types_zh is one String; no splitting into several types happens here.
                 */
                private String machine_types_zh;
                /**
                 * qty and return_qty are set independently; nothing keeps return_qty at or below
                 * qty, so a line can hold qty 2 and return_qty 5.
                 */
                private int qty;
                private int return_qty;
                private int sales_order_id;
                private int unit_price;
                /**
                 * Stored as given text, like the other timestamps in this tree.
                 */
                private String updated_at;

                public int getActive() {
                    return active;
                }

                public String getCreated_at() {
                    return created_at;
                }

                public int getCreated_by_user_id() {
                    return created_by_user_id;
                }

                public String getEstimated_shipment_date() {
                    return estimated_shipment_date;
                }

                /**
                 * May return null; check before iterating.
                 */
                public List<ExtraItemsDTO> getExtraItems() {
                    return extraItems;
                }

                public int getFinal_price() {
                    return final_price;
                }

                public int getId() {
                    return id;
                }

                public int getIs_repurchase_machine() {
                    return is_repurchase_machine;
                }

                public int getItem_id() {
                    return item_id;
                }

                public String getItem_name() {
                    return item_name;
                }

                public String getItem_name_zh() {
                    return item_name_zh;
                }

                public int getItem_type_id() {
                    return item_type_id;
                }

                public int getLast_edited_user_id() {
                    return last_edited_user_id;
                }

                public String getMachine_types_zh() {
                    return machine_types_zh;
                }

                public int getQty() {
                    return qty;
                }

                public int getReturn_qty() {
                    return return_qty;
                }

                public int getSales_order_id() {
                    return sales_order_id;
                }

                public int getUnit_price() {
                    return unit_price;
                }

                public String getUpdated_at() {
                    return updated_at;
                }

                public void setActive(int active) {
                    this.active = active;
                }

                public void setCreated_at(String created_at) {
                    this.created_at = created_at;
                }

                public void setCreated_by_user_id(int created_by_user_id) {
                    this.created_by_user_id = created_by_user_id;
                }

                public void setEstimated_shipment_date(String estimated_shipment_date) {
                    this.estimated_shipment_date = estimated_shipment_date;
                }

                /**
                 * Stores the given list reference unchanged, including null.
                 */
                public void setExtraItems(List<ExtraItemsDTO> extraItems) {
                    this.extraItems = extraItems;
                }

                public void setFinal_price(int final_price) {
                    this.final_price = final_price;
                }

                public void setId(int id) {
                    this.id = id;
                }

                public void setIs_repurchase_machine(int is_repurchase_machine) {
                    this.is_repurchase_machine = is_repurchase_machine;
                }

                public void setItem_id(int item_id) {
                    this.item_id = item_id;
                }

                public void setItem_name(String item_name) {
                    this.item_name = item_name;
                }

                public void setItem_name_zh(String item_name_zh) {
                    this.item_name_zh = item_name_zh;
                }

                public void setItem_type_id(int item_type_id) {
                    this.item_type_id = item_type_id;
                }

                public void setLast_edited_user_id(int last_edited_user_id) {
                    this.last_edited_user_id = last_edited_user_id;
                }

                public void setMachine_types_zh(String machine_types_zh) {
                    this.machine_types_zh = machine_types_zh;
                }

                public void setQty(int qty) {
                    this.qty = qty;
                }

                public void setReturn_qty(int return_qty) {
                    this.return_qty = return_qty;
                }

                public void setSales_order_id(int sales_order_id) {
                    this.sales_order_id = sales_order_id;
                }

                public void setUnit_price(int unit_price) {
                    this.unit_price = unit_price;
                }

                public void setUpdated_at(String updated_at) {
                    this.updated_at = updated_at;
                }

                /**
                 * A sub-line with the same fields as ItemsDTO plus related_id and without
                 * extraItems, so sub-lines cannot hold further sub-lines and the tree ends at this
                 * level.
                 */
                public static class ExtraItemsDTO {

                    /**
                     * int, not boolean, so any integer set is kept, as in ItemsDTO.
                     */
                    private int active;
                    private String created_at;
                    private int created_by_user_id;
                    private String estimated_shipment_date;
                    private int final_price;
                    private int id;
                    private int is_repurchase_machine;
                    private int item_id;
                    private String item_name;
                    private String item_name_zh;
                    private int item_type_id;
                    private int last_edited_user_id;
                    private String machine_types_zh;
                    private int qty;
                    /**
                     * Plain int; nothing here checks that it matches the id of any ItemsDTO, and
                     * it reads 0 when unset.
                     */
                    private int related_id;
                    private int return_qty;
                    private int sales_order_id;
                    /**
                     * unit_price and final_price here are ints set independently, as in ItemsDTO,
                     * so no total is computed from qty.
                     */
                    private int unit_price;
                    private String updated_at;

                    public int getActive() {
                        return active;
                    }

                    public String getCreated_at() {
                        return created_at;
                    }

                    public int getCreated_by_user_id() {
                        return created_by_user_id;
                    }

                    public String getEstimated_shipment_date() {
                        return estimated_shipment_date;
                    }

                    public int getFinal_price() {
                        return final_price;
                    }

                    public int getId() {
                        return id;
                    }

                    public int getIs_repurchase_machine() {
                        return is_repurchase_machine;
                    }

                    public int getItem_id() {
                        return item_id;
                    }

                    public String getItem_name() {
                        return item_name;
                    }

                    public String getItem_name_zh() {
                        return item_name_zh;
                    }

                    public int getItem_type_id() {
                        return item_type_id;
                    }

                    public int getLast_edited_user_id() {
                        return last_edited_user_id;
                    }

                    public String getMachine_types_zh() {
                        return machine_types_zh;
                    }

                    public int getQty() {
                        return qty;
                    }

                    /**
                     * Returns 0 for a sub-line whose related_id was never set, which a caller
                     * cannot tell from a real 0.
                     */
                    public int getRelated_id() {
                        return related_id;
                    }

                    public int getReturn_qty() {
                        return return_qty;
                    }

                    public int getSales_order_id() {
                        return sales_order_id;
                    }

                    public int getUnit_price() {
                        return unit_price;
                    }

                    public String getUpdated_at() {
                        return updated_at;
                    }

                    public void setActive(int active) {
                        this.active = active;
                    }

                    public void setCreated_at(String created_at) {
                        this.created_at = created_at;
                    }

                    public void setCreated_by_user_id(int created_by_user_id) {
                        this.created_by_user_id = created_by_user_id;
                    }

                    public void setEstimated_shipment_date(String estimated_shipment_date) {
                        this.estimated_shipment_date = estimated_shipment_date;
                    }

                    public void setFinal_price(int final_price) {
                        this.final_price = final_price;
                    }

                    public void setId(int id) {
                        this.id = id;
                    }

                    public void setIs_repurchase_machine(int is_repurchase_machine) {
                        this.is_repurchase_machine = is_repurchase_machine;
                    }

                    public void setItem_id(int item_id) {
                        this.item_id = item_id;
                    }

                    public void setItem_name(String item_name) {
                        this.item_name = item_name;
                    }

                    public void setItem_name_zh(String item_name_zh) {
                        this.item_name_zh = item_name_zh;
                    }

                    public void setItem_type_id(int item_type_id) {
                        this.item_type_id = item_type_id;
                    }

                    public void setLast_edited_user_id(int last_edited_user_id) {
                        this.last_edited_user_id = last_edited_user_id;
                    }

                    public void setMachine_types_zh(String machine_types_zh) {
                        this.machine_types_zh = machine_types_zh;
                    }

                    public void setQty(int qty) {
                        this.qty = qty;
                    }

                    public void setRelated_id(int related_id) {
                        this.related_id = related_id;
                    }

                    public void setReturn_qty(int return_qty) {
                        this.return_qty = return_qty;
                    }

                    public void setSales_order_id(int sales_order_id) {
                        this.sales_order_id = sales_order_id;
                    }

                    public void setUnit_price(int unit_price) {
                        this.unit_price = unit_price;
                    }

                    public void setUpdated_at(String updated_at) {
                        this.updated_at = updated_at;
                    }
                }
            }
        }
    }
}
