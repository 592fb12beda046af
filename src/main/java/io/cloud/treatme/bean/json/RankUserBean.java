/*
 * Plain holder of one user's id, cellphone details, attor1 and nickname.
 */
package io.cloud.treatme.bean.json;

public class RankUserBean {
		public int id;
		public String cellphone;
		public String cellphoneBrand;
		public String cellphoneModel;
		public String cellphoneOsVersion;
		public String attor1;
		public String nickname;
	
}
