/*
 * Holds only a status and a detail payload with the merchant, consumeCount and its rating values.
 */
package io.cloud.treatme.bean.json;

import io.cloud.treatme.bean.MerchantBean;

public class BusinessDetailJsonBean {

	public String status;

	public BusinessDetail params;

	public class BusinessDetail {
		public MerchantBean merchant;
		public int consumeCount;
		public float environment;// 环境评分
		public float flavor;// 口味评分
		public float service;// 服务评分
		/**
		 * The overall score is an int while the three sub-scores above are floats.
		 */
		public int score;// 总评分
	}

}
