/*
 * Stand-in for the app's backend server, written for this project (the real server is not available).
 * HTTP on port 8086 (every api/<key> of res/xml/config.xml plus POST /sensor/upload from the bed sensor) and an
 * embedded Moquette MQTT broker on port 1883 that carries the friend and alarm messages (topics IM-USER_<userId>).
 * All replies are computed from what was stored; storage is in memory, optionally saved to a JSON file.
 * Data files next to this source: stubs/server/device_types.json (deviceType) and stubs/server/version.json
 * (checkAppUpdate), found through -Dstandin.server.dir, ./stubs/server, or the parents of the class location;
 * the area names of user and friend replies come from the app's src/main/assets, two folders above that one.
 *
 * Start: BackendServer.start(8086, 1883) / stop(); main(args): [dataFile [httpPort mqttPort]] starts it and blocks.
 */
package standin.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

public class BackendServer {

	static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
	static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
	static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyyMMdd");
	/** Longest gap between two samples still counted as one stretch (seconds). */
	static final int MAX_GAP = 300;
	static final int HR_MIN = 40, HR_MAX = 120, BR_MIN = 8, BR_MAX = 30;

	// ---------------------------------------------------------------- stored state

	static class User {
		String userId, telephone, password, userName, sex = "1", avatar;
		String provinceId = "", cityId = "", countyId = "", nursinghomeId = "", sessionId;
	}

	static class Relation {
		String relationId, requester, target, remarkOfRequester, remarkOfTarget;
		boolean accepted;
	}

	static class Device {
		String deviceId, ownerId, deviceName, deviceMac, deviceAlias, typeId, typeName, configTypes;
		JsonArray monitorings;
	}

	static class Sample {
		String time;
		double heartRate, breath, hrv;
		int sleepState, motion;
	}

	static class Calibration {
		String operaterId, deviceName, operaterType, properties, time;
	}

	static class State {
		int nextUserId = 1001, nextRelationId = 1, nextDeviceId = 1, nextAlarmId = 1, nextAvatar = 1;
		Map<String, User> users = new LinkedHashMap<>();
		Map<String, String> smsCodes = new HashMap<>();
		List<Relation> relations = new ArrayList<>();
		Map<String, Device> devices = new LinkedHashMap<>();
		List<Calibration> calibrations = new ArrayList<>();
		/** username (= deviceName, <userId>_<mac>) -> time yyyyMMddHHmmss -> sample */
		Map<String, TreeMap<String, Sample>> samples = new TreeMap<>();
		/** userId|yyyyMMdd -> self evaluation */
		Map<String, String> reviews = new HashMap<>();
		List<Map<String, String>> alarms = new ArrayList<>();
		/** avatar path -> base64 image bytes */
		Map<String, String> avatars = new HashMap<>();
		/** nursinghome id -> NursingHomeModel object (none unless put into the data file) */
		Map<String, JsonObject> nursingHomes = new HashMap<>();
	}

	static class ApiError extends Exception {
		final String code;
		ApiError(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private State st = new State();
	private final File dataFile;
	private final File dataDir;
	/** area id -> name, from the app's own province.json, city.json and county.json (src/main/assets of the repo) */
	private final Map<String, String> areaNames = new HashMap<>();
	private HttpServer http;
	private Server broker;
	private final SecureRandom random = new SecureRandom();
	/** device|index -> whether the last sample was outside the typical range (an alarm is raised on entering it) */
	private final Map<String, Boolean> abnormalNow = new HashMap<>();

	private BackendServer(File dataFile) throws IOException {
		this.dataFile = dataFile;
		this.dataDir = findDataDir();
		for (String[] f : new String[][] { { "province", "ProID", "name" }, { "city", "CityID", "name" },
				{ "county", "CountyId", "DisName" } }) {
			File file = new File(dataDir, "../../src/main/assets/" + f[0] + ".json");
			for (JsonElement e : JsonParser.parseString(Files.readString(file.toPath())).getAsJsonArray()) {
				areaNames.put(e.getAsJsonObject().get(f[1]).getAsString(), e.getAsJsonObject().get(f[2]).getAsString());
			}
		}
	}

	public static BackendServer start(int httpPort, int mqttPort) throws IOException {
		return start(httpPort, mqttPort, null);
	}

	/** Starts broker and HTTP server; returns once both accept connections. dataFile may be null (memory only). */
	public static BackendServer start(int httpPort, int mqttPort, File dataFile) throws IOException {
		BackendServer s = new BackendServer(dataFile);
		if (dataFile != null && dataFile.isFile()) {
			s.st = GSON.fromJson(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8), State.class);
		}
		Properties p = new Properties();
		p.setProperty("host", "0.0.0.0");
		p.setProperty("port", String.valueOf(mqttPort));
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("telemetry_enabled", "false");
		p.setProperty("websocket_port", "disabled");
		p.setProperty("data_path", Files.createTempDirectory("standin-mqtt").toString());
		s.broker = new Server();
		s.broker.startServer(new MemoryConfig(p));
		try {
			s.http = HttpServer.create(new InetSocketAddress("0.0.0.0", httpPort), 50);
			s.http.createContext("/", s::handle);
			s.http.setExecutor(Executors.newFixedThreadPool(8));
			s.http.start();
			waitListening(httpPort);
			waitListening(mqttPort);
		} catch (IOException e) {
			s.stop();
			throw e;
		}
		System.out.println("[backend] HTTP on 0.0.0.0:" + httpPort + ", MQTT on 0.0.0.0:" + mqttPort);
		return s;
	}

	public void stop() {
		if (http != null) {
			http.stop(0);
			((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
		}
		if (broker != null) {
			broker.stopServer();
		}
	}

	/** The last verification code sent to a phone (what the SMS would say), for tests. */
	public synchronized String lastSmsCode(String telephone) {
		return st.smsCodes.get(telephone);
	}

	/** The calibration parameters last stored by revise for a device name (the MAC), or null, for tests. */
	public synchronized String lastCalibration(String deviceName) {
		String out = null;
		for (Calibration c : st.calibrations) {
			out = c.deviceName.equals(deviceName) ? c.properties : out;
		}
		return out;
	}

	/** args: [dataFile [httpPort mqttPort]] */
	public static void main(String[] args) throws Exception {
		final BackendServer s = start(args.length > 2 ? Integer.parseInt(args[1]) : 8086,
				args.length > 2 ? Integer.parseInt(args[2]) : 1883, args.length > 0 ? new File(args[0]) : null);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		new CountDownLatch(1).await();
	}

	private static void waitListening(int port) throws IOException {
		for (int i = 0; i < 100; i++) {
			try (Socket ignored = new Socket("127.0.0.1", port)) {
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException ie) {
					throw new IOException(ie);
				}
			}
		}
		throw new IOException("port " + port + " not listening");
	}

	private static File findDataDir() {
		String prop = System.getProperty("standin.server.dir");
		if (prop != null) {
			return new File(prop);
		}
		File cwd = new File("stubs/server");
		if (new File(cwd, "device_types.json").isFile()) {
			return cwd;
		}
		try {
			File f = new File(BackendServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (; f != null; f = f.getParentFile()) {
				File d = new File(f, "stubs/server");
				if (new File(d, "device_types.json").isFile()) {
					return d;
				}
				if (new File(f, "device_types.json").isFile()) {
					return f;
				}
			}
		} catch (Exception ignored) {
		}
		return cwd;
	}

	private JsonElement readDataFile(String name) throws ApiError {
		try {
			return JsonParser.parseString(new String(Files.readAllBytes(new File(dataDir, name).toPath()),
					StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new ApiError("500", "服务器数据文件缺失");
		}
	}

	private void save() {
		if (dataFile == null) {
			return;
		}
		try {
			File tmp = new File(dataFile.getPath() + ".tmp");
			Files.write(tmp.toPath(), GSON.toJson(st).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), dataFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		} catch (IOException e) {
			System.err.println("[backend] save failed: " + e);
		}
	}

	// ---------------------------------------------------------------- HTTP plumbing

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			Map<String, String> q = new HashMap<>();
			if (!path.endsWith("/loginByPhone")) { // the log-in credentials come in the POST body only
				parseForm(ex.getRequestURI().getRawQuery(), q);
			}
			Map<String, byte[]> files = new HashMap<>();
			if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
				parseBody(ex.getRequestHeaders().getFirst("Content-Type"), body, q, files);
			}
			if (path.startsWith("/api/getAvatar")) {
				serveAvatar(ex, q);
				return;
			}
			Object result;
			String code = "200", msg = "请求成功";
			try {
				synchronized (this) {
					if (path.equals("/sensor/upload")) {
						result = sensorUpload(body);
					} else if (path.startsWith("/api/")) {
						result = api(path.substring(5), q, files);
					} else {
						throw new ApiError("404", "接口不存在");
					}
					if ("POST".equalsIgnoreCase(ex.getRequestMethod()) || path.endsWith("/verifiCode")
							|| path.endsWith("/loginByPhone")) {
						save(); // only requests that can change the state
					}
				}
			} catch (ApiError e) {
				code = e.code;
				msg = e.getMessage();
				result = msg;
			}
			Map<String, Object> env = new LinkedHashMap<>();
			env.put("responseCode", code);
			env.put("responseMsg", msg);
			env.put("returnObject", result);
			send(ex, 200, "application/json;charset=utf-8", GSON.toJson(env).getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			String s = "{\"responseCode\":\"500\",\"responseMsg\":\"服务器错误\",\"returnObject\":\"服务器错误\"}";
			send(ex, 200, "application/json;charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0; ) {
			bo.write(b, 0, n);
		}
		return bo.toByteArray();
	}

	private static void parseForm(String s, Map<String, String> out) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = i < 0 ? kv : kv.substring(0, i), v = i < 0 ? "" : kv.substring(i + 1);
			try {
				out.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (Exception e) {
				out.put(k, v);
			}
		}
	}

	/** Form-urlencoded whatever the declared type, multipart when the body starts with a boundary, JSON objects too. */
	private static void parseBody(String type, byte[] body, Map<String, String> params, Map<String, byte[]> files) {
		String head = new String(body, 0, Math.min(body.length, 200), StandardCharsets.ISO_8859_1);
		if (head.startsWith("--")) {
			String boundary = head.substring(0, head.indexOf("\r\n") < 0 ? head.length() : head.indexOf("\r\n"));
			parseMultipart(body, boundary.getBytes(StandardCharsets.ISO_8859_1), params, files);
		} else if (head.trim().startsWith("{")) {
			try {
				JsonObject o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
				for (Map.Entry<String, JsonElement> e : o.entrySet()) {
					params.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
				}
			} catch (Exception ignored) {
			}
		} else {
			parseForm(new String(body, StandardCharsets.UTF_8), params);
		}
	}

	private static void parseMultipart(byte[] body, byte[] boundary, Map<String, String> params, Map<String, byte[]> files) {
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int start = pos + boundary.length + 2; // skip CRLF after the boundary
			int next = indexOf(body, boundary, start);
			if (next < 0 || start >= body.length) {
				break;
			}
			int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (headEnd < 0 || headEnd > next) {
				break;
			}
			String headers = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			int dataEnd = next - 2; // CRLF before the boundary
			byte[] data = java.util.Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, dataEnd));
			String name = attr(headers, "name");
			if (name != null) {
				if (headers.contains("filename=") || headers.toLowerCase(Locale.ROOT).contains("octet-stream")) {
					files.put(name, data);
				} else {
					params.put(name, new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next;
		}
	}

	private static String attr(String headers, String key) {
		int i = headers.indexOf(" " + key + "=\"");
		if (i < 0) {
			i = headers.indexOf(";" + key + "=\"");
		}
		if (i < 0) {
			return null;
		}
		int s = i + key.length() + 3;
		return headers.substring(s, headers.indexOf('"', s));
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- endpoints

	private Object api(String key, Map<String, String> p, Map<String, byte[]> files) throws ApiError {
		switch (key) {
			// account
			case "verifiCode": return verifiCode(p);
			case "register": return register(p);
			case "loginByPhone": return login(p);
			case "forgetPwd": return forgetPwd(p);
			case "modifyPassword": return modifyPassword(p);
			case "updateUserInfo": return updateUserInfo(p);
			case "upload": return upload(p, files);
			case "updateAvatar": return updateAvatar(p);
			// friends and alarms
			case "searchFriendByPhone": return searchFriend(p);
			case "addFriend": return addFriend(p);
			case "passFriend": return passFriend(p);
			case "deleteFriend": return deleteFriend(p);
			case "getFriendList": return friendList(p);
			case "getFriendInfo": return friendInfo(p);
			case "updateRemark": return updateRemark(p);
			case "nursingGet": return st.nursingHomes.get(nz(p.get("nursinghome_id")));
			case "queryHisTotalPage": return hisTotalPage(p);
			case "hisQuery": return hisQuery(p);
			// devices
			case "deviceType": return readDataFile("device_types.json");
			case "bindDevice": return bindDevice(p);
			case "getDeviceList":
			case "getNursinghomeUserDeviceList": return deviceList(p);
			case "modifyAlias": return modifyAlias(p);
			case "deteleDevice": return deleteDevice(p);
			case "revise": return revise(p);
			// health data
			case "requestData": return requestData(p);
			case "postReportReview": return postReview(p);
			case "requestReportMonitors": return reportMonitors(p);
			case "getHeartBeats": return trend(p, 1);
			case "getBreathes": return trend(p, 3);
			case "getHrvData": return trend(p, 2);
			case "getsleeps": return sleeps(p);
			case "requestRealTimeData": return realTime(p);
			case "getRealHearBeats": return realPoints(p, 1);
			case "getRealBreath": return realPoints(p, 3);
			case "getRealHRV": return realPoints(p, 2);
			// version
			case "checkAppUpdate": return readDataFile("version.json");
			default: throw new ApiError("404", "接口不存在");
		}
	}

	private static String nz(String s) {
		return s == null ? "" : s.trim();
	}

	private static String req(Map<String, String> p, String key, String msg) throws ApiError {
		String v = nz(p.get(key));
		if (v.isEmpty()) {
			throw new ApiError("400", msg);
		}
		return v;
	}

	private User user(String id) throws ApiError {
		User u = st.users.get(nz(id));
		if (u == null) {
			throw new ApiError("500", "用户不存在");
		}
		return u;
	}

	private User byPhone(String tel) {
		for (User u : st.users.values()) {
			if (u.telephone.equals(tel)) {
				return u;
			}
		}
		return null;
	}

	// ---- account

	private Object verifiCode(Map<String, String> p) throws ApiError {
		String tel = req(p, "telephone", "请输入手机号");
		if (!tel.matches("\\d{7,11}")) {
			throw new ApiError("400", "手机号格式不正确");
		}
		String code = String.format("%06d", random.nextInt(1000000));
		st.smsCodes.put(tel, code);
		System.out.println("[SMS] to " + tel + ": 您的验证码是 " + code);
		return "验证码已发送";
	}

	/** register and forgetPwd send the typed code, which must match the one sent to the phone. */
	private void checkCode(String tel, String code) throws ApiError {
		String sent = st.smsCodes.get(tel);
		if (sent == null) {
			throw new ApiError("500", "请先获取验证码");
		}
		if (!sent.equals(code)) {
			throw new ApiError("500", "验证码错误");
		}
		st.smsCodes.remove(tel);
	}

	private Object register(Map<String, String> p) throws ApiError {
		String tel = req(p, "telephone", "请输入手机号");
		String pwd = req(p, "password", "请输入密码");
		if (byPhone(tel) != null) {
			throw new ApiError("500", "该手机号已注册");
		}
		checkCode(tel, nz(p.get("checkCode")));
		User u = new User();
		u.userId = String.valueOf(st.nextUserId++);
		u.telephone = tel;
		u.password = pwd;
		u.userName = tel;
		u.sessionId = newSession(u);
		st.users.put(u.userId, u);
		return userJson(u);
	}

	private Object login(Map<String, String> p) throws ApiError {
		String tel = nz(p.get("telephone"));
		String pwd = nz(p.get("password"));
		if (tel.isEmpty()) {
			throw new ApiError("400", "请输入手机号");
		}
		User u = byPhone(tel);
		if (u == null) {
			throw new ApiError("500", "该手机号未注册");
		}
		if (!u.password.equalsIgnoreCase(pwd)) {
			throw new ApiError("500", "密码错误");
		}
		u.sessionId = newSession(u);
		return userJson(u);
	}

	private Object forgetPwd(Map<String, String> p) throws ApiError {
		String tel = req(p, "telephone", "请输入手机号");
		String pwd = req(p, "password", "请输入密码");
		User u = byPhone(tel);
		if (u == null) {
			throw new ApiError("500", "该手机号未注册");
		}
		checkCode(tel, nz(p.get("checkCode")));
		u.password = pwd;
		return userJson(u);
	}

	private Object modifyPassword(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		if (!u.password.equalsIgnoreCase(nz(p.get("oldPwd")))) {
			throw new ApiError("500", "原密码错误");
		}
		u.password = req(p, "newPwd", "请输入新密码");
		return "密码修改成功";
	}

	private Object updateUserInfo(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		if (!nz(p.get("userName")).isEmpty()) {
			u.userName = p.get("userName").trim();
		}
		if (p.get("sex") != null) {
			u.sex = "0".equals(p.get("sex").trim()) ? "0" : "1";
		}
		if (p.get("provinceId") != null) u.provinceId = p.get("provinceId");
		if (p.get("cityId") != null) u.cityId = p.get("cityId");
		if (p.get("countyId") != null) u.countyId = p.get("countyId");
		return userJson(u);
	}

	private Object upload(Map<String, String> p, Map<String, byte[]> files) throws ApiError {
		String id = nz(p.get("userId"));
		if (!st.users.containsKey(id) && id.startsWith("001")) {
			id = id.substring(3); // the app prefixes the id with "001"
		}
		User u = user(id);
		byte[] img = files.get("file");
		if (img == null || img.length == 0) {
			throw new ApiError("500", "没有收到图片");
		}
		String ext = (img.length > 3 && (img[0] & 0xff) == 0x89 && img[1] == 'P') ? "png" : "jpg";
		String path = "avatar/" + u.userId + "_" + (st.nextAvatar++) + "." + ext;
		st.avatars.put(path, Base64.getEncoder().encodeToString(img));
		Map<String, String> r = new LinkedHashMap<>();
		r.put("filePath", path);
		return r;
	}

	private Object updateAvatar(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		String a = nz(p.get("avatar"));
		if (!st.avatars.containsKey(a)) {
			throw new ApiError("500", "头像不存在");
		}
		u.avatar = a;
		return "头像修改成功";
	}

	private void serveAvatar(HttpExchange ex, Map<String, String> p) throws IOException {
		String data;
		synchronized (this) {
			String a = nz(p.get("avatar"));
			User u = st.users.get(nz(p.get("userId")));
			if (!st.avatars.containsKey(a) && u != null && u.avatar != null) {
				a = u.avatar;
			}
			data = st.avatars.get(a);
		}
		if (data == null) {
			send(ex, 404, "text/plain", new byte[0]);
			return;
		}
		byte[] img = Base64.getDecoder().decode(data);
		send(ex, 200, (img[0] & 0xff) == 0x89 ? "image/png" : "image/jpeg", img);
	}

	private String newSession(User u) {
		return "s-" + u.userId + "-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private Map<String, Object> userJson(User u) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("userId", u.userId);
		m.put("telephone", u.telephone);
		m.put("userName", u.userName);
		m.put("sex", u.sex);
		m.put("avatar", u.avatar);
		m.put("provinceId", u.provinceId);
		m.put("cityId", u.cityId);
		m.put("countyId", u.countyId);
		m.put("provinceName", areaNames.getOrDefault(u.provinceId, ""));
		m.put("cityName", areaNames.getOrDefault(u.cityId, ""));
		m.put("countyName", areaNames.getOrDefault(u.countyId, ""));
		m.put("nursinghomeId", u.nursinghomeId);
		m.put("nursingHomeId", u.nursinghomeId);
		m.put("sessionId", u.sessionId);
		return m;
	}

	// ---- friends

	private Relation relation(String a, String b) {
		for (Relation r : st.relations) {
			if ((r.requester.equals(a) && r.target.equals(b)) || (r.requester.equals(b) && r.target.equals(a))) {
				return r;
			}
		}
		return null;
	}

	/** 0 none, 1 viewer asked, 2 friends, 3 the other one asked the viewer */
	private String stateFor(String viewer, String other) {
		Relation r = relation(viewer, other);
		if (r == null) return "0";
		if (r.accepted) return "2";
		return r.requester.equals(viewer) ? "1" : "3";
	}

	private Map<String, Object> friendJson(User other, String viewer) {
		Map<String, Object> m = userJson(other);
		m.remove("sessionId");
		Relation r = viewer == null ? null : relation(viewer, other.userId);
		String remark = null;
		if (r != null) {
			remark = r.requester.equals(viewer) ? r.remarkOfRequester : r.remarkOfTarget;
		}
		m.put("remark", remark);
		m.put("relationId", r == null ? "" : r.relationId);
		m.put("state", viewer == null ? "0" : stateFor(viewer, other.userId));
		m.put("abnormalCount", 0);
		return m;
	}

	private Object searchFriend(Map<String, String> p) throws ApiError {
		String tel = req(p, "telephone", "请输入手机号");
		String me = nz(p.get("userId"));
		List<Object> out = new ArrayList<>();
		for (User u : st.users.values()) {
			if (!u.userId.equals(me) && u.telephone.equals(tel)) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("userId", u.userId);
				m.put("userName", u.userName);
				m.put("telephone", u.telephone);
				m.put("avatar", u.avatar);
				m.put("state", stateFor(me, u.userId));
				out.add(m);
			}
		}
		return out;
	}

	private Object addFriend(Map<String, String> p) throws ApiError {
		User me = user(p.get("userId"));
		String fid = nz(p.get("firendId"));
		if (fid.equals(me.userId)) {
			throw new ApiError("500", "不能添加自己为好友");
		}
		if (!st.users.containsKey(fid)) {
			throw new ApiError("500", "该用户不存在");
		}
		Relation r = relation(me.userId, fid);
		if (r != null) {
			throw new ApiError("500", r.accepted ? "你们已经是好友" : r.requester.equals(me.userId)
					? "已发送好友申请，等待对方验证" : "对方已向您发送好友申请，请通过验证");
		}
		r = new Relation();
		r.relationId = String.valueOf(st.nextRelationId++);
		r.requester = me.userId;
		r.target = fid;
		st.relations.add(r);
		friendMessage(1, me.userId, fid);
		return "好友申请已发送";
	}

	private Object passFriend(Map<String, String> p) throws ApiError {
		User me = user(p.get("userId"));
		String fid = nz(p.get("firendId"));
		Relation r = relation(me.userId, fid);
		if (r == null || (!r.accepted && !r.target.equals(me.userId))) {
			throw new ApiError("500", "没有该好友申请");
		}
		if (r.accepted) {
			throw new ApiError("500", "你们已经是好友");
		}
		r.accepted = true;
		friendMessage(2, me.userId, fid);
		return "添加好友成功";
	}

	private Object deleteFriend(Map<String, String> p) throws ApiError {
		User me = user(p.get("userId"));
		String fid = nz(p.get("firendId"));
		Relation r = relation(me.userId, fid);
		if (r == null) {
			throw new ApiError("500", "好友关系不存在");
		}
		st.relations.remove(r);
		friendMessage(4, me.userId, fid);
		return "删除成功";
	}

	private Object friendList(Map<String, String> p) throws ApiError {
		User me = user(p.containsKey("user_id") ? p.get("user_id") : p.get("userId"));
		String state = nz(p.get("state")).isEmpty() ? "2" : nz(p.get("state"));
		List<Object> out = new ArrayList<>();
		for (Relation r : st.relations) {
			if (!r.requester.equals(me.userId) && !r.target.equals(me.userId)) {
				continue;
			}
			String other = r.requester.equals(me.userId) ? r.target : r.requester;
			User u = st.users.get(other);
			if (u != null && stateFor(me.userId, other).equals(state)) {
				out.add(friendJson(u, me.userId));
			}
		}
		return out;
	}

	private Object friendInfo(Map<String, String> p) throws ApiError {
		User f = user(p.get("firendId"));
		String me = nz(p.get("userId"));
		return friendJson(f, me.isEmpty() ? null : me);
	}

	private Object updateRemark(Map<String, String> p) throws ApiError {
		User me = user(p.get("userId"));
		Relation r = relation(me.userId, nz(p.get("firendId")));
		if (r == null || !r.accepted) {
			throw new ApiError("500", "你们还不是好友");
		}
		String remark = req(p, "remark", "备注不能为空");
		if (r.requester.equals(me.userId)) {
			r.remarkOfRequester = remark;
		} else {
			r.remarkOfTarget = remark;
		}
		return "修改成功";
	}

	// ---- alarm history

	/** Alarms of a user (and device if given) strictly before endTime, newest first. */
	private List<Map<String, String>> alarmsOf(String userId, String device, String endTime) {
		List<Map<String, String>> out = new ArrayList<>();
		for (Map<String, String> a : st.alarms) {
			if (a.get("user_id").equals(userId) && (device.isEmpty() || device.equals(a.get("device_name")))
					&& (endTime.isEmpty() || a.get("timeStamp").compareTo(endTime) < 0)) {
				out.add(a);
			}
		}
		out.sort((x, y) -> sortKey(y).compareTo(sortKey(x)));
		return out;
	}

	private static String sortKey(Map<String, String> a) {
		return a.get("timeStamp") + "." + String.format("%08d", Integer.parseInt(a.get("alarmId")));
	}

	/** Row key: <userId>_<deviceName or ->_<timeStamp>.<alarmId> */
	private static String rowKey(String userId, String device, Map<String, String> a) {
		return userId + "_" + (device.isEmpty() ? "-" : device) + "_" + sortKey(a);
	}

	private Object hisTotalPage(Map<String, String> p) throws ApiError {
		String userId = user(p.get("userId")).userId;
		String device = nz(p.get("deviceName"));
		int count = 20;
		try {
			count = Math.max(1, Integer.parseInt(nz(p.get("count"))));
		} catch (NumberFormatException ignored) {
		}
		List<Map<String, String>> list = alarmsOf(userId, device, nz(p.get("end_time")));
		List<String> pages = new ArrayList<>();
		for (int i = 0; i < list.size(); i += count) {
			Map<String, String> first = list.get(i), last = list.get(Math.min(i + count, list.size()) - 1);
			pages.add(rowKey(userId, device, first) + "," + rowKey(userId, device, last));
		}
		// pagination["i"] holds page i, for i = 1 .. totalPage; the app appends them to pageRowKeyModels.
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("totalPage", pages.size());
		List<Object> models = new ArrayList<>();
		Map<String, String> pagination = new LinkedHashMap<>();
		for (int i = 0; i < pages.size(); i++) {
			pagination.put(String.valueOf(i + 1), pages.get(i));
		}
		r.put("pageRowKeyModels", models);
		r.put("pagination", pagination);
		return r;
	}

	private Object hisQuery(Map<String, String> p) throws ApiError {
		String start = req(p, "startRowKey", "缺少参数"), end = req(p, "endRowKey", "缺少参数");
		int a = start.indexOf('_'), b = start.lastIndexOf('_');
		if (a < 0 || b <= a) {
			throw new ApiError("400", "参数错误");
		}
		String userId = start.substring(0, a), device = start.substring(a + 1, b);
		String newest = start.substring(b + 1), oldest = end.substring(end.lastIndexOf('_') + 1);
		List<Object> out = new ArrayList<>();
		for (Map<String, String> al : alarmsOf(userId, "-".equals(device) ? "" : device, "")) {
			String k = sortKey(al);
			if (k.compareTo(newest) <= 0 && k.compareTo(oldest) >= 0) {
				out.add(al);
			}
		}
		return out;
	}

	// ---- devices

	private JsonObject bcgType() throws ApiError {
		JsonArray types = readDataFile("device_types.json").getAsJsonObject().getAsJsonArray("deviceTypes");
		for (JsonElement t : types) {
			if ("1".equals(t.getAsJsonObject().get("configType").getAsString())) {
				return t.getAsJsonObject();
			}
		}
		return types.get(0).getAsJsonObject();
	}

	private Object bindDevice(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		String mac = req(p, "deviceMac", "缺少设备MAC");
		String name = nz(p.get("deviceNewName")).isEmpty() ? u.userId + "_" + mac : nz(p.get("deviceNewName"));
		String alias = nz(p.get("deviceAlias")).isEmpty() ? mac : nz(p.get("deviceAlias"));
		Device d = null;
		for (Device x : st.devices.values()) {
			if (x.deviceMac.equalsIgnoreCase(mac)) {
				d = x;
			}
		}
		if (d != null && !d.ownerId.equals(u.userId)) {
			throw new ApiError("500", "该设备已被其他用户绑定");
		}
		if (d == null) {
			JsonObject t = bcgType();
			d = new Device();
			d.deviceId = String.valueOf(st.nextDeviceId++);
			d.ownerId = u.userId;
			d.deviceMac = mac;
			d.typeId = t.has("typeId") ? t.get("typeId").getAsString() : "1";
			d.typeName = t.get("typeName").getAsString();
			d.configTypes = t.get("configType").getAsString();
			d.monitorings = t.getAsJsonArray("monitorIdxs");
			st.devices.put(d.deviceId, d);
		}
		d.deviceName = name;
		d.deviceAlias = alias;
		return deviceJson(d);
	}

	private static Map<String, Object> deviceJson(Device d) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("deviceId", d.deviceId);
		m.put("deviceName", d.deviceName);
		m.put("deviceAlias", d.deviceAlias);
		m.put("deviceMac", d.deviceMac);
		m.put("typeId", d.typeId);
		m.put("typeName", d.typeName);
		m.put("configTypes", d.configTypes);
		m.put("monitorings", d.monitorings == null ? new JsonArray() : d.monitorings);
		return m;
	}

	private Object deviceList(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		List<Object> out = new ArrayList<>();
		for (Device d : st.devices.values()) {
			if (d.ownerId.equals(u.userId)) {
				out.add(deviceJson(d));
			}
		}
		return out;
	}

	private Device ownDevice(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		Device d = st.devices.get(nz(p.get("deviceId")));
		if (d == null || !d.ownerId.equals(u.userId)) {
			throw new ApiError("500", "设备不存在");
		}
		return d;
	}

	private Object modifyAlias(Map<String, String> p) throws ApiError {
		Device d = ownDevice(p);
		d.deviceAlias = req(p, "deviceAlias", "备注不能为空");
		return "修改成功";
	}

	private Object deleteDevice(Map<String, String> p) throws ApiError {
		st.devices.remove(ownDevice(p).deviceId);
		return "删除成功";
	}

	private Object revise(Map<String, String> p) throws ApiError {
		Calibration c = new Calibration();
		c.operaterId = user(p.get("operaterId")).userId;
		c.deviceName = req(p, "deviceName", "缺少设备");
		c.operaterType = nz(p.get("operaterType"));
		c.properties = req(p, "properties", "缺少校准参数");
		c.time = LocalDateTime.now().format(TS);
		st.calibrations.add(c);
		return "校准参数已保存";
	}

	// ---- readings

	private Object sensorUpload(byte[] body) throws ApiError {
		JsonObject o;
		try {
			o = JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			throw new ApiError("400", "数据格式错误");
		}
		String username = o.has("username") ? o.get("username").getAsString().trim() : "";
		if (username.isEmpty() || !o.has("samples")) {
			throw new ApiError("400", "缺少username或samples");
		}
		TreeMap<String, Sample> series = st.samples.computeIfAbsent(username, k -> new TreeMap<>());
		List<Sample> added = new ArrayList<>();
		for (JsonElement e : o.getAsJsonArray("samples")) {
			Sample s = GSON.fromJson(e, Sample.class);
			if (s.time == null || s.time.length() != 14) {
				continue;
			}
			series.put(s.time, s);
			added.add(s);
		}
		added.sort((x, y) -> x.time.compareTo(y.time));
		for (Sample s : added) {
			checkAlarm(username, s);
		}
		return added.size() + " samples";
	}

	private void checkAlarm(String username, Sample s) {
		boolean inBed = s.sleepState != 0;
		check(username, s, "1", "1", s.heartRate, inBed && s.heartRate > 0 && (s.heartRate < HR_MIN || s.heartRate > HR_MAX),
				HR_MIN + "," + HR_MAX);
		check(username, s, "3", "2", s.breath, inBed && s.breath > 0 && (s.breath < BR_MIN || s.breath > BR_MAX),
				BR_MIN + "," + BR_MAX);
	}

	/** An alarm is raised when a reading goes out of its typical range (not again while it stays out). */
	private void check(String username, Sample s, String indexId, String headerType, double value, boolean abnormal,
			String range) {
		Boolean before = abnormalNow.put(username + "|" + indexId, abnormal);
		if (!abnormal || Boolean.TRUE.equals(before)) {
			return;
		}
		String userId = username.contains("_") ? username.substring(0, username.indexOf('_')) : username;
		User u = st.users.get(userId);
		if (u == null) {
			return;
		}
		Device d = null;
		for (Device x : st.devices.values()) {
			if (x.deviceName.equals(username)) {
				d = x;
			}
		}
		Map<String, String> a = new LinkedHashMap<>();
		a.put("alarmId", String.valueOf(st.nextAlarmId++));
		a.put("indexId", indexId);
		a.put("notifyType", headerType);
		a.put("timeStamp", s.time);
		a.put("value", num(value));
		a.put("typicalRange", range);
		a.put("user_id", u.userId);
		a.put("user_name", u.userName);
		a.put("userName", u.userName);
		a.put("device_id", d == null ? "" : d.deviceId);
		a.put("device_name", username);
		a.put("device_alias", d == null ? "" : d.deviceAlias);
		a.put("bed_id", "");
		a.put("bed_name", "");
		st.alarms.add(a);
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("notifyType", 1);
		msg.put("data", a);
		publish("IM-USER_" + u.userId, GSON.toJson(msg));
	}

	/** Sample series of a device name, or merged over every series of the user when no name is given. */
	private TreeMap<String, Sample> series(String userId, String deviceName) {
		TreeMap<String, Sample> out = new TreeMap<>();
		List<String> names = new ArrayList<>();
		if (!nz(deviceName).isEmpty()) {
			for (String n : deviceName.split(",")) {
				names.add(n.trim());
			}
		} else if (!nz(userId).isEmpty()) {
			for (Device d : st.devices.values()) {
				if (d.ownerId.equals(userId)) {
					names.add(d.deviceName);
				}
			}
			for (String n : st.samples.keySet()) {
				if (n.startsWith(userId + "_") && !names.contains(n)) {
					names.add(n);
				}
			}
		}
		for (String n : names) {
			if (st.samples.containsKey(n)) {
				out.putAll(st.samples.get(n));
			}
		}
		return out;
	}

	private static NavigableMap<String, Sample> range(TreeMap<String, Sample> s, String from, String to) {
		return s.subMap(from, true, to, true);
	}

	private static long sec(String ts) {
		return LocalDateTime.parse(ts, TS).toEpochSecond(ZoneOffset.UTC);
	}

	/** Seconds each sample stands for: the gap to the next sample, at most MAX_GAP (the last takes the one before). */
	private static Map<String, Long> durations(NavigableMap<String, Sample> day) {
		Map<String, Long> d = new HashMap<>();
		String prev = null;
		long last = 60;
		for (String t : day.keySet()) {
			if (prev != null) {
				last = Math.min(sec(t) - sec(prev), MAX_GAP);
				d.put(prev, last);
			}
			prev = t;
		}
		if (prev != null) {
			d.put(prev, last);
		}
		return d;
	}

	private static double[] stats(Iterable<Sample> samples, int monitor) {
		double max = 0, min = 0, sum = 0;
		int n = 0;
		for (Sample s : samples) {
			double v = monitor == 1 ? s.heartRate : monitor == 3 ? s.breath : s.hrv;
			if (v <= 0) {
				continue;
			}
			max = n == 0 ? v : Math.max(max, v);
			min = n == 0 ? v : Math.min(min, v);
			sum += v;
			n++;
		}
		return new double[]{max, min, n == 0 ? 0 : sum / n, n};
	}

	static String num(double v) {
		if (v == Math.rint(v)) {
			return String.valueOf((long) v);
		}
		return String.format(Locale.ROOT, "%.1f", v);
	}

	private static String day(String s) throws ApiError {
		s = nz(s);
		if (s.length() < 8 || !s.substring(0, 8).matches("\\d{8}")) {
			throw new ApiError("400", "日期格式错误");
		}
		return s.substring(0, 8);
	}

	private Object requestData(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		LocalDate from = LocalDate.parse(day(p.get("startTime")), DAY);
		LocalDate to = p.get("endTime") == null ? from : LocalDate.parse(day(p.get("endTime")), DAY);
		TreeMap<String, Sample> all = series(u.userId, null);
		List<Object> out = new ArrayList<>();
		for (LocalDate d = from; !d.isAfter(to) && out.size() < 366; d = d.plusDays(1)) {
			String ds = d.format(DAY);
			NavigableMap<String, Sample> dayS = range(all, ds + "000000", ds + "235959");
			if (!dayS.isEmpty()) {
				out.add(dayRecord(u.userId, ds, dayS));
			}
		}
		return out;
	}

	private Map<String, Object> dayRecord(String userId, String ds, NavigableMap<String, Sample> dayS) {
		Map<String, Long> dur = durations(dayS);
		long deep = 0, light = 0;
		int leave = 0, motion = 0;
		Sample prev = null;
		for (Sample s : dayS.values()) {
			if (s.sleepState == 3) deep += dur.get(s.time);
			if (s.sleepState == 2) light += dur.get(s.time);
			if (s.motion == 1) motion++;
			if (prev != null && prev.sleepState != 0 && s.sleepState == 0) leave++;
			prev = s;
		}
		long deepMin = deep / 60, lightMin = light / 60, total = deepMin + lightMin;
		String quality = total >= 360 && deepMin * 5 >= total && leave <= 2 ? "2" : "1";
		double[] hr = stats(dayS.values(), 1), br = stats(dayS.values(), 3), hv = stats(dayS.values(), 2);
		String hrCode = hr[3] == 0 ? null : hr[2] > 100 ? "2" : hr[2] < 50 ? "3" : "1";
		String brCode = br[3] == 0 ? null : br[2] > 24 ? "2" : br[2] < 10 ? "3" : "1";
		String hvCode = hv[3] == 0 ? null : hv[2] > 100 ? "2" : hv[2] < 20 ? "3" : "1";
		StringBuilder c = new StringBuilder();
		c.append("睡眠").append(total / 60).append("小时").append(total % 60).append("分钟，其中深睡")
				.append(deepMin / 60).append("小时").append(deepMin % 60).append("分钟；离床").append(leave)
				.append("次，体动").append(motion).append("次，")
				.append("2".equals(quality) ? "睡眠良好。" : "睡眠较差，建议规律作息。");
		String[] words = {null, "相对稳定", "相对偏高", "相对偏低"};
		if (hrCode != null) {
			c.append("平均心率").append(Math.round(hr[2])).append("次/分，").append(words[Integer.parseInt(hrCode)]).append("；");
		}
		if (brCode != null) {
			c.append("平均呼吸").append(Math.round(br[2])).append("次/分，").append(words[Integer.parseInt(brCode)]).append("。");
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("date", ds);
		m.put("userId", userId);
		m.put("systemComment", c.toString());
		m.put("deepSleep", String.valueOf(deepMin));
		m.put("lightSleep", String.valueOf(lightMin));
		m.put("leaveCount", String.valueOf(leave));
		m.put("motionCount", String.valueOf(motion));
		m.put("quality", quality);
		m.put("heartbeat", hrCode);
		m.put("breath", brCode);
		m.put("sv", hvCode);
		m.put("hrv", hvCode == null ? "" : hvCode);
		m.put("review", st.reviews.get(userId + "|" + ds));
		return m;
	}

	private Object postReview(Map<String, String> p) throws ApiError {
		User u = user(p.get("userId"));
		String content = req(p, "content", "评价不能为空");
		st.reviews.put(u.userId + "|" + day(p.get("timestamp")), content);
		return content;
	}

	private Object reportMonitors(Map<String, String> p) throws ApiError {
		String names = req(p, "deviceName", "缺少设备");
		String from = day(p.get("startTime"));
		String to = p.get("endTime") == null ? from : day(p.get("endTime"));
		NavigableMap<String, Sample> s = range(series(null, names), from + "000000", to + "235959");
		List<Object> out = new ArrayList<>();
		if (s.isEmpty()) {
			return out;
		}
		List<Object> data = new ArrayList<>();
		String[][] monitors = {{"1", "心率"}, {"3", "呼吸"}, {"2", "HRV"}};
		for (String[] mo : monitors) {
			double[] v = stats(s.values(), Integer.parseInt(mo[0]));
			if (v[3] == 0) {
				continue;
			}
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("monitorId", mo[0]);
			m.put("monitorName", mo[1]);
			m.put("maxValue", num(v[0]));
			m.put("minValue", num(v[1]));
			m.put("avgValue", num(v[2]));
			data.add(m);
		}
		Map<String, Object> r = new LinkedHashMap<>();
		r.put("deviceName", names);
		r.put("date", from);
		r.put("data", data);
		out.add(r);
		return out;
	}

	/** type 1: 24 hours of the day of `time`; 2: 7 days; 3: 30 days; 4: 12 months; all ending at `time`, oldest first. */
	private Object trend(Map<String, String> p, int monitor) throws ApiError {
		String device = nz(p.get("deviceName"));
		TreeMap<String, Sample> all = series(nz(p.get("userId")), device);
		String prefix = device.isEmpty() ? nz(p.get("userId")) : device.split(",")[0];
		String ds = p.get("time") == null ? (all.isEmpty() ? LocalDate.now().format(DAY) : all.lastKey().substring(0, 8))
				: day(p.get("time"));
		LocalDate d = LocalDate.parse(ds, DAY);
		String type = nz(p.get("type")).isEmpty() ? "1" : nz(p.get("type"));
		List<String[]> windows = new ArrayList<>(); // {rowKey time, from, to}
		if ("1".equals(type)) {
			for (int h = 0; h < 24; h++) {
				String hh = String.format("%02d", h);
				windows.add(new String[]{ds + hh, ds + hh + "0000", ds + hh + "5959"});
			}
		} else if ("4".equals(type)) {
			for (int i = 11; i >= 0; i--) {
				LocalDate m = d.withDayOfMonth(1).minusMonths(i);
				String mf = m.format(DAY), ml = m.plusMonths(1).minusDays(1).format(DAY);
				windows.add(new String[]{mf + "00", mf + "000000", ml + "235959"});
			}
		} else {
			int n = "2".equals(type) ? 7 : 30;
			for (int i = n - 1; i >= 0; i--) {
				String x = d.minusDays(i).format(DAY);
				windows.add(new String[]{x + "00", x + "000000", x + "235959"});
			}
		}
		List<Object> out = new ArrayList<>();
		for (String[] w : windows) {
			double[] v = stats(range(all, w[1], w[2]).values(), monitor);
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("rowKey", prefix + "_" + w[0]);
			m.put("maxValue", num(v[0]));
			m.put("avgValue", num(v[2]));
			m.put("minValue", num(v[1]));
			out.add(m);
		}
		return out;
	}

	/** Deep ("2") and light ("1") sleep stretches of the day; a gap over MAX_GAP ends a stretch. */
	private Object sleeps(Map<String, String> p) throws ApiError {
		TreeMap<String, Sample> all = series(nz(p.get("userId")), nz(p.get("deviceName")));
		String ds = p.get("time") == null ? (all.isEmpty() ? LocalDate.now().format(DAY) : all.lastKey().substring(0, 8))
				: day(p.get("time"));
		NavigableMap<String, Sample> dayS = range(all, ds + "000000", ds + "235959");
		Map<String, Long> dur = durations(dayS);
		List<Object> out = new ArrayList<>();
		String flag = null, begin = null, lastT = null;
		for (Iterator<Sample> it = dayS.values().iterator(); ; ) {
			Sample s = it.hasNext() ? it.next() : null;
			String f = s == null ? null : s.sleepState == 3 ? "2" : s.sleepState == 2 ? "1" : null;
			boolean gap = s != null && lastT != null && sec(s.time) - sec(lastT) > MAX_GAP;
			if (flag != null && (s == null || gap || !flag.equals(f))) {
				String end = LocalDateTime.parse(lastT, TS).plusSeconds(dur.get(lastT)).format(TS);
				if (s != null && !gap) {
					end = s.time;
				}
				if (end.compareTo(ds + "235959") > 0) {
					end = ds + "235959";
				}
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("sleepFlag", flag);
				m.put("beginTime", begin);
				m.put("endTime", end);
				out.add(m);
				flag = null;
			}
			if (s == null) {
				break;
			}
			if (flag == null && f != null) {
				flag = f;
				begin = s.time;
			}
			lastT = s.time;
		}
		return out;
	}

	private Object realTime(Map<String, String> p) throws ApiError {
		String device = req(p, "deviceName", "缺少设备").split(",")[0];
		TreeMap<String, Sample> s = st.samples.get(device);
		if (s == null || s.isEmpty()) {
			return "";
		}
		Sample last = s.lastEntry().getValue();
		List<Object> records = new ArrayList<>();
		// only rows the screen's units fit: 心率/呼吸 get "次", any other name "级" (a level, as 体动)
		String[][] rows = {{"心率", num(last.heartRate)}, {"呼吸", num(last.breath)},
				{"体动", String.valueOf(last.motion)}};
		for (String[] r : rows) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("indexName", r[0]);
			m.put("value", r[1]);
			records.add(m);
		}
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("timeStamp", last.time);
		m.put("records", records);
		return m;
	}

	/** Points strictly after timeStamp (at most 60), or the last 10 without it; oldest first. */
	private Object realPoints(Map<String, String> p, int monitor) throws ApiError {
		TreeMap<String, Sample> all = series(nz(p.get("userId")), nz(p.get("deviceName")).split(",")[0]);
		String ts = nz(p.get("timeStamp"));
		ts = ts.substring(ts.lastIndexOf('_') + 1);
		List<Sample> pick = new ArrayList<>();
		if (ts.isEmpty()) {
			for (Sample s : all.descendingMap().values()) {
				if (pick.size() == 10) break;
				pick.add(0, s);
			}
		} else {
			for (Sample s : all.tailMap(ts, false).values()) {
				if (pick.size() == 60) break;
				pick.add(s);
			}
		}
		List<Object> out = new ArrayList<>();
		for (Sample s : pick) {
			Map<String, String> m = new LinkedHashMap<>();
			m.put("timeStamp", s.time);
			m.put("value", num(monitor == 1 ? s.heartRate : monitor == 3 ? s.breath : s.hrv));
			out.add(m);
		}
		return out;
	}

	// ---------------------------------------------------------------- MQTT

	private void friendMessage(int type, String sender, String target) {
		Map<String, Object> data = new LinkedHashMap<>();
		data.put("type", type);
		data.put("senderId", Integer.parseInt(sender));
		data.put("targetId", Integer.parseInt(target));
		Map<String, Object> msg = new LinkedHashMap<>();
		msg.put("notifyType", 2);
		msg.put("data", data);
		publish("IM-USER_" + target, GSON.toJson(msg));
	}

	private void publish(String topic, String json) {
		System.out.println("[mqtt] " + topic + " " + json);
		broker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
				.qos(MqttQoS.AT_LEAST_ONCE).payload(Unpooled.copiedBuffer(json.getBytes(StandardCharsets.UTF_8)))
				.build(), "standin-backend");
	}
}
