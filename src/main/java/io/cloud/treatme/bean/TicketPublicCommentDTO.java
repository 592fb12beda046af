package io.cloud.treatme.bean;

import java.util.Date;

/**
 * 历史评论
 */
public class TicketPublicCommentDTO {

//	{"id": 评论ID,
//	"userId": 用户ID,
//	"content":内容,
//	"createDate": 创建时间,
//	"ticketId": 券ID
//	"nickName":昵称,
//	"gender":性别,
//	"portraitUrl":头像URL}
	
	public String content;
	public Date createDate;
	public String nickName;
	public String gender;
	public String portraitUrl;
	/**
	 * A boxed Long may be null; unboxing a null throws NullPointerException.
	 */
	public Long userId;
}
