/*
 * Serializable user account record: id, password, token and its timestamp, nickname, name, gender
 * string, birthday, cellphone and portrait address. The id is a boxed Long, so it can be null.
 */
package io.cloud.treatme.bean;

import java.io.Serializable;
import java.util.Date;

public class UserInfo implements Serializable {

	private static final long serialVersionUID = 1L;
//	"id":用户ID,

	//"password":密码,
	//"token":用户凭证,
	//"timestamp":时间戳,
	//"nickname":昵称,
	//"name":姓名,
	//"gender":性别(0女、1男),
	//"birthday":生日,
	//"cellphone":手机号码,
	//"portraitUrl":头像URL,
	//}
	public Long id;
	public String password;
	public String token;
	public Date timestamp;
	public String nickname;
	public String name;
	public String gender;
	public Date birthday;
	public String cellphone;
	public String portraitUrl;

}
