/*
 * Part of the stand-in for the app's own server (see Server.java): the REST endpoints the app
 * calls, with their logic over an in-memory store seeded from seed.json. Replies use the field
 * names of the app's beans (io.cloud.treatme.bean); dates are epoch milliseconds; lists are never
 * null. Tokens are AES/ECB/PKCS5Padding-encrypted with the 16 MD5 bytes of the timestamp text as
 * key and sent as Base64; signs are MD5 hex as the client makes them; a missing, stale or wrong
 * sign answers code 200025.
 */
package server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

class Api {
	static final String APK = "/treatwo/download/treatme.apk";
	static final int OK = 200, FAIL = 200001, NOT_LOGGED_IN = 200025, BAD_MERCHANT = 203007;
	static final String[] PROFILE = {"lovePoint", "referralCode", "gender", "birthday", "portraitUrl", "userSignature",
			"occupationId", "detailAddress", "firstName", "lastName", "country", "province", "city", "createDate",
			"lastUpdate", "company", "qualificationId", "industryId", "nickname", "cellphone"};
	static final String[] TICKET = {"id", "userId", "createDate", "lastUpdate", "totalAmount", "status", "zoneX", "zoneY",
			"zoneZ", "title", "virtual", "num", "type"};

	final JSONObject seed, config;
	final String base;
	/**
	 * Every store here is in memory only and refilled from the seed on each start, so accounts,
	 * sessions, tickets, orders and uploads vanish when the process stops, unlike data a live
	 * server keeps.
	 */
	final Map<Long, JSONObject> users = new LinkedHashMap<>();
	final Map<Long, String[]> sessions = new HashMap<>(); // userId -> {token, timestamp}
	final Map<String, String> anonymous = new HashMap<>(); // timestamp -> token
	final Map<String, String> sms = new HashMap<>(); // cellphone|smsType -> code
	final Map<String, String> lastSms = new HashMap<>(); // cellphone -> last code
	final Map<String, byte[]> files = new HashMap<>(); // uploaded path -> bytes
	final List<JSONObject> tickets = new ArrayList<>(), assos = new ArrayList<>(), merchants = new ArrayList<>(),
			consumes = new ArrayList<>(), comments = new ArrayList<>(), flows = new ArrayList<>(),
			notices = new ArrayList<>(), photos = new ArrayList<>(), orders = new ArrayList<>(), shares = new ArrayList<>();
	final Set<String> follows = new LinkedHashSet<>(), likes = new LinkedHashSet<>(); // "active>passive"
	final Random random = new Random();
	private long lastStamp, lastId = 1000;

	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	Api(JSONObject seed, String base) {
		this.seed = seed;
		this.config = seed.getJSONObject("config");
		this.base = base;
		long now = now();
		for (JSONObject u : seed.getJSONArray("users").toJavaList(JSONObject.class)) {
			// Seeded users and merchants get the start time as createDate and lastUpdate whatever
			// the seed holds, so their dates restart at every launch.
			u.put("createDate", now);
			u.put("lastUpdate", now);
			u.putIfAbsent("interests", new JSONArray());
			users.put(u.getLong("id"), u);
		}
		for (JSONObject m : seed.getJSONArray("merchants").toJavaList(JSONObject.class)) {
			m.put("createDate", now);
			m.put("lastUpdate", now);
			merchants.add(m);
		}
		for (JSONObject n : seed.getJSONArray("notices").toJavaList(JSONObject.class)) {
			notices.add(o("id", id(), "userId", 0L, "type", "System", "title", n.getString("title"), "content",
					n.getString("content"), "action", "", "isRead", "0", "createDate", now, "lastUpdate", now));
		}
		for (JSONObject t : seed.getJSONArray("tickets").toJavaList(JSONObject.class)) {
			publish(users.get(t.getLong("userId")), relief(t.getIntValue("type"), t.getDoubleValue("reliefAmount"),
					t.getIntValue("num"), t.getString("title"), t.getDoubleValue("zoneX"), t.getDoubleValue("zoneY")));
		}
	}

	// ---- envelope and dispatch

	static JSONObject reply(String status, int code, String msg, Object params) {
		return o("status", status, "code", code, "msg", msg, "params", params);
	}

	synchronized JSONObject run(Supplier<JSONObject> endpoint) {
		try {
			return reply("success", OK, "成功", endpoint.get());
		} catch (Fail f) {
			return reply("fail", f.code, f.getMessage(), new JSONObject());
		}
	}

	JSONObject call(String name, String path, Map<String, String> p) {
		return run(() -> dispatch(name, path, p));
	}

	private JSONObject dispatch(String name, String path, Map<String, String> p) {
		switch (name) {
		case "sysParam/findServiceURL":
			String v = config.getJSONObject("version").getString("version");
			return o("serviceURL", o("androidVersion", v, "androidUrl", base, "iosVersion", v, "iosUrl", base));
		case "common/getToken":
			long ts = stamp();
			String token = token();
			anonymous.put("" + ts, token);
			return o("tokenVO", o("token", encrypt(token, ts), "timestamp", ts));
		case "sysParam/findSmsSwitch":
			return o("set", config.getString("smsSwitch"));
		case "sysParam/findRegistTicketAmount":
			return o("ticketAmount", config.getDoubleValue("registTicketAmount"));
		case "user/findStartImg":
			return o("startImg", config.getJSONArray("startImg"), "prefixUrl", base);
		case "user/findVersion":
			JSONObject version = config.getJSONObject("version").clone();
			version.put("url", base + version.getString("url"));
			return o("versioninfo", version);
		case "user/findSysNotice":
			JSONObject notice = config.getJSONObject("sysNotice");
			if (!notice.getBooleanValue("active")) {
				throw fail("暂无系统公告");
			}
			return o("sysNoticeStatus", "success", "sysNotice", notice.getString("text"));
		case "user/login":
			return login(p);
		case "userPicUrl/findUserPic":
			long owner = l(p, "userId", 0);
			return o("UserPicUrls", page(select(photos, x -> x.getLongValue("userId") == owner
					&& "SelfAlbum".equals(x.getString("type"))), p));
		case "sms/sendSms":
			return sendSms(p);
		case "user/addUser":
			return addUser(p);
		case "user/resetPassword":
		case "user/resetPayPassword":
			return resetPassword(name, p);
		case "user/ThirdUserLogin":
			return thirdLogin(p);
		case "shareContent/handleShareCallback":
			// WeChat's own callback comes without a userId and unsigned
			return shareCallback(s(p, "userId") == null ? 0 : signed(path, p), p);
		}
		long uid = signed(path, p);
		JSONObject me = users.get(uid);
		switch (name) {
		case "sysParam/findTicketRule":
			JSONObject rule = config.getJSONObject("ticketRule").clone();
			rule.put("account", account(me));
			return o("ticketRuleVO", rule, "supplementCoefficient", config.getDoubleValue("supplementCoefficient"),
					"supplementMinAmount", config.getDoubleValue("supplementMinAmount"));
		case "user/bindingCellphone":
			return bindCellphone(me, p);
		case "user/logout":
			sessions.remove(uid);
			return new JSONObject();
		case "user/findPersonalInfo":
			JSONObject who = user(l(p, "id", uid));
			return userReply(who, who == me);
		case "user/perfectPersonalInfo":
			return perfectInfo(me, p);
		case "user/getHomePageInfo":
			return homePage(me);
		case "ticket/findTickets":
			return findTickets(p);
		case "ticket/grabTicket":
			return grab(me, p);
		case "ticket/grabTicketDetail":
			return grabDetail(p);
		case "ticket/findTicketByStatus": // an empty list of records or of claims is left out of the reply
			return o("ticketVOs", orNull(page(select(tickets, t -> t.getLongValue("userId") == uid), p).stream()
					.map(t -> o("id", t.get("id"), "title", t.get("title"), "createDate", t.get("createDate"), "num",
							t.get("num"), "totalAmount", t.get("totalAmount"), "type", t.get("type"), "ticketInfoVOs",
							orNull(select(assos, a -> a.getLongValue("ticketId") == t.getLongValue("id")).stream().map(a -> {
								JSONObject u = users.get(a.getLong("userId"));
								return o("amount", a.get("amount"), "num", t.get("num"), "ticketId", t.get("id"),
										"createDate", a.get("createDate"), "totalAmount", t.get("totalAmount"),
										"portraitUrl", u.get("portraitUrl"), "nickName", u.get("nickname"), "cellPhone", u.get("cellphone"));
							}).collect(Collectors.toList()))))
					.collect(Collectors.toList())));
		case "userTicketAsso/findTicketByUserIdAndType":
			int type = "Supplement".equals(s(p, "type")) ? 3 : 2;
			return o("userTicketAssoExVOs", orNull(page(select(assos, a -> a.getLongValue("userId") == uid
					&& a.getIntValue("type") == type), p))); // an empty page comes without its list
		case "ticketPublicComment/getTicketPublicComment":
			long tid = l(p, "ticketId", 0);
			return o("TicketPublicComments", page(select(comments, c -> c.getLongValue("ticketId") == tid), p).stream()
					.map(c -> {
						JSONObject u = users.get(c.getLong("userId"));
						return o("content", c.get("content"), "createDate", c.get("createDate"), "nickName", nick(u),
								"gender", u.get("gender"), "portraitUrl", u.get("portraitUrl"), "userId", u.get("id"));
					}).collect(Collectors.toList()));
		case "ticketPublicComment/publishPublicComment":
			JSONObject commented = ticket(p);
			comments.add(0, o("id", id(), "ticketId", commented.get("id"), "userId", uid, "content", req(p, "content"),
					"publicCommentId", s(p, "publicCommentId"), "createDate", now()));
			return new JSONObject();
		case "merchant/getMerchantList":
			return merchantList(p);
		case "merchant/getMerchantDetail":
			long mid = l(p, "merchantId", 0);
			JSONObject m = merchants.stream().filter(x -> x.getLongValue("id") == mid).findFirst()
					.orElseThrow(() -> fail("商家不存在"));
			return o("merchant", merchant(m, p), "consumeCount", m.get("consumeCount"), "environment",
					m.get("environment"), "flavor", m.get("flavor"), "service", m.get("service"), "score", m.get("score"));
		case "merchantType/findMerchantTypeDetail":
			long parent = l(p, "parentId", 1);
			return o("merchantTypes", select(seed.getJSONArray("merchantTypes").toJavaList(JSONObject.class),
					t -> t.getLongValue("parentId") == parent));
		case "businessCenter/getZones":
			List<JSONObject> zones = seed.getJSONArray("zones").toJavaList(JSONObject.class);
			String asked = s(p, "cityName");
			String city = zones.stream().anyMatch(z -> z.getString("cityName").equals(asked)) ? asked : config.getString("defaultCity");
			return o("zones", select(zones, z -> city.equals(z.getString("cityName"))));
		case "businessCenter/getBusinessCenters":
			long zone = l(p, "zoneId", 0);
			return o("businessCenters", orNull(select(seed.getJSONArray("businessCenters").toJavaList(JSONObject.class),
					b -> b.getLongValue("zoneId") == zone))); // a zone without centres: no list
		case "user/findUserInfo":
			return userCard(me, p);
		case "userRelation/addFollow":
		case "userRelation/cancelFollow":
		case "userRelation/addLike":
		case "userRelation/cancelLike":
			JSONObject other = user(l(p, "passiveUserId", 0));
			if (other == me) {
				throw fail("不能关注自己");
			}
			Set<String> edges = name.endsWith("Follow") ? follows : likes;
			if (name.contains("/add")) {
				edges.add(uid + ">" + other.get("id"));
			} else {
				edges.remove(uid + ">" + other.get("id"));
			}
			return new JSONObject();
		case "userRelation/findMyFans":
		case "userRelation/findMyFollow":
			boolean fans = name.endsWith("Fans");
			List<JSONObject> people = new ArrayList<>();
			for (String edge : follows) {
				String[] ab = edge.split(">");
				if (Long.parseLong(ab[fans ? 1 : 0]) == uid) {
					people.add(0, fans(users.get(Long.parseLong(ab[fans ? 0 : 1])), uid));
				}
			}
			return o("userInfoVOs", page(people, p));
		case "rank/getRank":
			return rank(me, p);
		case "shareContent/getRandomShareContent":
			return shareContent(me, p);
		case "notice/getSysNotice":
			return o("notices", page(select(notices, n -> n.getLongValue("userId") == 0
					|| n.getLongValue("userId") == uid), p));
		case "userActionFlow/getUserActionFlow":
			return o("userActionFlows", page(select(flows, f -> f.getLongValue("userId") == uid), p));
		case "pay/reliefByCoin":
			JSONObject r = relief(p);
			if (me.getDoubleValue("amount") < r.getDoubleValue("total")) {
				throw fail("钱币余额不足");
			}
			me.put("amount", roundMoney(me.getDoubleValue("amount") - r.getDoubleValue("total")));
			publish(me, r);
			return new JSONObject();
		case "pay/reliefByThird":
			JSONObject relief = relief(p);
			return o("payStr", order(me, "relief", p, relief.getDoubleValue("total"), o("relief", relief)));
		case "pay/reliefByThirdCallback":
		case "pay/consumeByThirdCallback":
			return callback(me, name.contains("relief") ? "relief" : "consume", p);
		case "pay/scanCodeConsume":
			JSONObject shop = merchantByCode(p);
			JSONObject best = null;
			for (JSONObject a : select(assos, a -> a.getLongValue("userId") == uid && "Robbed".equals(a.getString("status")))) {
				best = best == null || a.getDoubleValue("amount") > best.getDoubleValue("amount") ? a : best;
			}
			return o("merchant", merchant(shop, p), "userTicketAsso", best, "account", account(me), "discountRate",
					shop.getDoubleValue("discountRate"), "highDiscountAmount", shop.getDoubleValue("highDiscountAmount"));
		case "pay/consumeDiscountPic":
			String code = s(p, "merchantCode");
			JSONObject pic = merchants.stream().filter(x -> x.getString("code").equals(code)).findFirst().orElse(new JSONObject());
			return o("picUrl", pic.getString("discountPic"), "picController", pic.getString("discountPic") != null,
					"moreInfo", pic.getString("discountInfo"));
		case "pay/consumeByCoinAndTicket":
			return consumeByCoin(me, p);
		case "pay/consumeByThird":
			return consumeByThird(me, p);
		}
		throw new Fail(404, "接口不存在：" + name);
	}

	// ---- accounts, SMS, tokens

	private JSONObject sendSms(Map<String, String> p) {
		checkAnonymous("sms/sendSms", p);
		String phone = req(p, "cellphone"), type = req(p, "smsType");
		if (!phone.matches("\\d{6,15}")) {
			throw fail("手机号格式不正确");
		}
		boolean known = byPhone(phone) != null;
		if ("Register".equals(type) && known) {
			throw fail("该手机号已注册");
		}
		if ("RetrievePwd".equals(type) && !known) {
			throw fail("该手机号未注册");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		sms.put(phone + "|" + type, code);
		lastSms.put(phone, code);
		// The code only goes to standard output here; no SMS reaches the phone, so registration,
		// password resets and cellphone binding need the code read from the server's console.
		System.out.println("[treatme server] SMS from 1069057055 to " + phone + " (" + type + "): 【Treat Me】您的验证码是:" + code);
		return new JSONObject();
	}

	private JSONObject addUser(Map<String, String> p) {
		checkAnonymous("user/addUser", p);
		String phone = req(p, "cellphone"), password = req(p, "password");
		checkCode(phone, "Register", p);
		if (byPhone(phone) != null) {
			throw fail("该手机号已注册");
		}
		String referral = s(p, "referralCode");
		JSONObject inviter = referral == null ? null : users.values().stream()
				.filter(u -> referral.equalsIgnoreCase(u.getString("referralCode"))).findFirst().orElseThrow(() -> fail("邀请码不存在"));
		JSONObject u = newUser(p);
		u.put("cellphone", phone);
		u.put("password", password);
		String country = s(p, "country_code");
		for (JSONObject c : seed.getJSONArray("countries").toJavaList(JSONObject.class)) {
			if (c.getString("id").equals(country)) {
				u.put("country", c.getString("name"));
			}
		}
		u.put("currency", s(p, "currency"));
		if (inviter != null) {
			double coins = config.getDoubleValue("inviteCoins");
			u.put("inviterId", inviter.get("id"));
			inviter.put("amount", roundMoney(inviter.getDoubleValue("amount") + coins));
			flow(inviter.getLongValue("id"), "Invite", "邀请好友成功", "你邀请的好友" + mask(phone) + "已注册，奖励" + coins + "元钱币");
		}
		return login(u, p);
	}

	private JSONObject login(Map<String, String> p) {
		String phone = s(p, "cellphone"), password = s(p, "password");
		JSONObject u = phone == null ? null : byPhone(phone);
		if (u == null || password == null || !password.equalsIgnoreCase(u.getString("password"))) {
			throw fail("手机号或密码错误");
		}
		return login(u, p);
	}

	private JSONObject thirdLogin(Map<String, String> p) {
		checkAnonymous("user/ThirdUserLogin", p);
		String type = req(p, "type"), openId = req(p, "openId");
		JSONObject u = users.values().stream()
				.filter(x -> type.equals(x.getString("thirdType")) && openId.equals(x.getString("openId"))).findFirst().orElse(null);
		if (u == null) {
			u = newUser(p);
			u.put("thirdType", type);
			u.put("openId", openId);
			u.put("nickname", s(p, "nickName"));
			for (String k : new String[] {"gender", "portraitUrl", "province", "city"}) {
				u.put(k, s(p, k));
			}
		}
		return login(u, p);
	}

	private JSONObject resetPassword(String name, Map<String, String> p) {
		checkAnonymous(name, p);
		String phone = req(p, "cellphone");
		checkCode(phone, "RetrievePwd", p);
		JSONObject u = byPhone(phone);
		if (u == null) {
			throw fail("该手机号未注册");
		}
		if (name.equals("user/resetPassword")) {
			u.put("password", req(p, "password"));
		} else {
			u.put("payPassword", req(p, "pay_password"));
		}
		return new JSONObject();
	}

	private JSONObject bindCellphone(JSONObject me, Map<String, String> p) {
		String phone = req(p, "cellphone"), password = req(p, "password");
		checkCode(phone, "Register", p);
		JSONObject other = byPhone(phone);
		if (other != null && other != me) {
			throw fail("该手机号已被绑定");
		}
		me.put("cellphone", phone);
		me.put("password", password);
		return userReply(me, true);
	}

	private JSONObject perfectInfo(JSONObject me, Map<String, String> p) {
		if (l(p, "id", me.getLongValue("id")) != me.getLongValue("id")) {
			throw fail("只能修改自己的资料");
		}
		int changed = 0;
		for (String k : new String[] {"nickname", "firstName", "lastName", "gender", "company", "userSignature", "detailAddress"}) {
			if (p.containsKey(k)) {
				me.put(k, p.get(k));
				changed++;
			}
		}
		for (String k : new String[] {"industryId", "occupationId", "qualificationId", "birthday"}) {
			if (s(p, k) != null) {
				me.put(k, l(p, k, 0));
				changed++;
			}
		}
		if (s(p, "interestIds") != null) {
			JSONArray ids = new JSONArray();
			for (String id : p.get("interestIds").split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(Integer.parseInt(id.trim()));
				}
			}
			if (ids.size() > 5) {
				throw fail("最多选择 5 个兴趣");
			}
			me.put("interests", ids);
			changed++;
		}
		if (changed == 0) {
			throw fail("没有要修改的资料");
		}
		me.put("lastUpdate", now());
		return new JSONObject();
	}

	void addUser(String phone, String passwordHash) {
		JSONObject u = newUser(new HashMap<>());
		u.put("cellphone", phone);
		u.put("password", passwordHash);
	}

	private JSONObject newUser(Map<String, String> p) {
		long id = id();
		String code;
		do {
			StringBuilder b = new StringBuilder();
			for (int i = 0; i < 6; i++) {
				b.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(random.nextInt(32)));
			}
			code = b.toString();
		} while (byReferral(code));
		JSONObject u = o("id", id, "createDate", now(), "lastUpdate", now(), "referralCode", code, "lovePoint", 0,
				"amount", config.getDoubleValue("registTicketAmount"), "interests", new JSONArray(), "register_from",
				s(p, "register_from"));
		users.put(id, u);
		return u;
	}

	private boolean byReferral(String code) {
		return users.values().stream().anyMatch(u -> code.equalsIgnoreCase(u.getString("referralCode")));
	}

	/** A new session token for the user (replacing the old one) and the user reply carrying it. */
	private JSONObject login(JSONObject u, Map<String, String> p) {
		for (String k : new String[] {"cellphoneBrand", "cellphoneModel", "cellphoneOsVersion", "cellphoneUuid"}) {
			if (s(p, k) != null) {
				u.put(k, s(p, k));
			}
		}
		long ts = stamp();
		String token = token();
		sessions.put(u.getLong("id"), new String[] {token, "" + ts});
		JSONObject reply = userReply(u, true);
		reply.getJSONObject("user").put("token", encrypt(token, ts));
		reply.getJSONObject("user").put("timestamp", ts);
		return reply;
	}

	private long signed(String path, Map<String, String> p) {
		long uid = l(p, "userId", 0);
		String[] session = sessions.get(uid);
		String ts = s(p, "timestamp"), sign = s(p, "sign");
		if (session == null || ts == null || sign == null || !ts.equals(session[1]) || !sign.equalsIgnoreCase(
				md5(path + "?userId=" + p.get("userId") + "&token=" + session[0] + "&timestamp=" + ts))) {
			throw new Fail(NOT_LOGGED_IN, "未登录或已在其他客户端登录，请重新登录");
		}
		return uid;
	}

	private void checkAnonymous(String signedName, Map<String, String> p) {
		String ts = s(p, "timestamp"), sign = s(p, "sign");
		String token = ts == null ? null : anonymous.get(ts);
		if (token == null || sign == null || now() - l(p, "timestamp", 0) > 30 * 60 * 1000L
				|| !sign.equalsIgnoreCase(md5("/treatwo/rest/" + signedName + "?token=" + token + "&timestamp=" + ts))) {
			throw new Fail(NOT_LOGGED_IN, "请求已失效，请重试");
		}
		anonymous.remove(ts);
	}

	private void checkCode(String phone, String type, Map<String, String> p) {
		String code = sms.get(phone + "|" + type);
		if (code == null || !code.equals(s(p, "verificationCode"))) {
			throw fail("验证码不正确");
		}
		sms.remove(phone + "|" + type);
	}

	// ---- replies about users

	private JSONObject userReply(JSONObject u, boolean own) {
		long id = u.getLongValue("id");
		List<JSONObject> mine = select(assos, a -> a.getLongValue("userId") == id);
		List<JSONObject> sent = select(tickets, t -> t.getLongValue("userId") == id);
		List<Object> interests = new ArrayList<>();
		for (Object i : u.getJSONArray("interests")) {
			interests.add(o("id", i, "interestId", i, "userId", id));
		}
		return o("user", userInfo(u, own), "level", level(u, 0), "afterLevel", level(u, 1), "userProfile", profile(u),
				"donorNum", edges(follows, id, 0), "getNum", mine.size(), "getTotalAmount", sum(mine, "amount"),
				"sentTotalAmount", sum(sent, "totalAmount"), "sentNum", sent.size(), "fansNum", edges(follows, id, 1),
				"nickname", u.get("nickname"), "account", account(u), "UserPicUrls",
				select(photos, x -> x.getLongValue("userId") == id && "SelfAlbum".equals(x.getString("type"))),
				"userInterestAssos", interests);
	}

	private JSONObject userInfo(JSONObject u, boolean own) {
		String name = (u.getString("firstName") == null ? "" : u.getString("firstName"))
				+ (u.getString("lastName") == null ? "" : u.getString("lastName"));
		return o("id", u.get("id"), "nickname", u.get("nickname"), "name", name, "gender", u.get("gender"), "birthday",
				u.get("birthday"), "cellphone", u.get("cellphone"), "portraitUrl", u.get("portraitUrl"), "password",
				own ? u.get("password") : null);
	}

	private JSONObject profile(JSONObject u) {
		JSONObject profile = o("id", u.get("id"), "userId", u.get("id"), "levelId", level(u, 0).get("level"));
		for (String k : PROFILE) {
			profile.put(k, u.get(k));
		}
		return profile;
	}

	private JSONObject level(JSONObject u, int step) {
		JSONArray levels = seed.getJSONArray("levels");
		int at = 0;
		for (int i = 0; i < levels.size(); i++) {
			if (u.getIntValue("lovePoint") >= levels.getJSONObject(i).getIntValue("lovePoint")) {
				at = i;
			}
		}
		JSONObject lv = levels.getJSONObject(Math.min(at + step, levels.size() - 1));
		return o("id", lv.get("level"), "type", "User", "level", lv.get("level"), "levelCode", lv.get("level"),
				"levelName", lv.get("levelName"), "lovePoint", lv.get("lovePoint"));
	}

	private JSONObject account(JSONObject u) {
		return o("id", u.get("id"), "userId", u.get("id"), "amount", roundMoney(u.getDoubleValue("amount")), "status", "Normal",
				"standardCurrencyCode", "CNY", "frozenAmount", 0, "createDate", u.get("createDate"), "lastUpdate", now());
	}

	private JSONObject fans(JSONObject u, long viewer) {
		long id = u.getLongValue("id");
		List<JSONObject> got = select(assos, a -> a.getLongValue("userId") == id);
		List<JSONObject> sent = select(tickets, t -> t.getLongValue("userId") == id);
		return o("userId", id, "nickName", nick(u), "portraitUrl", u.get("portraitUrl"), "gender", u.get("gender"),
				"firstName", u.get("firstName"), "lastName", u.get("lastName"), "level", level(u, 0).get("level"),
				"levelName", level(u, 0).get("levelName"), "province", u.get("province"), "city", u.get("city"),
				"liked", likes.contains(viewer + ">" + id), "followed", follows.contains(viewer + ">" + id),
				"likeNum", edges(likes, id, 1), "getNum", got.size(), "sentNum", sent.size(), "getTotalAmount",
				sum(got, "amount"), "sentTotalAmount", sum(sent, "totalAmount"), "cellphone", u.get("cellphone"),
				"fansNum", edges(follows, id, 1));
	}

	private JSONObject userCard(JSONObject me, Map<String, String> p) {
		JSONObject other = user(l(p, "passiveUserId", 0));
		JSONObject t = s(p, "ticketId") == null ? null : ticket(p);
		String status = "Publiced";
		int robbed = 0;
		if (t != null) {
			robbed = grabbed(t).size();
			status = mine(me, t) != null ? "Robbed" : robbed >= t.getIntValue("num") ? "RobbedEmpty" : "Publiced";
		}
		return o("userInfoVO", fans(other, me.getLongValue("id")), "status", status, "totalCount",
				t == null ? 0 : t.getIntValue("num"), "robbedCount", robbed, "ticket", t == null ? null : ticketEx(t));
	}

	private JSONObject homePage(JSONObject me) {
		long uid = me.getLongValue("id");
		int today = grabsToday(uid);
		List<JSONObject> feed = assos.stream().limit(10).map(a -> {
			JSONObject t = ticketById(a.getLongValue("ticketId"));
			return o("type", t.getIntValue("type") == 2 ? "粮票" : "粮补", "amount", a.get("amount"), "nickName",
					nick(users.get(a.getLong("userId"))), "ticketId", t.get("id"));
		}).collect(Collectors.toList());
		return o("amount", roundMoney(me.getDoubleValue("amount")), "ticketAmount",
				sum(select(assos, a -> a.getLongValue("userId") == uid && "Robbed".equals(a.getString("status"))), "amount"),
				"userLevel", o("id", uid, "userId", uid, "grabRate", 1, "level", level(me, 0).get("level"), "num", today,
						"remainderNum", Math.max(0, config.getIntValue("grabChancesPerDay") - today), "createDate",
						me.get("createDate"), "lastUpdate", now()),
				"level", level(me, 0), "afterLevel", level(me, 1), "ticketInfoVOs", feed);
	}

	private JSONObject rank(JSONObject me, Map<String, String> p) {
		long uid = me.getLongValue("id");
		String cycle = s(p, "cycle");
		long since = now() - ("MONTH".equals(cycle) ? 30 : "WEEK".equals(cycle) ? 7 : 1) * 86400000L;
		boolean follow = "FOLLOW".equals(s(p, "rankSelectType"));
		Map<Long, Double> sums = new HashMap<>();
		for (JSONObject t : tickets) {
			long who = t.getLongValue("userId");
			if (t.getLongValue("createDate") >= since && (!follow || who == uid || follows.contains(uid + ">" + who))) {
				sums.merge(who, t.getDoubleValue("totalAmount"), Double::sum);
			}
		}
		List<Long> order = new ArrayList<>(sums.keySet());
		order.sort((a, b) -> Double.compare(sums.get(b), sums.get(a)));
		List<JSONObject> rows = new ArrayList<>();
		List<JSONObject> mine = new ArrayList<>();
		for (int i = 0; i < order.size(); i++) {
			JSONObject u = users.get(order.get(i));
			double amount = roundMoney(sums.get(order.get(i)));
			rows.add(o("userId", "" + u.get("id"), "nickName", nick(u), "cellphone", u.get("cellphone"), "rowNo", i + 1,
					"totalAmount", amount, "portraitUrl", u.get("portraitUrl"), "gender", u.get("gender")));
			if (u == me) { // totalAmount: what I lack to reach the rank above
				mine.add(o("userId", "" + uid, "nickName", nick(u), "cellphone", u.get("cellphone"), "rowNo", i + 1,
						"totalAmount", i == 0 ? 0 : roundMoney(sums.get(order.get(i - 1)) - amount), "portraitUrl",
						u.get("portraitUrl"), "gender", u.get("gender")));
			}
		}
		return o("rankResultVOs", page(rows, p), "myRankResultVOs", mine, "userProfile", profile(me), "user",
				o("id", uid, "cellphone", me.get("cellphone"), "nickname", me.get("nickname"), "cellphoneBrand",
						me.get("cellphoneBrand"), "cellphoneModel", me.get("cellphoneModel"), "cellphoneOsVersion",
						me.get("cellphoneOsVersion")));
	}

	// ---- tickets

	/** Checks an issue request against the ticket rule; the result is what publish() takes. */
	private JSONObject relief(Map<String, String> p) {
		return relief(i(p, "ticketType", 0), d(p, "reliefAmount", 0), i(p, "reliefNumber", 0), s(p, "ticketTitle"),
				d(p, "zoneX", Double.NaN), d(p, "zoneY", Double.NaN));
	}

	private JSONObject relief(int type, double amount, int num, String title, double x, double y) {
		JSONObject rule = config.getJSONObject("ticketRule");
		String kind = type == 2 ? "food" : "supplement";
		if (type != 2 && type != 3) {
			throw fail("券类型不正确");
		}
		if (amount < rule.getDoubleValue(kind + "Low") || amount > rule.getDoubleValue(kind + "High")) {
			throw fail((type == 2 ? "粮票单个金额" : "粮补总金额") + "须在" + rule.get(kind + "Low") + "~" + rule.get(kind + "High") + "元");
		}
		if (num < rule.getIntValue(kind + "Min") || num > rule.getIntValue(kind + "Max")) {
			throw fail("受惠人数须在" + rule.get(kind + "Min") + "~" + rule.get(kind + "Max") + "人");
		}
		if (type == 3 && amount / num < config.getDoubleValue("supplementMinAmount") - 1e-9) {
			throw fail("平均每人的受惠金额不能小于" + config.get("supplementMinAmount"));
		}
		if (Double.isNaN(x) || Double.isNaN(y)) {
			throw fail("请选择发券地点");
		}
		return o("type", type, "amount", amount, "num", num, "title", title == null ? "" : title, "zoneX", x, "zoneY", y,
				"total", type == 2 ? roundMoney(amount * num) : roundMoney(amount));
	}

	/** Hands out a checked relief: the ticket with its items (fixed for food, a random split otherwise). */
	private JSONObject publish(JSONObject u, JSONObject r) {
		int num = r.getIntValue("num");
		long cents = Math.round(r.getDoubleValue("total") * 100);
		List<Double> items = new ArrayList<>();
		if (r.getIntValue("type") == 2) {
			for (int i = 0; i < num; i++) {
				items.add(r.getDoubleValue("amount"));
			}
		} else {
			long least = Math.max(1, Math.min(Math.round(config.getDoubleValue("supplementMinAmount") * 100), cents / num));
			List<Long> cuts = new ArrayList<>();
			for (int i = 0; i < num - 1; i++) {
				cuts.add((long) (random.nextDouble() * (cents - least * num + 1)));
			}
			cuts.add(0L);
			cuts.add(cents - least * num);
			cuts.sort(null);
			for (int i = 1; i < cuts.size(); i++) {
				items.add((least + cuts.get(i) - cuts.get(i - 1)) / 100.0);
			}
		}
		double x = r.getDoubleValue("zoneX"), y = r.getDoubleValue("zoneY");
		JSONObject t = o("id", id(), "userId", u.get("id"), "type", r.get("type"), "title", r.get("title"), "num", num,
				"totalAmount", r.get("total"), "zoneX", x, "zoneY", y, "zoneZ", 0, "status", "Publiced", "virtual", false,
				"createDate", now(), "lastUpdate", now(), "items", items, "city", city(x, y).getString("name"));
		tickets.add(0, t);
		u.put("lovePoint", u.getIntValue("lovePoint") + (int) r.getDoubleValue("total"));
		flow(u.getLongValue("id"), "Relief", "发券成功", "你在" + t.get("city") + "发了" + num + "份"
				+ (r.getIntValue("type") == 2 ? "粮票" : "粮补") + "，共" + r.get("total") + "元");
		return t;
	}

	private JSONObject findTickets(Map<String, String> p) {
		double x = d(p, "pointX", Double.NaN), y = d(p, "pointY", Double.NaN);
		String zoom = s(p, "zoonLevel");
		int level = zoom == null ? 15 : (int) d(Map.of("z", zoom.replace("L", "")), "z", 15);
		double radius = Math.max(3000, 3000 * Math.pow(2, 15 - level));
		List<JSONObject> modules = new ArrayList<>();
		for (JSONObject t : tickets) {
			if ("Publiced".equals(t.getString("status")) && (Double.isNaN(x) || Double.isNaN(y)
					|| distance(x, y, t.getDoubleValue("zoneX"), t.getDoubleValue("zoneY")) <= radius)) {
				JSONObject u = users.get(t.getLong("userId"));
				modules.add(o("ticketEx", ticketEx(t), "user", userInfo(u, false), "userProfile", profile(u)));
			}
		}
		return o("foodTickets", modules, "showRule", config.getJSONObject("showRule"), "supplementTicketModules", new JSONArray());
	}

	private JSONObject grab(JSONObject me, Map<String, String> p) {
		JSONObject t = ticket(p);
		long uid = me.getLongValue("id");
		if ("true".equals(p.get("isVirtual")) || t.getBooleanValue("virtual")) {
			return o("grabTicketVO", o("grabTicketResult", "GrabFail"));
		}
		if (t.getLongValue("userId") == uid) {
			throw fail("不能领取自己发的券");
		}
		double x = d(p, "zoneX", Double.NaN), y = d(p, "zoneY", Double.NaN);
		if (Double.isNaN(x) || Double.isNaN(y)) {
			throw fail("无法获取您的位置");
		}
		if (!city(x, y).getString("name").equals(t.getString("city"))) {
			throw fail("不在同一城市，不能领取");
		}
		JSONObject mine = mine(me, t);
		int left = t.getIntValue("num") - grabbed(t).size();
		if (mine != null) {
			return o("grabTicketVO", o("grabTicketResult", "Grabed", "ticketItem", item(t, mine, left == 0 ? "RobbedEmpty" : "Robbed")));
		}
		if (left <= 0) {
			return o("grabTicketVO", o("grabTicketResult", "RobbedEmpty", "ticketItem", item(t, null, "RobbedEmpty")));
		}
		if (t.getIntValue("type") == 2 && !select(assos, a -> a.getLongValue("userId") == uid && a.getIntValue("type") == 2
				&& "Robbed".equals(a.getString("status"))).isEmpty()) {
			return o("grabTicketVO", o("grabTicketResult", "HaveAnotherTicket"));
		}
		if (grabsToday(uid) >= config.getIntValue("grabChancesPerDay")) {
			return o("grabTicketVO", o("grabTicketResult", "NOChance"));
		}
		int index = t.getIntValue("num") - left;
		JSONObject a = o("id", id(), "userId", uid, "ticketItemId", id(), "status", "Robbed",
				"ticketId", t.get("id"), "type", t.get("type"), "amount", t.getJSONArray("items").getDoubleValue(index),
				"createDate", now(), "lastUpdate", now(), "isPaySuccess", true);
		assos.add(0, a);
		if (left == 1) {
			t.put("status", "RobbedEmpty");
		}
		t.put("lastUpdate", now());
		me.put("lovePoint", me.getIntValue("lovePoint") + 1);
		String kind = t.getIntValue("type") == 2 ? "粮票" : "粮补";
		flow(uid, "Grab", "抢券成功", "你抢到了" + nick(users.get(t.getLong("userId"))) + "的" + kind + " " + a.get("amount") + "元");
		notices.add(0, o("id", id(), "userId", t.get("userId"), "type", "Grab", "title", "你的" + kind + "被领取了", "content",
				nick(me) + "领取了你的" + kind + " " + a.get("amount") + "元", "action", "Grab", "isRead", "0",
				"createDate", now(), "lastUpdate", now()));
		return o("grabTicketVO", o("grabTicketResult", "GrabSuccess", "ticketItem", item(t, a, "Robbed")));
	}

	private JSONObject grabDetail(Map<String, String> p) {
		JSONObject t = ticket(p);
		List<JSONObject> list = grabbed(t);
		boolean full = list.size() >= t.getIntValue("num");
		if (full) {
			list.sort(Comparator.comparing((JSONObject a) -> a.getDoubleValue("amount")).reversed());
		}
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject a : list) {
			JSONObject u = users.get(a.getLong("userId"));
			rows.add(o("portraitUrl", u.get("portraitUrl"), "num", t.get("num"), "nickName", nick(u), "ticketId", t.get("id"),
					"createDate", a.get("createDate"), "amount", a.get("amount"), "totalAmount", t.get("totalAmount"),
					"isLucky", full && rows.isEmpty() && t.getIntValue("type") != 2));
		}
		return o("totalCount", t.get("num"), "robbedCount", list.size(), "ticketInfoVOs", page(rows, p));
	}

	private JSONObject item(JSONObject t, JSONObject a, String status) {
		return o("id", a == null ? 0 : a.get("ticketItemId"), "ticketId", t.get("id"), "type", t.get("type"), "amount",
				a == null ? 0 : a.get("amount"), "status", status, "zoneX", t.get("zoneX"), "zoneY", t.get("zoneY"),
				"zoneZ", 0, "createDate", a == null ? t.get("createDate") : a.get("createDate"), "lastUpdate", now());
	}

	private JSONObject ticketEx(JSONObject t) {
		JSONObject ex = o("ruleId", 0);
		for (String k : TICKET) {
			ex.put(k, t.get(k));
		}
		return ex;
	}

	private JSONObject ticket(Map<String, String> p) {
		JSONObject t = ticketById(l(p, "ticketId", 0));
		if (t == null) {
			throw fail("该券不存在");
		}
		return t;
	}

	private JSONObject ticketById(long id) {
		return tickets.stream().filter(t -> t.getLongValue("id") == id).findFirst().orElse(null);
	}

	private List<JSONObject> grabbed(JSONObject t) {
		return select(assos, a -> a.getLongValue("ticketId") == t.getLongValue("id"));
	}

	private JSONObject mine(JSONObject me, JSONObject t) {
		return grabbed(t).stream().filter(a -> a.getLongValue("userId") == me.getLongValue("id")).findFirst().orElse(null);
	}

	private int grabsToday(long uid) {
		long midnight = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		return select(assos, a -> a.getLongValue("userId") == uid && a.getLongValue("createDate") >= midnight).size();
	}

	/** The seeded city nearest to a point. */
	private JSONObject city(double x, double y) {
		return seed.getJSONArray("cities").toJavaList(JSONObject.class).stream()
				.min(Comparator.comparing(c -> distance(x, y, c.getDoubleValue("lng"), c.getDoubleValue("lat")))).get();
	}

	// ---- merchants

	private JSONObject merchantList(Map<String, String> p) {
		long type = l(p, "merchantTypeId", -1), center = l(p, "businessCenterId", -1);
		String key = s(p, "name");
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : merchants) {
			if ((type < 0 || m.getLongValue("typeId") == type) && (center < 0 || m.getLongValue("businessCenterId") == center)
					&& (key == null || (m.getString("name") + m.getString("detailAddress") + m.getString("businessCenter")
					+ m.getString("area") + m.getString("hotProduct")).contains(key))) {
				list.add(merchant(m, p));
			}
		}
		list.sort("CONSUMECOUNT".equals(s(p, "intelligentOrdering"))
				? Comparator.comparing((JSONObject m) -> m.getIntValue("consumeCount")).reversed()
				: Comparator.comparing((JSONObject m) -> m.getDoubleValue("distance")));
		return o("merchants", page(list, p));
	}

	private JSONObject merchant(JSONObject m, Map<String, String> p) {
		JSONObject copy = m.clone();
		double x = d(p, "pointX", d(p, "zoneX", Double.NaN)), y = d(p, "pointY", d(p, "zoneY", Double.NaN));
		copy.put("distance", Double.isNaN(x) || Double.isNaN(y) ? 0 : Math.round(distance(x, y, m.getDoubleValue("zoneX"), m.getDoubleValue("zoneY"))));
		return copy;
	}

	private JSONObject merchantByCode(Map<String, String> p) {
		String code = s(p, "merchantCode");
		return merchants.stream().filter(m -> m.getString("code").equals(code)).findFirst()
				.orElseThrow(() -> new Fail(BAD_MERCHANT, "无效的商家编码"));
	}

	// ---- pay

	private JSONObject consumeByCoin(JSONObject me, Map<String, String> p) {
		JSONObject m = merchantByCode(p);
		double price = roundMoney(d(p, "consumeAmount", 0));
		if (price <= 0) {
			throw fail("请输入正确的金额");
		}
		JSONObject a = usable(me, p);
		double ticketPart = a == null ? 0 : Math.min(a.getDoubleValue("amount"), price);
		double coinPart = "true".equals(s(p, "isCheckCoin")) ? roundMoney(price - ticketPart) : 0;
		if (ticketPart + coinPart < price - 0.001) {
			throw fail("余额不足，请选择其他支付方式");
		}
		if (coinPart > me.getDoubleValue("amount") + 0.001) {
			throw fail("钱币余额不足");
		}
		return o("order", o("orderStatus", "COMPLETED"), "consumeDetail",
				consume(me, m, price, a, ticketPart, coinPart, 0, 0, "coin", "TM" + now() + id()));
	}

	private JSONObject consumeByThird(JSONObject me, Map<String, String> p) {
		JSONObject m = merchantByCode(p);
		double price = roundMoney(d(p, "payAmount", 0));
		if (price <= 0) {
			throw fail("请输入正确的金额");
		}
		JSONObject a = usable(me, p);
		boolean coin = "true".equals(s(p, "isCheckCoin"));
		double ticketPart = a == null ? 0 : Math.min(a.getDoubleValue("amount"), price);
		double coinPart = coin ? roundMoney(Math.max(0, Math.min(me.getDoubleValue("amount"), price - ticketPart))) : 0;
		double due = roundMoney(price - ticketPart - coinPart), markup = 0;
		double rate = m.getDoubleValue("discountRate"), high = m.getDoubleValue("highDiscountAmount");
		if (a == null && !coin && rate > 0 && rate < 1) { // the discount applies to third-party payment alone
			double paid = roundMoney(due <= high ? due * rate : due - high + high * rate);
			markup = roundMoney(due - paid);
			due = paid;
		}
		if (due <= 0) {
			throw fail("无需第三方支付");
		}
		return o("payStr", order(me, "consume", p, due, o("merchantCode", m.get("code"), "price", price, "assoId",
				a == null ? null : a.get("id"), "ticketPart", ticketPart, "coinPart", coinPart, "markup", markup)));
	}

	private JSONObject usable(JSONObject me, Map<String, String> p) {
		if (!"true".equals(s(p, "isCheckTicket"))) {
			return null;
		}
		long tid = l(p, "ticketId", 0);
		return select(assos, a -> a.getLongValue("userId") == me.getLongValue("id") && a.getLongValue("ticketId") == tid
				&& "Robbed".equals(a.getString("status"))).stream().findFirst().orElseThrow(() -> fail("粮票不可用"));
	}

	private JSONObject consume(JSONObject me, JSONObject m, double price, JSONObject a, double ticketPart, double coinPart,
			double third, double markup, String type, String flowId) {
		me.put("amount", roundMoney(me.getDoubleValue("amount") - coinPart));
		if (a != null) {
			a.put("status", "Consumed");
			a.put("lastUpdate", now());
		}
		m.put("consumeCount", m.getIntValue("consumeCount") + 1);
		JSONObject c = o("id", "" + id(), "payStatus", "TRADE_SUCCESS", "payAmount", roundMoney(ticketPart + coinPart + third),
				"type", type, "merchantId", m.get("id"), "merchantName", m.get("name"), "coinAmount", coinPart,
				"ticketAmount", ticketPart, "consumeAmount", price, "cellphone", me.get("cellphone"), "createDate", now(),
				"userId", me.get("id"), "flowId", flowId, "lastUpdate", now(), "markupAmount", markup);
		consumes.add(0, c);
		flow(me.getLongValue("id"), "Consume", "消费成功", "你在" + m.get("name") + "消费了" + price + "元");
		return c;
	}

	/** A pending Alipay/WeChat order; answers the provider payload the client hands to the SDK. */
	private String order(JSONObject me, String kind, Map<String, String> p, double amount, JSONObject data) {
		String payType = s(p, "payType");
		if (!"alipay".equals(payType) && !"wxpay".equals(payType)) {
			throw fail("支付方式不正确");
		}
		String no = "TM" + now() + id();
		data.putAll(o("orderNum", no, "kind", kind, "userId", me.get("id"), "payType", payType, "amount", amount,
				"orderStatus", "CREATED", "createDate", now()));
		orders.add(data);
		String subject = kind.equals("relief") ? "Treat Me-发券" : "Treat Me-消费";
		if (payType.equals("alipay")) {
			// A made-up payload: fixed partner and seller, and a sign that is just the MD5 of the
			// order number, whereas a real Alipay order string is signed with the merchant's RSA
			// key over all its fields.
			return "partner=\"2088000000000000\"&seller_id=\"treatme@stand-in\"&out_trade_no=\"" + no + "\"&subject=\""
					+ subject + "\"&body=\"" + subject + "\"&total_fee=\"" + String.format("%.2f", amount)
					+ "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"&it_b_pay=\"30m\""
					+ "&sign=\"" + md5(no) + "\"&sign_type=\"RSA\"";
		}
		// The prepay id, partner id and sign are made up here; in WeChat Pay the prepay id comes
		// from its unified-order API and the sign is computed with the merchant's key over the
		// fields.
		return o("appid", config.getString("wechatAppId"), "partnerid", "1900000000", "prepayid", "wx" + no, "noncestr",
				token(), "timestamp", "" + now() / 1000, "sign", md5(no).toUpperCase(), "total_fee",
				"" + Math.round(amount * 100), "out_trade_no", no).toJSONString();
	}

	/** Records what the client reports of a payment; a reported success settles the order. */
	private JSONObject callback(JSONObject me, String kind, Map<String, String> p) {
		String no = s(p, "orderNum");
		Matcher found = Pattern.compile("out_trade_no=\\\\?\"?([A-Za-z0-9]+)").matcher(p.getOrDefault("result", ""));
		if (no == null && found.find()) {
			no = found.group(1);
		}
		JSONObject order = null;
		for (JSONObject x : orders) {
			if (x.getLongValue("userId") == me.getLongValue("id") && kind.equals(x.getString("kind"))
					&& (no != null ? no.equals(x.getString("orderNum")) : "CREATED".equals(x.getString("orderStatus")))) {
				order = x;
			}
		}
		if (order == null) {
			throw fail("订单不存在");
		}
		JSONObject report = new JSONObject(new HashMap<>(p));
		report.put("time", now());
		order.computeIfAbsent("reports", k -> new JSONArray());
		order.getJSONArray("reports").add(report);
		String status = s(p, "resultStatus");
		if ("CREATED".equals(order.getString("orderStatus"))) {
			// The order settles at once on the resultStatus the client reports (9000 or 8000 from
			// Alipay, 0 from WeChat); neither provider is asked, while a live payment is confirmed
			// by the provider's own notice.
			if (!"9000".equals(status) && !"8000".equals(status) && !"0".equals(status)) {
				order.put("orderStatus", "CANCELED");
			} else if (kind.equals("relief")) {
				publish(me, order.getJSONObject("relief"));
				order.put("orderStatus", "PAYED");
				order.put("detail", o("id", order.get("orderNum"), "payStatus", "TRADE_SUCCESS", "payAmount",
						order.get("amount"), "type", order.get("payType"), "consumeAmount", order.get("amount"), "createDate",
						now(), "lastUpdate", now(), "userId", me.get("id"), "flowId", order.get("orderNum"),
						"cellphone", me.get("cellphone")));
			} else {
				JSONObject m = merchantByCode(Map.of("merchantCode", order.getString("merchantCode")));
				Object assoId = order.get("assoId");
				JSONObject a = select(assos, x -> x.get("id").equals(assoId)
						&& "Robbed".equals(x.getString("status"))).stream().findFirst().orElse(null);
				double coinPart = Math.min(order.getDoubleValue("coinPart"), me.getDoubleValue("amount"));
				order.put("orderStatus", "PAYED");
				order.put("detail", consume(me, m, order.getDoubleValue("price"), a, a == null ? 0 : order.getDoubleValue("ticketPart"),
						coinPart, order.getDoubleValue("amount"), order.getDoubleValue("markup"), order.getString("payType"),
						order.getString("orderNum")));
			}
		}
		if (!"PAYED".equals(order.getString("orderStatus"))) {
			throw fail("支付未成功");
		}
		return o("order", o("orderStatus", "PAYED"), "consumeDetail", order.get("detail"));
	}

	// ---- share, flows

	private JSONObject shareContent(JSONObject me, Map<String, String> p) {
		int type = i(p, "pageType", 0);
		List<JSONObject> all = seed.getJSONArray("shareContents").toJavaList(JSONObject.class);
		List<JSONObject> fit = select(all, c -> c.getIntValue("pageType") == type);
		JSONObject c = (fit.isEmpty() ? select(all, x -> x.getIntValue("pageType") == 0) : fit).get(random.nextInt(Math.max(1, fit.size())));
		Map<String, String> v = new HashMap<>();
		v.put("address", p.getOrDefault("address", ""));
		v.put("num", p.getOrDefault("num", ""));
		v.put("amount", "");
		v.put("merchant", "");
		long mid = l(p, "merchantId", 0);
		merchants.stream().filter(m -> m.getLongValue("id") == mid).findFirst().ifPresent(m -> v.put("merchant", m.getString("name")));
		if (s(p, "ticketId") != null) {
			JSONObject t = ticketById(l(p, "ticketId", 0));
			JSONObject a = t == null ? null : mine(me, t);
			v.put("amount", a == null ? "" : a.getString("amount"));
		}
		String detail = s(p, "consumeDetailId");
		consumes.stream().filter(x -> x.getString("id").equals(detail)).findFirst().ifPresent(x -> {
			v.put("merchant", x.getString("merchantName"));
			v.put("amount", x.getString("consumeAmount"));
		});
		String title = c.getString("title"), content = c.getString("content");
		for (Map.Entry<String, String> e : v.entrySet()) {
			title = title.replace("{" + e.getKey() + "}", e.getValue());
			content = content.replace("{" + e.getKey() + "}", e.getValue());
		}
		return o("shareContent", o("id", c.get("id"), "title", title, "content", content, "type", "" + type, "sharePicUrl",
				c.get("sharePicUrl"), "shareUrl", base + c.getString("shareUrl"), "readCount", 0, "thumbsUp", 0,
				"createDate", now(), "lastUpdate", now()));
	}

	private JSONObject shareCallback(long uid, Map<String, String> p) {
		shares.add(o("userId", uid, "shareContentId", s(p, "shareContentId"), "shareTo", s(p, "shareTo"), "action",
				s(p, "action"), "createDate", now()));
		if (uid > 0) {
			flow(uid, "Share", "分享成功", "你分享到了" + p.getOrDefault("shareTo", "") + "（" + p.getOrDefault("action", "") + "）");
		}
		return o("str", "分享成功，感谢您的分享！");
	}

	private void flow(long uid, String action, String title, String content) {
		flows.add(0, o("id", id(), "userId", uid, "type", "ActionFlow", "title", title, "content", content, "action", action,
				"isRead", "0", "createDate", now(), "lastUpdate", now()));
	}

	// ---- the upload endpoint (/treatwo/fileUpload: the parameters are in the query string)

	JSONObject upload(Map<String, String> q, List<byte[]> parts) {
		return run(() -> {
			JSONObject u = user(l(q, "id", 0));
			if (parts.isEmpty()) {
				throw fail("没有上传的文件");
			}
			String type = q.getOrDefault("photoAlbumType", "Common");
			for (byte[] part : parts) {
				// Uploaded bytes are kept in memory under a path that always ends in .jpg whatever
				// they hold, and are lost when the process stops.
				String path = "/treatwofile/uploadfile/" + u.get("id") + "_" + id() + ".jpg";
				files.put(path, part);
				if (type.equals("Common")) {
					u.put("portraitUrl", path);
				} else {
					photos.add(0, o("id", id(), "albumId", u.get("id"), "userId", u.get("id"), "type", type, "picUrl", path,
							"remark", s(q, "content"), "createDate", now(), "lastUpdate", now()));
				}
			}
			return new JSONObject();
		});
	}

	// ---- helpers

	private JSONObject user(long id) {
		JSONObject u = users.get(id);
		if (u == null) {
			throw fail("用户不存在");
		}
		return u;
	}

	private JSONObject byPhone(String phone) {
		return users.values().stream().filter(u -> phone.equals(u.getString("cellphone"))).findFirst().orElse(null);
	}

	private static String nick(JSONObject u) {
		return u.getString("nickname") != null ? u.getString("nickname") : u.getString("cellphone");
	}

	private static String mask(String phone) {
		return phone.length() == 11 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone;
	}

	private static int edges(Set<String> edges, long id, int side) {
		return (int) edges.stream().filter(e -> e.split(">")[side].equals("" + id)).count();
	}

	private static double sum(List<JSONObject> list, String key) {
		return roundMoney(list.stream().mapToDouble(x -> x.getDoubleValue(key)).sum());
	}

	private static List<JSONObject> select(List<JSONObject> list, Predicate<JSONObject> test) {
		return list.stream().filter(test).collect(Collectors.toList());
	}

	/** null for an empty list: a reply leaves it out. */
	private static <T> List<T> orNull(List<T> list) {
		return list.isEmpty() ? null : list;
	}

	/** One page (pageIndex or pageNum, 1-based; pageSize) of a list. */
	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = i(p, "pageSize", 10), index = i(p, p.containsKey("pageNum") ? "pageNum" : "pageIndex", 1);
		int from = Math.max(0, (index - 1) * size);
		return from >= list.size() ? new ArrayList<>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)));
	}

	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	static Fail fail(String msg) {
		return new Fail(FAIL, msg);
	}

	private static String s(Map<String, String> p, String k) {
		String v = p.get(k);
		return v == null || v.isEmpty() || v.equals("null") ? null : v;
	}

	private static String req(Map<String, String> p, String k) {
		String v = s(p, k);
		if (v == null) {
			throw fail("缺少参数：" + k);
		}
		return v;
	}

	private static double d(Map<String, String> p, String k, double def) {
		try {
			return Double.parseDouble(s(p, k));
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static long l(Map<String, String> p, String k, long def) {
		double v = d(p, k, Double.NaN);
		return Double.isNaN(v) ? def : (long) v;
	}

	private static int i(Map<String, String> p, String k, int def) {
		return (int) l(p, k, def);
	}

	private static double roundMoney(double v) {
		return Math.round(v * 100) / 100.0;
	}

	/** Metres between two points given as longitude, latitude. */
	private static double distance(double x1, double y1, double x2, double y2) {
		double a = Math.pow(Math.sin(Math.toRadians(y2 - y1) / 2), 2) + Math.cos(Math.toRadians(y1))
				* Math.cos(Math.toRadians(y2)) * Math.pow(Math.sin(Math.toRadians(x2 - x1) / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	private static long now() {
		return System.currentTimeMillis();
	}

	/** A token timestamp, unique so that it can key the anonymous tokens. */
	private long stamp() {
		lastStamp = Math.max(now(), lastStamp + 1);
		return lastStamp;
	}

	private long id() {
		return ++lastId;
	}

	private static String token() {
		return UUID.randomUUID().toString().replace("-", "");
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The token as the client's EncodeUtil.aesDecrypt(token, timestamp) takes it. */
	static String encrypt(String token, long timestamp) {
		try {
			byte[] key = MessageDigest.getInstance("MD5").digest(String.valueOf(timestamp).getBytes(StandardCharsets.UTF_8));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.getEncoder().encodeToString(cipher.doFinal(token.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
