/*
 * Response whose params holds two lists of the same MessageInfo type, userActionFlows and notices,
 * kept apart by key.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.MessageInfo;

import java.util.ArrayList;

public class MessageJsonBean {

	public int code;

	public String msg;

	public String status;

	public Message params;

	public class Message {
		public ArrayList<MessageInfo> userActionFlows;
		public ArrayList<MessageInfo> notices;
	}
}
