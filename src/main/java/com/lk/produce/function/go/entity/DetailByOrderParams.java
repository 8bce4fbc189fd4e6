/*
 * Holds the two request values, an int area and a String coding, each set and read through plain
 * accessors with no checks.
 */
package com.lk.produce.function.go.entity;

public class DetailByOrderParams {

    private int area;
    private String coding;

    public int getArea() {
        return area;
    }

    public String getCoding() {
        return coding;
    }

    public void setArea(int area) {
        this.area = area;
    }

    public void setCoding(String coding) {
        this.coding = coding;
    }
}
