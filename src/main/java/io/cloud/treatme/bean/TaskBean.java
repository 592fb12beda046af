/*
 * Display record for a task: title, condition, prize text and a completion flag.
 */
package io.cloud.treatme.bean;

/**
 * 任务的数据类型
 */
public class TaskBean {

	public String strTitle;
	public String strCondition;
	public String strPrize;
	public boolean booIsComplete;

}
