/*
 * Extends BaseEntity with a comment's text, the author's portrait and user id, its objective id,
 * attached files, and ids of files to delete.
 */
package com.lk.produce.function.worknew.entity;

import com.lk.produce.function.arrangement.entity.WorkMsgFileItem;

import java.util.List;

public class CommentEntity extends BaseEntity {

    public String portraitUrl;

    public Integer objFirstId;

    public Integer userId;

    public String comment;

    public List<Long> deleteFileId;

    public List<WorkMsgFileItem> okrFilesList;
}
