/*
 * Task row belonging to an objId with its description, start, end and done times, status, days
 * spent and display strings; getItemType always returns 0, so every task has the same item type.
 */
package com.lk.produce.function.arrangement.entity;

import app.item.ItemTyped;

import java.io.Serializable;

public class TaskListDTO implements Serializable, ItemTyped {

	public int id;
	public int deptId;
	public long objId;
	public String taskDesc;
	public String startTm;
	public String startTmStr; //拼装的时间字符串
	public String endTm;
	public int status;
	public String doneTm;
	public String taskKey;
	public float doDays;//耗时
	public String creator;
	public String modifier;
	public String endTmStr;
	public String createTm;
	public String modifyTm;

	@Override
	public int getItemType() {
		return 0;
	}
}
