/*
 * Plain holder of company, user level, sharing user, name and three integer id lists, with public
 * fields set directly and no behaviour.
 */
package com.lk.produce.login.Invitation.entity;

import java.util.List;

public class CodeParams {
    public int companyId;
    public int userLevel;
    public String shareUsername;
    public String nameZh;
    public List<Integer> departMentIds;
    public List<Integer> roleIds;
    public List<Integer> deptIds;
}
