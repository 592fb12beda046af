/*
 * Serializable profile of a user as shown to another user: identity, level, location, whether they
 * are liked or followed, and counts and total amounts got and sent.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;

public class FansInfoBean implements Serializable {

	public int userId;
	public String nickName;
	public String portraitUrl;
	public String gender;
	public String firstName;
	public String lastName;
	public int level;
	public String levelName;
	public String province;
	public String city;
	public boolean liked;
	public boolean followed;
	public int likeNum;
	public int getNum;
	public int sentNum;
	public double getTotalAmount;
	public double sentTotalAmount;
	public String cellphone;
	public int fansNum;

}
