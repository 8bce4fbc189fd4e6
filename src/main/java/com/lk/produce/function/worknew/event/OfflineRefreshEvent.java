/*
 * Carries one int id; the no-argument constructor leaves id at 0.
 */
package com.lk.produce.function.worknew.event;

public class OfflineRefreshEvent {

    public int id;

    public OfflineRefreshEvent(int id) {
        this.id = id;
    }

    public OfflineRefreshEvent() {
    }
}
