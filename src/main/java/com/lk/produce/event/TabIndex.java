/*
 * Tabs that can be switched to, each with its position: HOME is 0, MINE is 1.
 */
package com.lk.produce.event;

public enum TabIndex {
    HOME(0), MINE(1);

    public int index;

    TabIndex(int index) {
        this.index = index;
    }
}
