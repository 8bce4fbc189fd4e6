/*
 * Bundles a session id with limit, offset and reverse values; all four are boxed types, so any of
 * them may be left null.
 */
package com.lk.produce.function.chatgpt.entity;

public class ChatHistoryParam {

  public String session_id;
  public Integer limit;
  public Integer offset;
  public Boolean reverse;

  public ChatHistoryParam(String session_id, Integer limit, Integer offset, Boolean reverse) {
    this.session_id = session_id;
    this.limit = limit;
    this.offset = offset;
    this.reverse = reverse;
  }
}
