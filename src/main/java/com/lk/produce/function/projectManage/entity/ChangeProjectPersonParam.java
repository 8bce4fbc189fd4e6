/*
 * Pairs a list of ids with one int status, so a single request applies that status to every listed
 * id.
 */
package com.lk.produce.function.projectManage.entity;

import java.util.List;

public class ChangeProjectPersonParam {
    public List<Integer> ids;
    public int status;
}
