package io.cloud.treatme.bean;

public class OrderInfo {

	/**
	 * 订单状态 CREATED, // “已付款” PAYED, // “已确定” COMFIRM, // “已取消” CANCELED, // “已完成”
	 * COMPLETED, // 虚拟券改变(暂时不知道取消是什么样的提示) // 0 没有可用虚拟券 // 1 无法使用虚拟券 // 2 继续使用虚拟券
	 */
	public String orderStatus;
}
