/*
 * Response with code, msg and status whose params holds a list of CountryBean entries under
 * countryList.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.CountryBean;

import java.util.ArrayList;

public class CountryJsonBean {

	public int code;

	public String msg;

	public String status;

	public Country params;

	public class Country {
		public ArrayList<CountryBean> countryList;
	}

}
