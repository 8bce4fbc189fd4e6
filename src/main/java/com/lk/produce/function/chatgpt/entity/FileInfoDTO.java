/*
 * Describes a file by id, name and title list, and gives file_name as its display text through
 * TextProvider, which is null if no name is set.
 */
package com.lk.produce.function.chatgpt.entity;

import com.lk.produce.core.http.BaseResp;

import java.util.List;

import com.github.gzuliyujiang.wheelview.contract.TextProvider;

public class FileInfoDTO extends BaseResp implements TextProvider {

  public Integer id;
  public String file_name;
  public List<String> title_list;

  @Override
  public String provideText() {
    return file_name;
  }
}
