/*
 * Serializable merchant record: owner user id, type, names, images, address hierarchy, opening
 * time, wifi and parking as ints, score, consume count, code, distance and map coordinates zoneX
 * and zoneY.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class MerchantBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public int userId;
	public String type;
	public String name;
	public Date createDate;
	public Date lastUpdate;
	public String portraitUrl;
	public String bannerUrl;
	public String address;
	public String detailAddress;
	public String telphone;
	public String intelligentOrdering;
	public String hotProduct;
	public String openTime;
	public int haveWifi;
	public int haveParking;
	public int consumeCount;
	public int score;
	public String mUrl;

	public String code;

	public double distance;
	public String businessCenter;
	public String country;
	public String province;
	public String city;
	public String area;

	public double zoneX;
	public double zoneY;

}
