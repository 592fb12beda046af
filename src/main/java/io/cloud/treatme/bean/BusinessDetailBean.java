/*
 * Serializable merchant detail for display: title, area, average spend, integer rating, opening
 * hours, main business, contact, address, center and a list of storefront image addresses.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class BusinessDetailBean implements Serializable {
	// "id":商家ID,
	// "title":商家名称,
	// "area":地区,
	// "avgExpense":平均消费,
	// "ratingScore":评分（五颗星=5）,
	// "saleTime":营业时间(00:00:00-23:59:59),
	// "saleMain":主营业务,
	// "imgeTitle":图片标题,
	// "shopShow":["url1","url2"...],商家门店图片列表,
	// "cellphone":商家联系方式,
	// "detailAddress":详细地址
	// "center":经营中心

	public int id;
	public String title;
	public String area;
	public float avgExpense;
	public int ratingScore;
	/**
	 * Kept as one string in the form given above; nothing in this class parses it.
	 */
	public String saleTime;
	public String saleMain;
	public ArrayList<String> shopShow; // 商家门店图片
	public String imgeTitle;
	public String cellphone;
	public String detailAddress;
	public String center;

}
