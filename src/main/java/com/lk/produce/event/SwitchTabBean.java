/*
 * Event object that names the TabIndex tab to switch to.
 */
package com.lk.produce.event;

public class SwitchTabBean {
    public TabIndex tabIndex;

    public SwitchTabBean(TabIndex tabIndex) {
        this.tabIndex = tabIndex;
    }
}
