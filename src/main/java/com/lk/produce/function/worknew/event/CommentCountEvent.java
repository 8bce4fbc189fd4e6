/*
 * Carries a count tied to a target id, held in two public fields.
 */
package com.lk.produce.function.worknew.event;

public class CommentCountEvent {
    public int targetId;
    public Integer count;

    public CommentCountEvent(Integer id, Integer count) {
        this.targetId = id;
        this.count = count;
    }
}
