/*
 * Holds a chat session's login type, session id, remark and user id, plus an isLocalSelected flag
 * that starts false.
 */
package com.lk.produce.function.chatgpt.entity;

import com.lk.produce.function.worknew.entity.BaseEntity;

public class ChatSessionDTO extends BaseEntity {

  public String loginType;
  public String sessionId;
  public String remark;
  public Integer userId;
  public boolean isLocalSelected;
}
