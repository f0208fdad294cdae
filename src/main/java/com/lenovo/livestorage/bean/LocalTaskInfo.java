/*
 * Records, per task id and task type, how the user chose to handle a same-name file, using the
 * CHOOSE_TYPE values.
 */
package com.lenovo.livestorage.bean;

public class LocalTaskInfo {
	/**
	 * These are the values for selectCover. A new object holds 0, which is CHOOSE_TYPE_NOTCHOOSE,
	 * until a choice is set.
	 */
	public static final int CHOOSE_TYPE_NOTCHOOSE = 0;
	public static final int CHOOSE_TYPE_COVER = 1;
	public static final int CHOOSE_TYPE_RENAME = 2;
	public static final int CHOOSE_TYPE_DONOTHING = 3;
	private long id;
	private int taskType;
	//当上传或下载任务发现本地有同名文件时，需要弹窗让用户选择处理方式,selectCover字段即为选择
	private int selectCover;

	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public int getTaskType() {
		return taskType;
	}
	public void setTaskType(int taskType) {
		this.taskType = taskType;
	}
	public int getSelectCover() {
		return selectCover;
	}
	public void setSelectCover(int selectCover) {
		this.selectCover = selectCover;
	}
	@Override
	public String toString() {
		return "LocalTaskInfo = [id = "+id+"] [taskType = "+taskType+"] [selectCover = "+selectCover+"]";
	}

	
	
}
