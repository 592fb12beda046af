/*
 * Serializable extended user profile that links to a user through userId and holds level id, love
 * points, referral code, personal details, contact handles, location hierarchy and work fields;
 * toString lists most of them.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class UserProfileBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * id, userId and levelId are boxed types, so an unset value is null, while lovePoint and the
	 * other int fields default to zero.
	 */
	public Long id;

	public Long userId;

	public Integer levelId;

	public int lovePoint;

	public String referralCode;

	public String gender;

	public Date birthday;

	public String portraitUrl;

	public String userSignature;

	public int occupationId;

	public String detailAddress;

	public String qq;

	public String email;

	public String facebook;

	public String msn;

	public String firstName;

	public String lastName;

	public String country;

	public String province;

	public String city;

	public String area;

	public String address;

	public Date createDate;

	public Date lastUpdate;

	/**
	 * TestData.getUserinfo sets this to 0, alongside firstName and lovePoint.
	 */
	public int userHead;
	public String tempId;

	public String company;

	public int qualificationId;

	public int industryId;

	public String nickname;
	public String cellphone;
	
	
	
	/**
	 * Covers every field except nickname and cellphone, with tempId printed last; null fields
	 * print as null and dates use Date.toString.
	 */
	@Override
	public String toString() {
		return "UserProfileBean [id=" + id + ", userId=" + userId
				+ ", levelId=" + levelId + ", lovePoint=" + lovePoint
				+ ", referralCode=" + referralCode + ", gender=" + gender
				+ ", birthday=" + birthday + ", portraitUrl=" + portraitUrl
				+ ", userSignature=" + userSignature + ", occupationId="
				+ occupationId + ", detailAddress=" + detailAddress + ", qq="
				+ qq + ", email=" + email + ", facebook=" + facebook + ", msn="
				+ msn + ", firstName=" + firstName + ", lastName=" + lastName
				+ ", country=" + country + ", province=" + province + ", city="
				+ city + ", area=" + area + ", address=" + address
				+ ", createDate=" + createDate + ", lastUpdate=" + lastUpdate
				+ ", userHead=" + userHead + ", company=" + company
				+ ", qualificationId=" + qualificationId + ", industryId="
				+ industryId + ", tempId=" + tempId + "]";
	}

}
