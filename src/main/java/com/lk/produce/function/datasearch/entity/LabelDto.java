/*
 * Pairs a title and a label; toString quotes both, giving LabelDto{title='a', label='b'}, and a
 * null field prints as 'null'.
 */
package com.lk.produce.function.datasearch.entity;

import java.io.Serializable;

public class LabelDto implements Serializable{
    public String title;
    public String label;

    @Override
    public String toString() {
        return "LabelDto{" +
                "title='" + title + '\'' +
                ", label='" + label + '\'' +
                '}';
    }
}
