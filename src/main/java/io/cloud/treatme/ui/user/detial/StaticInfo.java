/*
 * Holds constant lookup tables as interface fields, mostly pairs of parallel arrays where the
 * label at index i goes with the server id at the same index. Code picks a label by position and
 * sends the id at that position, so lengths and order must stay matched whenever entries are added
 * or moved.
 */
package io.cloud.treatme.ui.user.detial;

import io.cloud.treatme.R;

/**
 * 注册、资料和发券页面用的固定数据表，id与服务器一致
 */
public interface StaticInfo {

	// 券类型，下标+2为类型：2粮票，3粮补
	String[] ticketArray = { "粮票", "粮补" };

	// 国家，只支持第一个
	String[] countryArray = { "中国", "中国香港", "中国澳门", "中国台湾", "美国" };
	/**
	 * Ids equal index + 1 in every table here, but callers should read the id array rather than
	 * compute it.
	 */
	int[] countryId = { 1, 2, 3, 4, 5 };

	// 选择国家弹窗：国旗、名称、区号、货币，与countryArray对应
	int[] imageList = { R.drawable.icon_flag_cn, R.drawable.icon_flag_hk, R.drawable.icon_flag_mo,
			R.drawable.icon_flag_tw, R.drawable.icon_flag_us };
	/**
	 * title is the same array object as countryArray, not a copy, so changing an entry of one
	 * changes both.
	 */
	String[] title = countryArray;
	/**
	 * Dialing codes are kept without a leading plus sign.
	 */
	String[] countryMa = { "86", "852", "853", "886", "1" };
	String[] currency = { "CNY", "HKD", "MOP", "TWD", "USD" };

	// 学历
	String[] educationArray = { "初中及以下", "高中", "中专", "大专", "本科", "硕士", "博士" };
	int[] educationId = { 1, 2, 3, 4, 5, 6, 7 };

	// 行业
	String[] vocationArray = { "计算机/互联网", "通信/电子", "金融/银行/保险", "教育/培训", "医疗/医药", "房地产/建筑",
			"贸易/零售", "餐饮/酒店/旅游", "制造业", "交通/物流", "文化/传媒/广告", "政府/事业单位", "学生", "其他" };
	int[] vocationId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14 };

	// 职务：7个大类，每类的职务名互不相同
	String[] careerArrayParent = { "管理", "技术", "销售/市场", "职能", "服务", "自由职业", "其他" };
	/**
	 * The seven child groups hold 4, 5, 4, 4, 6, 4 and 5 titles, 32 in all, matching the 32
	 * entries of careerId. A child's flat index is the sum of the earlier group sizes plus its own
	 * index; the first title of group 2 sits at 4 + 5 = 9, id 10.
	 */
	String[] careerArrayChlid0 = { "企业主", "高层管理", "中层管理", "基层管理" };
	String[] careerArrayChlid1 = { "软件工程师", "硬件工程师", "设计师", "研究员", "技术员" };
	String[] careerArrayChlid2 = { "销售", "市场", "客户服务", "商务拓展" };
	String[] careerArrayChlid3 = { "人力资源", "财务", "行政", "法务" };
	String[] careerArrayChlid4 = { "教师", "医生", "护士", "厨师", "服务员", "司机" };
	String[] careerArrayChlid5 = { "自由职业者", "个体经营", "艺术家", "作家" };
	String[] careerArrayChlid6 = { "学生", "公务员", "军人", "退休", "其他职业" };
	// 与careerArrayChlid0到6依次连起来的职务对应
	int[] careerId = { 1, 2, 3, 4,
			5, 6, 7, 8, 9,
			10, 11, 12, 13,
			14, 15, 16, 17,
			18, 19, 20, 21, 22, 23,
			24, 25, 26, 27,
			28, 29, 30, 31, 32 };

	// 兴趣爱好，每行4个
	String[] interestArray = { "美食", "旅游", "电影", "音乐", "阅读", "摄影", "运动", "健身", "游戏", "购物", "宠物", "绘画",
			"书法", "舞蹈", "唱歌", "钓鱼", "篮球", "足球", "公益", "时尚" };
	/**
	 * Twenty interests line up with twenty ids.
	 */
	int[] interestId = { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20 };
}
