/*
 * Adds comment text and its objective id to the BaseEntity fields.
 */
package com.lk.produce.function.worknew.entity;

public class OKRCommentListDTO extends BaseEntity {

    public String comment;

    public Integer objFirstId;
}
