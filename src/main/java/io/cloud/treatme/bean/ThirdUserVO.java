/*
 * Holds profile data from a third-party login as seven plain string fields, each with a getter and
 * setter that read or write it with no checks or conversion. Every field stays null until its
 * setter runs, so callers must handle absent values such as a missing city or portrait URL.
 */
package io.cloud.treatme.bean;

/**
 * 第三方登录（QQ、微信、Facebook）取得的用户资料
 */
public class ThirdUserVO {

	private String openId;
	private String type;
	private String city;
	private String province;
	private String portraitUrl;
	private String gender;
	private String nickName;

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getPortraitUrl() {
		return portraitUrl;
	}

	public void setPortraitUrl(String portraitUrl) {
		this.portraitUrl = portraitUrl;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
}
