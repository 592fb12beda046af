/*
 * Holds a status, a totalCount and a params object with one String field named set.
 */
package io.cloud.treatme.bean.json;

public class FindSmsJsonBean {

	public String status;

	public int totalCount;

	public FindSmsBean params;

	public class FindSmsBean {

		public String set;
	}
}
