/*
 * Request body for posting a comment: the comment text, a miniAppPath and the msgId of the message
 * commented on.
 */
package com.lk.produce.function.arrangement.entity;

import java.io.Serializable;

public class CommentParam implements Serializable {

    public String comment;
    public String miniAppPath;
    public Integer msgId;

    public CommentParam(String comment, String miniAppPath, Integer msgId) {
        this.comment = comment;
        this.miniAppPath = miniAppPath;
        this.msgId = msgId;
    }
}
