/*
 * Wraps one label string, set through either constructor or the field.
 */
package com.lk.produce.function.quotation.entity;

public class AgreentDTO {
    public String label;

    public AgreentDTO(String label) {
        this.label = label;
    }

    public AgreentDTO() {
    }
}
