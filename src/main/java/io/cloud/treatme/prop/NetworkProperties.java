/*
 * Collects network settings as interface constants: endpoint paths, base URIs built through
 * server(), timeouts, status strings and action codes. Classes such as SharePlatform implement the
 * interface to use these names without qualification. All fields are implicitly public, static and
 * final, and they are computed once when the interface is initialized. The treatme.server property
 * therefore only takes effect if it is set before the first use.
 */
package io.cloud.treatme.prop;

/**
 * 网络请求协议配置参数
 * 
 */
public interface NetworkProperties {
	/**
	 * Ends with "/treatwo/rest/", so the relative endpoint paths below are written without a
	 * leading slash. A server value S gives S + "/treatwo/rest/".
	 */
	static String BASE_URI = server("http://203.0.113.10:8080") + "/treatwo/rest/";
	static String UPLOAD_IMG_URI = server("http://203.0.113.10:8080") + "/treatwo/fileUpload";
	/**
	 * This and DEFAULT_IMG_URI are relative paths that begin with a slash, meant to be joined onto
	 * an image or server base.
	 */
	static String BUSINESS_DEFAULT_IMG = "/treatwofile/uploadfile/business_default_show.jpg";
	static String DEFAULT_IMG_URI = "/treatwofile/uploadfile/icon_default_head.png";
	/**
	 * Has no trailing slash, so SharePlatform joins relative picture paths directly onto it.
	 */
	static String IMG_BASE_RUI = server("http://img.app.example:8080");
	/**
	 * Ends with "/", so the page paths appended to it, such as ticketDescription and the invite
	 * registration link, start without one.
	 */
	static String Base_IP = server("http://203.0.113.10:8080") + "/";
	/**
	 * Both timeouts are in milliseconds: 15000 for ordinary requests and 30000 for uploads.
	 */
	static int CONNECTION_TIME_OUT = 15 * 1000;
	static int UPLOAD_TIME_OUT = 30 * 1000;
	/**
	 * These uppercase values differ from the lowercase statusSueccess and statusFail further down.
	 * SharePlatform compares reply status against statusSueccess.
	 */
	static String SUCCESS = "SUCCESS";
	static String FAIL = "FAIL";
	static String NETWORK_EX_MSG = "网络异常，请重试！";
	static String DATA_EX_MSG = "网络异常，请重试！";

	// 券说明页面
	static String ticketDescription = Base_IP
			+ "treatwo/page/ticketDescription.html";

	// 第三方交易成功状态
	static String statusPaySuccess = "TRADE_SUCCESS";
	// 支付宝标志
	static String typeAlipy = "alipay";
	// 微信支付标志
	static String typeWechat = "wxpay";

	// 自拍图片类型
	static String typePhotoDynamic = "DynamicAlbum";
	static String typePhotoPrivate = "SelfAlbum";
	static String typePhotoCommon = "Common";

	// 评论抢券配置信息
	static String getTicketPublicComment = "ticketPublicComment/getTicketPublicComment";
	// 发布评论
	static String publishPublicComment = "ticketPublicComment/publishPublicComment";
	// 抢取优惠券详情
	static String getGrabTicketDetail = "ticket/grabTicketDetail";

	/**
	 * 性别参数
	 */
	static String gender_male = "Male";
	static String gender_female = "Female";

	// 发送短信的URL
	static String sendSms = "sms/sendSms";
	// 请求是否展示发送短信的接口
	static String findSmsSwitch = "sysParam/findSmsSwitch";
	// 获取国家列表的接口
	static String countryList = "common/getCountry";

	// 绑定手机的接口
	static String bindingCellphone = "user/bindingCellphone";

	// 获取图片列表的URL
	static String findUserPic = "userPicUrl/findUserPic";

	static String get_Token = "common/getToken";
	static String flush_img = "user/findStartImg";

	static String apkVersionUpdata = "user/findVersion";

	static String userDetial = "user/findPersonalInfo";

	static String log_out = "user/logout";

	static String userRegister = "user/addUser";

	static String userLogin = "user/login";
	// 获取滚动消息
	static String ticket_scroll_msg = "user/getHomePageInfo";

	// 获取抵用券详情
	static String ticket_Detial = "ticket/getTicketDetail";
	// 查询抵用券
	static String select_ticket = "ticket/findTickets";

	// 查询资产
	static String find_account = "account/findAccountByUserId";
	// 修改交易密码
	static String modify_pay_pwd = "user/resetPayPassword";

	// 消息记录
	static String message_reord = "userActionFlow/getUserActionFlow";
	// 更新消息为已读
	static String message_read = "notice/updateNoticeIsRead";
	// 系统消息
	static String system_notify = "user/findSysNotice";

	// 排行榜
	static String rank_list = "rank/getRank";

	// 粉丝列表
	static String my_fans = "/userRelation/findMyFans";
	// 暴君列表
	static String my_tyrant = "userRelation/findMyFollow";
	// 添加粉丝
	static String add_fans = "userRelation/addFollow";
	// 取消粉丝
	static String cancle_fans = "userRelation/cancelFollow";
	// 点赞
	static String add_prize = "userRelation/addLike";
	// 取消点赞
	static String cancle_prize = "userRelation/cancelLike";
	// 查看别人信息
	static String other_usr_info = "user/findUserInfo";

	// 分享配置内容
	static String share_content = "shareContent/getRandomShareContent";
	// 分享返回处理
	static String share_callback = "shareContent/handleShareCallback";
	// 邀请好友分享URL配置
	static String share_invite_url = Base_IP
			+ "mobile/download.html";

	// 商家类型的二/三级列表
	static String getParentMerchantType = "merchantType/findMerchantParentType";
	static String getChildMerchantType = "merchantType/findMerchantTypeDetail";
	// 商家中心二/三级列表
	static String getBusinessCenterParent = "businessCenter/getZones";
	static String getBusinessCenterChild = "businessCenter/getBusinessCenters";

	// 优惠券配置
	static String ticket_rule = "sysParam/findTicketRule";
	// 首次进入默认优惠券数量
	static String new_user_count = "sysParam/findRegistTicketAmount";
	// 优惠券抵用和全额配置
	static String ticket_limite = "sysParam/findTicketQuotaAndRelif";
	// 第三方消费预下单接口
	static String business_pay = "pay/consumeByThird";
	// 第三方消费回调通知接口
	static String business_pay_callback = "pay/consumeByThirdCallback";
	// 消费商家扫码接口
	static String business_consume = "pay/consumeByCoinAndTicket";
	// 胭脂币和优惠券消费
	static String business_consume_rule = "pay/scanCodeConsume";
	// 胭脂币支付
	static String pay_gold = "pay/reliefByCoin";
	// 第三方支付
	static String pay_alipay = "pay/reliefByThird";
	// 第三方支付回调
	static String pay_callbak = "pay/reliefByThirdCallback";
	
	// 获取优惠券下单支付提示语接口
	static String business_pay_toast = "pay/consumeDiscountPic";

	// 消息提示
	static String message_system_rocord = "notice/getSysNotice";

	// 商家大全
	static String business_list = "merchant/getMerchantList";
	// 商家详情
	static String business_detail = "merchant/getMerchantDetail";
	// 抢券
	static String ticket_rob = "ticket/grabTicket";
	// 按类型查询用户的券
	static String manager_ticket = "userTicketAsso/findTicketByUserIdAndType";
	// 列表
	static String list_ticket = "ticket/findTicketByStatus";

	/**
	 * The regex is anchored at both ends and allows 6 to 18 letters, digits or underscores. For
	 * example, "abc_12" matches, while "abc12" is too short and "abc-123" fails because of the
	 * hyphen.
	 */
	static String rulePassword = "^[a-zA-Z0-9_]{6,18}$";// 6~18位字母、数字或下划线组成的字符串

	// 第三方登录
	static String thirdLogin = "user/ThirdUserLogin";

	// 重置密码
	static String resetPwd = "user/resetPassword";
	// 完善用户信息
	static String perfectPersonalInfo = "user/perfectPersonalInfo";

	// 已消费
	static String statusTicketConsumed = "Consumed";
	// 抢券
	static String statusTicketRobbed = "Robbed";
	// 失效
	static String statusTicketInvalid = "Invalid";

	// 成功
	static String statusSueccess = "success";
	// 失败
	static String statusFail = "fail";

	// 抢券
	static String actionRob = "Grab";
	// 邀请码
	static String actionInvete = "Invite";
	// 领券
	static String actionTicket = "Relief";
	// 消费
	static String actionBusiness = "Consume";
	// 商家分享
	static String actionShare = "Share";

	// 服务器地址：设置系统属性 treatme.server（如 http://127.0.0.1:8080）时代替代码里的地址 own
	static String server(String own) {
		// System.getProperty returns own when treatme.server is unset. Every constant built from
		// this call reads the property once, during interface initialization.
		return System.getProperty("treatme.server", own);
	}
}
