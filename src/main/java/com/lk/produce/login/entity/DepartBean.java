/*
 * Serializable selectable option pairing display text with an id; isSelected starts false in both
 * constructors.
 */
package com.lk.produce.login.entity;

import java.io.Serializable;

public class DepartBean  implements Serializable {
    public String content;
    public Integer id;
    public boolean isSelected;

    public DepartBean() {

    }
    public DepartBean(String content, Integer id) {
        this.content = content;
        this.id = id;
    }
}
