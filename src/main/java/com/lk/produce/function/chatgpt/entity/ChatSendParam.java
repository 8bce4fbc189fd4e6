/*
 * Collects the fields of one chat send. The constructor sets input, session, model and filter
 * text, while id, file_name and title stay null until assigned directly.
 */
package com.lk.produce.function.chatgpt.entity;

public class ChatSendParam {

  public String user_input;
  public String session_id;
  public String model;
  public String filter_text;
  public Integer id;
  public String file_name;
  public String title;

  public ChatSendParam(String user_input, String session_id, String model, String filter_text) {
    this.user_input = user_input;
    this.session_id = session_id;
    this.model = model;
    this.filter_text = filter_text;
  }
}
