/*
 * Holds plain String constants naming the possible results of grabbing a coupon. Each value is
 * spelled exactly like its own field name.
 */
package io.cloud.treatme.prop;

/**
 * description : 抢取券的结果
 */
public class GrabTicketResultType {

	public static final String NOChance = "NOChance";//没机会
	public static final String Grabed = "Grabed";//抢过了该优惠券
	public static final String HaveAnotherTicket = "HaveAnotherTicket";//已有一张其他优惠券
	public static final String RobbedEmpty = "RobbedEmpty";//这个优惠券被抢完了
	public static final String GrabSuccess = "GrabSuccess";//抢到优惠券了
	public static final String GrabFail = "GrabFail";// 抢优惠券失败
}
