/*
 * Represents one page of conversation history: a total count, the page position and a list of
 * message entries. Each entry implements ItemTyped, so a multi-type list can pick a row layout
 * from getItemType, which keys on msg_type.
 */
package com.lk.produce.function.clark.entity;

import app.item.ItemTyped;

import java.util.List;

/**
 * 对话历史
 */
public class ClarkHistoryResp {

    public int total_count;
    public int page_number;
    public int page_size;
    public List<ListDTO> list;

    public static class ListDTO implements ItemTyped {
        public int id;
        public int msg_type;
        public String str_data;
        public String sending_platform;
        public String receiving_platform;
        public String sender;
        public String recipient;
        /**
         * Boxed Long, so it is null when the JSON has no create time.
         */
        public Long create_time;
        /**
         * Declared as Object, so Gson fills it with whatever JSON type arrives.
         */
        public Object data_id;
        public int status;
        public int has_completed;
        public String script_class;

        //用于判断当前按钮选中的状态
        public boolean isChecked;
        /**
         * 按钮数据（JSON）
         */
        public String btn_data;
        public String script_name;
        public int is_show;//表示在历史界面不展示
        public int user_type;

        /**
         * Returns msg_type when it is 1, 2, 5 or 6. Any other value, for example 3, is overwritten
         * with 1 in the entry itself, so later reads of msg_type also see 1.
         */
        @Override
        public int getItemType() {
            if (msg_type == 1 ||
                    msg_type == 2 ||
                    msg_type == 5 ||
                    msg_type == 6) {
                return msg_type;
            }
            // 未知类型按 1 处理
            msg_type =  1;
            return msg_type;
        }
    }
}
