/*
 * A titled list of id and content items; the two-argument constructor boxes its int id into the
 * Integer field.
 */
package com.lk.produce.function.logistics.entity;

import java.util.List;

public class LogisticsEntity {
    public String title;

    public List<LogisticsItem> datas;

    public static class LogisticsItem {
        public Integer id;

        public String content;

        public LogisticsItem() {
        }

        public LogisticsItem(int id, String content) {
            this.id = id;
            this.content = content;
        }
    }
}
