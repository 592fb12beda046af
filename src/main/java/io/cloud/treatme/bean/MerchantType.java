/*
 * Merchant category that links to its parent through parentId, with an icon, a pinyin name, an
 * isShow display flag, a showOrder sort key and a level number.
 */
package io.cloud.treatme.bean;

import java.util.Date;

public class MerchantType {

	public long id;

	public long parentId;

	public String code;

	public String typeName;

	public String typeIconUrl;

	public Date createDate;

	public Date lastUpdate;
	
	/**
	 * 拼音
	 */
	public String englishTypeName;
	
	public int isShow;
	
	public int showOrder;
	
	public int level;
}
