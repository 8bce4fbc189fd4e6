/*
 * Response holding a list of chat messages. Each message also serves as an item for a multi-type
 * list adapter, and its item type comes from sent_by_user.
 */
package com.lk.produce.function.chatgpt.entity;

import com.chad.library.adapter.base.entity.MultiItemEntity;

import com.lk.produce.core.http.BaseResp;

import java.util.List;

public class ChatHistoryEntity extends BaseResp {

  public List<ListDTO> messages;


  public static class ListDTO implements MultiItemEntity {
    public String text;
    public Integer sent_by_user;
    public long localId;
    public boolean loadingAnswer = false;
    public String localQuestion;
    public Integer message_id;

    public String session_id;
    public String timestamp;
    public String model_name;
    public String icon;

    public ListDTO() {
    }

    /**
     * Encodes the flag as an Integer: true becomes 1 and false becomes 0.
     */
    public ListDTO(String text, boolean sendByUser) {
      this.text = text;
      this.sent_by_user = sendByUser ? 1 : 0;
    }


    /**
     * Returns type 1 when sent_by_user equals 1 and 0 for any other value. If sent_by_user is
     * null, unboxing it throws a NullPointerException.
     */
    @Override
    public int getItemType() {
      return sent_by_user == 1 ? 1 : 0;
    }
  }
}
