/*
 * One daily message from a user on msgDate: the text, the sender's portrait, read and status
 * codes, and its links to related objects. Its comments, files and related goal responses are
 * nested lists. Every nested type is Serializable, so a whole item can be stored or passed in a
 * Bundle.
 */
package com.lk.produce.function.arrangement.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class WorkDailyItem implements Serializable {

    /**
     * Read from either JSON name, but held as a single String rather than a list.
     */
    @SerializedName(value = "relateObjIds", alternate = {"relationObjId"})
    public String relateObjIds;

    public Integer id;
    public Integer deptId;
    public String username;

    public Integer userId; // 选择的 员工Id
    public Integer msgUserId;
    public String msgDate; // 日期
    public String msg; // 发送的消息数据
    public String portraitUrl; //    发送人的 头像
    public Integer read;
    public Integer status;
    public Integer location;
    public String mniAppPath;
    public Integer msgType;
    public String creator;
    public String relateObjKeys;
    /**
     * Ids to delete, held as Long, whereas the other ids here are Integer.
     */
    public List<Long> deleteIds;

    public List<CommentItem> comments;
    public List<WorkMsgFileItem> msgFiles;
    public List<SelectGoatResp> relationObjs;

    public String creatorZh;
    public String modifyTm;

    public String createTm;
    public String modifier;

    /**
     * Defaults to false and is not tied to any JSON name here.
     */
    public boolean offline;

    /**
     * Comment on a message, linked to it by msgId, with the commenter's id and portrait.
     */
    public static class CommentItem implements Serializable {

        public Integer id;
        public Integer msgId;
        public String comment;
        public Integer commentUserId;
        /**
         * Declared as Object, so Java serialization succeeds only if the value held here is
         * Serializable.
         */
        public Object pushStatus;
        public String miniappPath;
        public String createTm;
        public Object modifyTm;
        public String creator;
        public Object modifier;
        public Integer flag;
        public String portraitUrl;//头像地址


        /**
         * Prints every field for logging, with commentUserId printed ahead of comment.
         */
        @Override
        public String toString() {
            return "CommentItem{" +
                    "id=" + id +
                    ", msgId=" + msgId +
                    ", commentUserId=" + commentUserId +
                    ", comment='" + comment + '\'' +
                    ", pushStatus=" + pushStatus +
                    ", miniappPath='" + miniappPath + '\'' +
                    ", createTm='" + createTm + '\'' +
                    ", modifyTm=" + modifyTm +
                    ", creator='" + creator + '\'' +
                    ", modifier=" + modifier +
                    ", flag=" + flag +
                    ", portraitUrl='" + portraitUrl + '\'' +
                    '}';
        }
    }


}
