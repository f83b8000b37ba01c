/*
 * Every request passes through handle under the class lock, so the in-memory maps are changed by
 * one request at a time. A page queued with answerNext for a path is used up first; otherwise GETs
 * serve files and card pages, and POSTs are read as form or multipart fields and, for /api/u/ and
 * /file/upload, need a known token. reset rebuilds every map from the data file, forgetting all
 * tokens.
 */
package com.zk.chicard.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the app's back end, which can't be had; used by the tests and the start class.
 * It serves on 127.0.0.1 the calls the app makes (POST with form fields, JSON answers) and the
 * files it fetches (photos, attachments, the APK, card pages), keeping users, tokens,
 * registration tickets, uploaded files and event joins in memory. The initial state is read
 * from chicard-server.json on the class path. No SMS is sent: the registration code is printed
 * and kept for {@link #lastCaptcha()}.
 */
public class ChicardServer {

	private static final int OK = 800200, REFUSED = 800400, TOKEN_ERROR = 800501;
	private static final int CAPTCHA_WRONG = 101400, VERIFY_FAIL = 101403;
	/** The profile fields the update* calls set, by call name; the numeric ones are stored as numbers. */
	private static final Map<String, String> FIELDS = new HashMap<String, String>();
	static {
		String[] pairs = { "updateName", "name", "updateWorkExperience", "workExperience",
				"updatePersonalHobby", "personalHobby", "updateGender", "gender", "updateAgeGroup", "ageGroup",
				"updateMaritalStatus", "maritalStatus", "updateMakeFriends", "makeFriends",
				"updateJobWanted", "jobWanted", "updateIndustry", "industry", "updateRemarks", "remarks" };
		for (int i = 0; i < pairs.length; i += 2) {
			FIELDS.put(pairs[i], pairs[i + 1]);
		}
	}
	private static final List<String> NUMBERS = Arrays.asList("gender", "ageGroup", "maritalStatus",
			"makeFriends", "jobWanted");

	private static final Random random = new Random();
	private static String base;
	private static String lastCaptcha;
	private static long nextId;
	private static JSONObject version;
	private static Map<Long, JSONObject> users;
	private static Map<String, Long> tokens;
	private static Map<String, JSONObject> tickets;
	/** Uploaded files (and the data's photos): owner, name, bytes. */
	private static Map<Long, JSONObject> files;
	private static Map<Long, JSONObject> attachments;
	/** Events, newest first. */
	private static List<JSONObject> events;
	/** Event number to (user id to join time). */
	private static Map<String, Map<Long, Long>> joins;
	/** Path to the status and page that something in front of the server gives its next caller. */
	private static Map<String, Object[]> gateway;

	/** Starts the server once, points "chicard.server" at it and returns its base URL. */
	public static synchronized String start() {
		if (base == null) {
			try {
				final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
				server.createContext("/", ChicardServer::handle);
				server.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "chicard-server");
					t.setDaemon(true);
					return t;
				}));
				// The dispatcher thread takes its daemon flag from the thread that starts it.
				Thread starter = new Thread(server::start);
				starter.setDaemon(true);
				starter.start();
				starter.join();
				base = "http://127.0.0.1:" + server.getAddress().getPort();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			reset();
		}
		System.setProperty("chicard.server", base);
		return base;
	}

	/** Reloads the initial state from the data file. */
	public static synchronized void reset() {
		JSONObject data = JSON.parseObject(new String(resource("chicard-server.json"), StandardCharsets.UTF_8));
		nextId = 100;
		lastCaptcha = null;
		version = data.getJSONObject("version");
		users = new LinkedHashMap<Long, JSONObject>();
		tokens = new HashMap<String, Long>();
		tickets = new HashMap<String, JSONObject>();
		files = new HashMap<Long, JSONObject>();
		attachments = new HashMap<Long, JSONObject>();
		events = new ArrayList<JSONObject>();
		joins = new HashMap<String, Map<Long, Long>>();
		gateway = new HashMap<String, Object[]>();
		for (JSONObject u : list(data, "users")) {
			users.put(u.getLong("id"), u);
			String photo = (String) u.remove("photo");
			if (photo != null) {
				u.put("photoId", store(u.getLong("id"), photo, resource(photo)));
			}
		}
		for (JSONObject e : list(data, "events")) {
			for (String time : new String[] { "createTime", "beginTime", "endTime" }) {
				e.put(time, e.getDate(time).getTime());
			}
			for (JSONObject a : list(e, "attachments")) {
				a.put("bytes", resource(a.getString("file")));
				attachments.put(a.getLong("id"), a);
			}
			Map<Long, Long> joined = new LinkedHashMap<Long, Long>();
			for (JSONObject j : list(e, "joins")) {
				joined.put(j.getLong("userId"), j.getDate("joinTime").getTime());
			}
			joins.put(e.getString("number"), joined);
			events.add(e);
		}
		events.sort(Comparator.comparingLong((JSONObject e) -> e.getLongValue("createTime")).reversed());
	}

	/** The last registration code "sent". */
	public static synchronized String lastCaptcha() {
		return lastCaptcha;
	}

	/** Sets the versionCode /api/v/update offers (until the next reset). */
	public static synchronized void setLatestVersionCode(int code) {
		version.put("versionCode", code);
	}

	/**
	 * Has the next call to path answered, not by the server, but by what may stand in front of it (a
	 * gateway or a Wi-Fi login page): the status and the page given (until the next reset).
	 */
	public static synchronized void answerNext(String path, int status, String page) {
		gateway.put(path, new Object[] { status, page });
	}

	private static void handle(HttpExchange ex) throws IOException {
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (ChicardServer.class) {
				String path = ex.getRequestURI().getPath();
				Object[] page = gateway.remove(path);
				if (page != null) {
					send(ex, (Integer) page[0], "text/html; charset=UTF-8",
							((String) page[1]).getBytes(StandardCharsets.UTF_8));
				} else if ("GET".equals(ex.getRequestMethod())) {
					get(ex, path, form(ex.getRequestURI().getRawQuery()));
				} else {
					Map<String, String> p = new HashMap<String, String>();
					String type = ex.getRequestHeaders().getFirst("Content-Type");
					byte[] upload = null;
					if (type != null && type.startsWith("multipart/form-data")) {
						upload = multipart(body, type, p);
					} else {
						p = form(new String(body, StandardCharsets.UTF_8));
					}
					JSONObject user = tokens.containsKey(p.get("token")) ? users.get(tokens.get(p.get("token"))) : null;
					if (user == null && (path.startsWith("/api/u/") || path.equals("/file/upload"))) {
						json(ex, answer(TOKEN_ERROR, "登录已失效，请重新登录"));
					} else {
						json(ex, post(path, p, user, upload));
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	/** Answers one POST call. */
	private static JSONObject post(String path, Map<String, String> p, JSONObject user, byte[] upload) {
		String call = path.substring(path.lastIndexOf('/') + 1);
		String number = p.get("number");
		JSONObject event = event(number);
		switch (path) {
		case "/api/v/register/save": {
			if (byPhone(p.get("phoneNumber")) != null) {
				return answer(REFUSED, "该手机号已注册");
			}
			JSONObject pending = new JSONObject();
			pending.put("phoneNumber", p.get("phoneNumber"));
			pending.put("password", p.get("password"));
			String ticket = UUID.randomUUID().toString().replace("-", "");
			tickets.put(ticket, pending);
			sms(pending);
			JSONObject result = new JSONObject();
			result.put("ticket", ticket);
			return answer(OK, "验证码已发送").fluentPut("result", result);
		}
		case "/api/v/register/verifyCaptcha": {
			JSONObject pending = tickets.get(p.get("ticket"));
			if (pending == null) {
				return answer(VERIFY_FAIL, "注册已失效，请重新注册");
			}
			if (!pending.getString("captcha").equals(p.get("captcha"))) {
				return answer(CAPTCHA_WRONG, "验证码错误");
			}
			tickets.remove(p.get("ticket"));
			if (byPhone(pending.getString("phoneNumber")) != null) {
				return answer(VERIFY_FAIL, "该手机号已注册");
			}
			JSONObject created = new JSONObject();
			created.put("id", nextId++);
			created.put("phoneNumber", pending.getString("phoneNumber"));
			created.put("password", pending.getString("password"));
			users.put(created.getLong("id"), created);
			return answer(OK, "注册成功");
		}
		case "/api/v/register/resendCaptchaSms": {
			JSONObject pending = tickets.get(p.get("ticket"));
			if (pending == null) {
				return answer(VERIFY_FAIL, "注册已失效，请重新注册");
			}
			sms(pending);
			return answer(OK, "验证码已重新发送");
		}
		case "/api/v/login": {
			JSONObject found = byPhone(p.get("phoneNumber"));
			if (found == null || !found.getString("password").equals(p.get("password"))) {
				return answer(REFUSED, "手机号或密码错误");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, found.getLong("id"));
			JSONObject result = new JSONObject();
			result.put("token", token);
			return answer(OK, "登录成功").fluentPut("result", result);
		}
		case "/api/v/logout":
			tokens.remove(p.get("token"));
			return answer(OK, "退出成功");
		case "/api/v/update": {
			JSONObject result = new JSONObject();
			result.put("versionCode", version.getInteger("versionCode"));
			result.put("versionName", version.getString("versionName"));
			result.put("updateDesc", version.getString("updateDesc"));
			result.put("downloadUrl", base + "/download/" + version.getString("apk"));
			return answer(OK, "查询成功").fluentPut("result", result);
		}
		case "/api/u/updatePassword":
			if (!user.getString("password").equals(p.get("oldPassword"))) {
				return answer(REFUSED, "原密码错误");
			}
			user.put("password", p.get("newPassword"));
			return answer(OK, "修改成功");
		case "/api/u/getMyInfo":
			return page(1, Arrays.asList(profile(user)));
		case "/api/u/updateEnterpriseEvaluationStatus":
			for (JSONObject e : list(user, "enterpriseEvaluationList")) {
				if (e.getString("id").equals(p.get("enterpriseId"))) {
					e.put("isHide", Integer.valueOf(p.get("status")));
					return answer(OK, "修改成功");
				}
			}
			return answer(REFUSED, "没有这条企业评价");
		case "/api/u/updatePersonalPhotoId": {
			JSONObject file = files.get(Long.valueOf(p.get("personalPhotoId")));
			if (file == null || file.getLongValue("owner") != user.getLongValue("id")) {
				return answer(REFUSED, "照片不存在，请重新上传");
			}
			user.put("photoId", Long.valueOf(p.get("personalPhotoId")));
			return answer(OK, "修改成功");
		}
		case "/file/upload": {
			if (upload == null) {
				return answer(REFUSED, "没有收到文件");
			}
			long id = store(user.getLongValue("id"), p.get("filename"), upload);
			return answer(OK, "上传成功").fluentPut("obj", id);
		}
		case "/api/u/apiActivity/findList": {
			int pageIndex = Integer.parseInt(p.get("pageIndex"));
			int pageMax = Integer.parseInt(p.get("pageMax"));
			long timestamp = Long.parseLong(p.get("timestamp"));
			if (timestamp == -1) {
				timestamp = System.currentTimeMillis();
			}
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject e : events) {
				if (e.getLongValue("createTime") <= timestamp) {
					list.add(pick(e, "id", "number", "name", "state", "enterpriseName", "beginTime"));
				}
			}
			int from = Math.min(list.size(), Math.max(0, (pageIndex - 1) * pageMax));
			return page(pageIndex, list.subList(from, Math.min(list.size(), from + pageMax)))
					.fluentPut("timestamp", timestamp);
		}
		case "/api/u/apiActivity/findActivityDetail": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			if (event != null) {
				JSONObject detail = pick(event, "number", "name", "enterpriseName", "beginTime", "endTime", "addr",
						"profile", "state");
				detail.put("activityNumber", joins.get(number).size());
				detail.put("attachmentNumber", list(event, "attachments").size());
				detail.put("isJoin", joins.get(number).containsKey(user.getLong("id")) ? 1 : 0);
				list.add(detail);
			}
			return page(1, list);
		}
		}
		if (path.startsWith("/api/u/apiActivity/") && event == null) {
			return answer(REFUSED, "活动不存在");
		}
		Map<Long, Long> joined = event == null ? null : joins.get(number);
		switch (path) {
		case "/api/u/apiActivity/findActivityAttachmentList": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (JSONObject a : list(event, "attachments")) {
				JSONObject item = new JSONObject();
				item.put("attachmentId", a.getLong("id"));
				item.put("attachmentName", a.getString("name"));
				item.put("attachmentSize", ((byte[]) a.get("bytes")).length);
				item.put("attachmentUrl", base + "/attachment?id=" + a.getLong("id"));
				list.add(item);
			}
			return page(1, list);
		}
		case "/api/u/apiActivity/findActivityJoinUserList": {
			List<JSONObject> list = new ArrayList<JSONObject>();
			for (Map.Entry<Long, Long> j : joined.entrySet()) {
				JSONObject u = users.get(j.getKey());
				JSONObject item = new JSONObject();
				item.put("userId", j.getKey());
				item.put("isMine", j.getKey().equals(user.getLong("id")) ? 1 : 0);
				item.put("name", u.getString("name"));
				item.put("joinTime", j.getValue());
				item.put("userInfoUrl", cardUrl(u));
				item.put("userLogo", photoUrl(u));
				list.add(item);
			}
			return page(1, list);
		}
		case "/api/u/apiActivity/joinActivity":
			if (event.getIntValue("state") == 2 || event.getIntValue("state") == 3) {
				return answer(REFUSED, event.getIntValue("state") == 2 ? "活动已结束，不能报名" : "活动已取消，不能报名");
			}
			if (joined.containsKey(user.getLong("id"))) {
				return answer(REFUSED, "您已报名该活动");
			}
			joined.put(user.getLong("id"), System.currentTimeMillis());
			return answer(OK, "报名成功");
		case "/api/u/apiActivity/quitActivity":
			if (joined.remove(user.getLong("id")) == null) {
				return answer(REFUSED, "您未报名该活动");
			}
			return answer(OK, "退出成功");
		}
		if (path.startsWith("/api/u/") && FIELDS.containsKey(call)) {
			String field = FIELDS.get(call);
			String value = p.get(field);
			user.put(field, NUMBERS.contains(field) ? (Object) Integer.valueOf(value) : value);
			return answer(OK, "修改成功");
		}
		return answer(REFUSED, "接口不存在");
	}

	/** Serves a GET: a photo, an attachment, the APK or a card page. */
	private static void get(HttpExchange ex, String path, Map<String, String> q) throws IOException {
		JSONObject file = null;
		if (path.equals("/file/get")) {
			file = files.get(id(q));
		} else if (path.equals("/attachment")) {
			file = attachments.get(id(q));
		} else if (path.equals("/download/" + version.getString("apk"))) {
			file = new JSONObject().fluentPut("name", version.getString("apk"))
					.fluentPut("bytes", resource("files/" + version.getString("apk")));
		} else if (path.equals("/card") && users.containsKey(id(q))) {
			JSONObject u = users.get(id(q));
			StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>智名片</title>"
					+ "</head><body><h1>").append(esc(u.getString("name"))).append("</h1><p>")
					.append(esc(u.getString("phoneNumber"))).append("</p><ul>");
			for (JSONObject e : list(u, "enterpriseEvaluationList")) {
				if (e.getIntValue("isHide") == 0) {
					html.append("<li><b>").append(esc(e.getString("name"))).append("</b> ")
							.append(esc(e.getString("position"))).append("：").append(esc(e.getString("evaluate")))
							.append("</li>");
				}
			}
			html.append("</ul></body></html>");
			send(ex, 200, "text/html; charset=UTF-8", html.toString().getBytes(StandardCharsets.UTF_8));
			return;
		}
		if (file == null) {
			send(ex, 404, "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(file.getString("name"));
		send(ex, 200, type == null ? "application/octet-stream" : type, (byte[]) file.get("bytes"));
	}

	/** The caller's profile as getMyInfo gives it. */
	private static JSONObject profile(JSONObject user) {
		JSONObject dto = pick(user, "id", "name", "phoneNumber", "email", "workExperience", "personalHobby", "gender",
				"ageGroup", "maritalStatus", "makeFriends", "jobWanted", "industry", "remarks");
		dto.put("enterpriseEvaluationList", list(user, "enterpriseEvaluationList"));
		dto.put("personalPhotoUrl", photoUrl(user));
		dto.put("qrcodeContent", cardUrl(user));
		return dto;
	}

	private static String photoUrl(JSONObject user) {
		return user.containsKey("photoId") ? base + "/file/get?id=" + user.getLong("photoId") : null;
	}

	private static String cardUrl(JSONObject user) {
		return base + "/card?id=" + user.getLong("id") + "&type=1";
	}

	private static JSONObject byPhone(String phoneNumber) {
		for (JSONObject u : users.values()) {
			if (u.getString("phoneNumber").equals(phoneNumber)) {
				return u;
			}
		}
		return null;
	}

	private static JSONObject event(String number) {
		for (JSONObject e : events) {
			if (e.getString("number").equals(number)) {
				return e;
			}
		}
		return null;
	}

	/** "Sends" a new 4-digit code for a pending registration. */
	private static void sms(JSONObject pending) {
		lastCaptcha = String.format("%04d", random.nextInt(10000));
		pending.put("captcha", lastCaptcha);
		System.out.println("SMS to " + pending.getString("phoneNumber") + ": " + lastCaptcha);
	}

	private static long store(long owner, String name, byte[] bytes) {
		JSONObject file = new JSONObject();
		file.put("owner", owner);
		file.put("name", name);
		file.put("bytes", bytes);
		files.put(nextId, file);
		return nextId++;
	}

	/** The objects of a JSON array member (an empty list when there is none). */
	@SuppressWarnings("unchecked")
	private static List<JSONObject> list(JSONObject from, String key) {
		JSONArray array = from.getJSONArray(key);
		return array == null ? new ArrayList<JSONObject>() : (List<JSONObject>) (List<?>) array;
	}

	private static JSONObject pick(JSONObject from, String... keys) {
		JSONObject to = new JSONObject();
		for (String key : keys) {
			to.put(key, from.get(key));
		}
		return to;
	}

	private static JSONObject answer(int code, String reason) {
		JSONObject res = new JSONObject();
		res.put("code", code);
		res.put("reason", reason);
		return res;
	}

	private static JSONObject page(int pageIndex, List<JSONObject> list) {
		return answer(OK, "查询成功").fluentPut("result", list).fluentPut("pageIndex", pageIndex)
				.fluentPut("timestamp", System.currentTimeMillis());
	}

	private static Long id(Map<String, String> q) {
		try {
			return Long.valueOf(q.get("id"));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.isEmpty()) {
			for (String pair : s.split("&")) {
				int i = pair.indexOf('=');
				map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8),
						i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
		return map;
	}

	/** Puts the text parts of a multipart body into fields (the file's name as "filename") and returns the file's bytes. */
	private static byte[] multipart(byte[] body, String contentType, Map<String, String> fields) {
		Matcher b = Pattern.compile("boundary=\"?([^\";]+)").matcher(contentType);
		if (!b.find()) {
			return null;
		}
		String delimiter = "--" + b.group(1);
		String s = new String(body, StandardCharsets.ISO_8859_1);
		byte[] upload = null;
		for (int i = s.indexOf(delimiter); i >= 0 && !s.startsWith("--", i + delimiter.length()); ) {
			int next = s.indexOf("\r\n" + delimiter, i + delimiter.length());
			int head = s.indexOf("\r\n\r\n", i);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String headers = new String(body, i, head - i, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, head + 4, next);
			Matcher name = Pattern.compile("\\bname=\"([^\"]*)\"").matcher(headers);
			Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
			if (filename.find()) {
				fields.put("filename", filename.group(1));
				upload = content;
			} else if (name.find()) {
				fields.put(name.group(1), new String(content, StandardCharsets.UTF_8));
			}
			i = next + 2;
		}
		return upload;
	}

	private static byte[] resource(String name) {
		try (InputStream in = ChicardServer.class.getResourceAsStream("/" + name)) {
			if (in == null) {
				throw new IllegalStateException(name + " is not on the class path");
			}
			return in.readAllBytes();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static void json(HttpExchange ex, JSONObject res) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", JSON.toJSONString(res).getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
