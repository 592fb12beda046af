/*
 * Response whose params holds a picUrl, a boolean picController flag and a moreInfo string.
 */
package io.cloud.treatme.bean.json;

public class ImgShowJsonBean {

	public int code;

	public String msg;

	public String status;

	public ImgShow params;

	public class ImgShow {
		public String picUrl;
		public boolean picController;
		public String moreInfo;
	}

}
