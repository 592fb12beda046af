/*
 * Response whose params holds a FansInfoBean, a TicketExpand and two counts, with a status of its
 * own.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.FansInfoBean;
import io.cloud.treatme.bean.TicketExpand;

public class UserInfoVoJsonBean {

	public int code;

	public String msg;

	public String status;

	public Fansdata params;

	public class Fansdata {
		public FansInfoBean userInfoVO;
		/**
		 * Separate from the outer status field, so the two can hold different values in one reply.
		 */
		public String status;
		public int totalCount;
		public int robbedCount;
		public TicketExpand ticket;
	}

}
