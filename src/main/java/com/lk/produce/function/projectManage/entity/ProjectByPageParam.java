/*
 * Paging query that carries a page number and page size plus either a keyword or a project code,
 * depending on the constructor used.
 */
package com.lk.produce.function.projectManage.entity;

public class ProjectByPageParam {

  public int pageNum;
  public int pageSize;
  public String projectCode; // 项目唯一编号
  public String keyWord; // 关键字

    /**
     * Keyword search: projectCode stays null, for example new ProjectByPageParam("abc", 1, 20).
     */
    public ProjectByPageParam(String keyWord, int pageNum, int pageSize) {
        this.keyWord = keyWord;
        this.pageNum = pageNum;
        this.pageSize = pageSize;
    }

    /**
     * Search within one project: keyWord stays null. The different parameter order keeps the two
     * String-and-int-int overloads distinct.
     */
    public ProjectByPageParam(int pageNum, int pageSize, String projectCode) {
        this.pageNum = pageNum;
        this.pageSize = pageSize;
        this.projectCode = projectCode;
    }
}
