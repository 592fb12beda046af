/*
 * Response with code, msg and status whose params lists UserPicUrlsBean entries under the
 * capitalised key UserPicUrls.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.UserPicUrlsBean;

import java.util.ArrayList;

public class PhotoJsonBean {

	public int code;

	public String msg;

	public String status;

	public PhotoBean params;

	public class  PhotoBean{
		public ArrayList<UserPicUrlsBean> UserPicUrls;
		
	}
}
