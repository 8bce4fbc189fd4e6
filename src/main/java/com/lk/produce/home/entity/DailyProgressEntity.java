/*
 * Serializable value holder for a message date string and an Integer type, with equality and
 * hashing defined by those two fields.
 */
package com.lk.produce.home.entity;

import java.io.Serializable;
import java.util.Objects;

public class DailyProgressEntity implements Serializable {
    public String msgDate;

    public Integer type;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DailyProgressEntity that = (DailyProgressEntity) o;
        // Objects.equals treats two nulls as equal, so two instances with both fields null compare
        // equal.
        return Objects.equals(msgDate, that.msgDate) && Objects.equals(type, that.type);
    }

    @Override
    public int hashCode() {
        return Objects.hash(msgDate, type);
    }
}
