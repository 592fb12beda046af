/*
 * Response with code, msg and status whose params lists ZoneBean entries under the key zones.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.ZoneBean;

import java.util.ArrayList;

public class ZoneJsonBean {

	public int code;

	public String msg;

	public String status;

	public Zones params;

	public class Zones {

		public ArrayList<ZoneBean> zones;

	}

}
