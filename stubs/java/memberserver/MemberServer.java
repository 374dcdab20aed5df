/*
 * Stands in for the member server (http://<server.ip.port>/meimei_member/<name>.do) that the app's
 * HttpMeiMeiClient talks to. Keeps real state loaded from stubs/seed.json (system property
 * memberserver.seed): members, picture and SMS codes per cookie session, cards, spending, shops,
 * clerks, bookings, messages, the newest app version; serves head pictures, message pictures,
 * the video and the APK under /meimei_member/file/<name>.
 */
package memberserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.*;

public class MemberServer {
	static final int PAGE = 10; // 所有分页列表的每页条数
	static final String COOKIE = "JSESSIONID", ROOT = "/meimei_member/", EMPTY_MD5 = "d41d8cd98f00b204e9800998ecf8427e";
	static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final Pattern REL = Pattern.compile("([+-]\\d+)d(?: (\\d\\d):(\\d\\d)(?::(\\d\\d))?)?");
	// 无需登录的接口
	static final Set<String> OPEN = Set.of("login", "register", "getPicCode", "getPhoneCode", "resetPwd", "getNewestAppVersion");
	static final String[] ARRANGE = { "arrId", "arrStatus", "phoneNo", "dianNo", "dianName", "userId", "clerkName", "clerkPost",
			"remark", "allDateTime", "arrangeDate", "startTime", "endTime", "createTime", "contactsAddress", "longitude", "latitude" };
	// 3x5 点阵数字 0-9，每行 3 位，高位在前
	static final int[] FONT = { 0x7B6F, 0x2C97, 0x73E7, 0x73CF, 0x5BC9, 0x79CF, 0x79EF, 0x7249, 0x7BEF, 0x7BCF };
	// 最小的 mp4 文件头（ftyp 盒）
	static final byte[] MP4 = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1' };

	static class Session {
		String phoneNo, picCode;
		Map<String, String> phoneCodes = new HashMap<>();
	}

	private final HttpServer http;
	private final ExecutorService pool;
	private final Random random = new SecureRandom();
	private final Map<String, Session> sessions = new HashMap<>();
	private final Map<String, byte[]> files = new ConcurrentHashMap<>();
	private final Map<String, String> smsCodes = new HashMap<>();
	private JSONObject db;
	private String lastPicCode, lastRequest;
	private int seq;

	private MemberServer(int port) throws IOException {
		reset();
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "memberserver");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public static MemberServer start(int port) {
		try {
			return new MemberServer(port);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public synchronized String picCode() {
		return lastPicCode;
	}

	/** 最近一个接口请求的地址（路径和查询串），如访问日志所记 */
	public synchronized String lastRequest() {
		return lastRequest;
	}

	public synchronized String phoneCode(String phoneNo) {
		return smsCodes.get(phoneNo);
	}

	/** 店铺给会员发一条文字消息（后台推送）；返回推送送往的 registrationId */
	public synchronized String push(String phoneNo, String text) {
		db.getJSONArray("messages").add(new JSONObject().fluentPut("pushId", "M" + ++seq).fluentPut("phoneNo", phoneNo)
				.fluentPut("pushType", "1").fluentPut("linkName", "店铺通知").fluentPut("msgType", "1").fluentPut("msgText", text)
				.fluentPut("sendDate", LocalDateTime.now().format(DT)).fluentPut("isRead", "0"));
		return find("members", "phoneNo", phoneNo).getString("registrationId");
	}

	/** 状态回到种子数据：相对日期（如 "+2d 10:00"）按今天换算 */
	public synchronized void reset() {
		try {
			db = (JSONObject) resolve(JSON.parseObject(Files.readString(seedPath(), UTF_8)));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		for (JSONObject a : all("arranges", null, null))
			complete(a);
		sessions.clear();
		files.clear();
		smsCodes.clear();
		lastPicCode = null;
		seq = 100;
	}

	static Path seedPath() {
		return Path.of(System.getProperty("memberserver.seed", "stubs/seed.json"));
	}

	public static void main(String[] args) throws IOException {
		int port;
		if (args.length > 0) {
			port = Integer.parseInt(args[0]);
		} else {
			Properties p = new Properties();
			try (Reader r = Files.newBufferedReader(Path.of("src/main/res/raw/config"))) {
				p.load(r);
			}
			String v = p.getProperty("server.ip.port");
			port = Integer.parseInt(v.substring(v.lastIndexOf(':') + 1).trim());
		}
		MemberServer s = start(port);
		System.out.println("Member server listening on http://127.0.0.1:" + s.getPort() + ROOT + " (seed " + seedPath() + ")");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath(), host = ex.getRequestHeaders().getFirst("Host");
			String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + ROOT + "file/";
			if (path.startsWith(ROOT + "file/")) {
				serveFile(ex, path.substring(ROOT.length() + 5));
				return;
			}
			if (!path.startsWith(ROOT) || !path.endsWith(".do")) {
				send(ex, 404, "text/plain", "not found".getBytes());
				return;
			}
			String name = path.substring(ROOT.length(), path.length() - 3);
			Map<String, String> q = query(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.startsWith("application/x-www-form-urlencoded"))
				q.putAll(query(new String(body, ISO_8859_1)));
			byte[] upload = ct != null && ct.startsWith("multipart/form-data") ? multipart(ct, body, q) : null;
			Object answer;
			synchronized (this) {
				lastRequest = ex.getRequestURI().toString();
				Session s = session(ex);
				try {
					answer = call(name, q, s, base, upload);
				} catch (RuntimeException e) {
					e.printStackTrace();
					answer = res(-1);
				}
			}
			if (answer == null)
				send(ex, 404, "text/plain", "not found".getBytes());
			else if (answer instanceof byte[])
				send(ex, 200, "image/png", (byte[]) answer);
			else
				send(ex, 200, "application/json;charset=UTF-8", JSON.toJSONString(answer).getBytes(UTF_8));
		} finally {
			ex.close();
		}
	}

	private Session session(HttpExchange ex) {
		String sid = null;
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals(COOKIE))
					sid = kv[1];
			}
		Session s = sid == null ? null : sessions.get(sid);
		if (s == null) {
			sid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
			sessions.put(sid, s = new Session());
			ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/");
		}
		return s;
	}

	private Object call(String name, Map<String, String> q, Session s, String base, byte[] upload) {
		String phone = q.get("phoneNo");
		JSONObject m = find("members", "phoneNo", phone);
		if (!OPEN.contains(name) && s.phoneNo == null)
			return res(10);
		switch (name) {
		case "login": {
			String pwd = q.getOrDefault("userPwd", "");
			if (pwd.isEmpty() || pwd.equals(EMPTY_MD5))
				return res(2);
			if (m == null)
				return res(3);
			if (!pwd.equals(m.getString("userPwd")))
				return res(1);
			if (!q.getOrDefault("registrationId", "").isEmpty())
				m.put("registrationId", q.get("registrationId"));
			s.phoneNo = phone;
			return res(0).fluentPut("dto", user(m, base));
		}
		case "register": {
			String pc = q.get("phoneCode");
			if (!same(q.get("picCode"), s.picCode))
				return res(2);
			if (pc != null && !pc.isEmpty() && !pc.equals(s.phoneCodes.get(phone)))
				return res(3);
			if (m != null)
				return res(1);
			m = new JSONObject().fluentPut("phoneNo", phone).fluentPut("userPwd", q.get("userPwd")).fluentPut("userName", phone)
					.fluentPut("userSex", "").fluentPut("picPath", "").fluentPut("registrationId", q.get("registrationId"));
			db.getJSONArray("members").add(m);
			s.phoneNo = phone;
			return res(0).fluentPut("dto", user(m, base));
		}
		case "getNewestAppVersion": {
			JSONObject v = db.getJSONObject("appVersion");
			return new JSONObject().fluentPut("msgCode", "0").fluentPut("dto", pick(v, "versionCode", "versionName", "description")
					.fluentPut("downloadUrl", base + new File(v.getString("apk")).getName()));
		}
		case "getPicCode":
			s.picCode = lastPicCode = String.format("%04d", random.nextInt(10000));
			return png(s.picCode, 120, 48, 0xEEEEEE, random);
		case "getPhoneCode": {
			if (!same(q.get("picCode"), s.picCode))
				return res(1);
			String code = String.format("%06d", random.nextInt(1000000));
			s.phoneCodes.put(phone, code);
			smsCodes.put(phone, code);
			System.out.println("[memberserver] SMS to " + phone + ": verification code " + code);
			return res(0);
		}
		case "updatePwd":
			if (!same(q.get("picCode"), s.picCode))
				return res(2);
			if (m == null || !same(q.get("usedPwd"), m.getString("userPwd")))
				return res(1);
			m.put("userPwd", q.get("userPwd"));
			return res(0);
		case "resetPwd":
			if (!same(q.get("picCode"), s.picCode))
				return res(1);
			if (!same(q.get("phoneCode"), s.phoneCodes.get(phone)))
				return res(2);
			if (m == null)
				return res(3);
			m.put("userPwd", q.get("userPwd"));
			return res(0);
		case "updateUser":
			if (m == null)
				return res(-1);
			for (String k : new String[] { "userName", "userSex" })
				if (q.containsKey(k))
					m.put(k, q.get(k));
			return res(0);
		case "updateHeadPortrait": {
			if (m == null || upload == null)
				return res(-1);
			String fn = q.getOrDefault("fileName", ""), f = "head_" + phone + "_" + System.currentTimeMillis()
					+ (fn.contains(".") ? fn.substring(fn.lastIndexOf('.')) : ".jpg");
			files.put(f, upload);
			m.put("picPath", f);
			return res(0).fluentPut("picPath", base + f);
		}
		case "getCardList": {
			JSONArray list = new JSONArray();
			JSONArray shops = m == null ? null : m.getJSONArray("shops");
			for (int i = 0; shops != null && i < shops.size(); i++) {
				JSONArray sub = new JSONArray();
				for (JSONObject c : all("cards", "phoneNo", phone))
					if (shops.getString(i).equals(c.getString("dianNo")))
						sub.add(pick(c, "cardNo", "cardtypeName", "usableMoney", "residueNum", "startDate", "overDate"));
				list.add(pick(find("shops", "dianNo", shops.getString(i)), "dianNo", "dianName").fluentPut("id", String.valueOf(i + 1))
						.fluentPut("subList", sub));
			}
			return res(0).fluentPut("list", list);
		}
		case "getConsumeList":
			return page(sorted(all("consumes", "mobileTelephone", phone), "postDate"), q);
		case "getErpDianList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject d : all("shops", null, null))
				if (has(d, q.get("condition"), "dianName", "contactsAddress"))
					l.add(pick(d, "dianNo", "dianName", "contactsAddress", "longitude", "latitude"));
			return page(l, q);
		}
		case "getDianPostList": {
			Set<String> posts = new LinkedHashSet<>();
			all("clerks", "dianNo", q.get("dianNo")).forEach(c -> posts.add(c.getString("post")));
			JSONArray l = new JSONArray();
			posts.forEach(p -> l.add(new JSONObject().fluentPut("post", p)));
			return res(0).fluentPut("list", l);
		}
		case "getDianUserList": {
			List<JSONObject> l = new ArrayList<>();
			String post = q.getOrDefault("post", "");
			for (JSONObject c : all("clerks", "dianNo", q.get("dianNo")))
				if ((post.isEmpty() || post.equals(c.getString("post"))) && has(c, q.get("condition"), "userCname", "userNo"))
					l.add(pick(c, "userId", "userNo", "userCname", "post", "userSex").fluentPut("picPath", pic(base, c)));
			return page(l, q);
		}
		case "getArrangeSet": {
			JSONObject d = find("shops", "dianNo", q.get("dianNo"));
			return d == null ? res(1) : res(0).fluentPut("dto", pick(d, "dianNo", "charge", "priceExplain"));
		}
		case "getArrangeLocation": {
			JSONObject c = find("clerks", "userId", q.get("userId"));
			if (c == null)
				return res(-1);
			JSONObject d = find("shops", "dianNo", c.getString("dianNo"));
			LocalDate day = LocalDate.parse(q.get("arrangeDate").substring(0, 10));
			JSONArray l = new JSONArray();
			for (int h = d.getIntValue("openHour"); h < d.getIntValue("closeHour"); h++) {
				LocalDateTime t = day.atTime(h, 0);
				l.add(new JSONObject().fluentPut("time", String.format("%02d:00", h)).fluentPut("checked", false)
						.fluentPut("usable", taken(c.getString("userId"), t.format(DT)) == null && t.isAfter(LocalDateTime.now())));
			}
			return res(0).fluentPut("list", l);
		}
		case "addArrange": {
			JSONObject a = new JSONObject();
			for (String k : ARRANGE)
				if (q.containsKey(k))
					a.put(k, q.get(k));
			String all = a.getString("allDateTime");
			a.put("allDateTime", LocalDateTime.parse(all.length() == 16 ? all + ":00" : all, DT).format(DT));
			if (taken(a.getString("userId"), a.getString("allDateTime")) != null)
				return res(1);
			a.fluentPut("arrId", "A" + ++seq).fluentPut("arrStatus", "0").fluentPut("createTime", LocalDateTime.now().format(DT));
			complete(a);
			db.getJSONArray("arranges").add(a);
			return res(0);
		}
		case "getArrangeList": {
			JSONArray l = new JSONArray();
			for (JSONObject a : sorted(all("arranges", "phoneNo", phone), "allDateTime"))
				l.add(pick(a, ARRANGE));
			return res(0).fluentPut("list", l);
		}
		case "getArrangeDetail": {
			JSONObject a = find("arranges", "arrId", q.get("arrId"));
			return a == null ? res(1) : res(0).fluentPut("dto", pick(a, ARRANGE));
		}
		case "cancelArrange": {
			JSONObject a = find("arranges", "arrId", q.get("arrId"));
			if (a == null || !"0".equals(a.getString("arrStatus")))
				return res(-1);
			db.getJSONArray("arranges").remove(a);
			return res(0);
		}
		case "getPushMessageList": {
			List<JSONObject> l = new ArrayList<>();
			for (JSONObject o : sorted(all("messages", "phoneNo", phone), "sendDate")) {
				JSONObject d = pick(o, "pushId", "pushType", "linkName", "msgType", "msgText", "sendDate", "isRead")
						.fluentPut("picPath", pic(base, o)).fluentPut("filePath", url(base, o.getString("filePath")));
				if (!"1".equals(o.getString("msgType")))
					d.put("msgText", url(base, o.getString("msgText")));
				l.add(d);
			}
			return page(l, q);
		}
		case "getUnReadNum":
			return res(0).fluentPut("unReadNum", all("messages", "phoneNo", phone).stream().filter(o -> "0".equals(o.getString("isRead"))).count());
		case "updateToRead": {
			JSONObject o = find("messages", "pushId", q.get("pushId"));
			if (o == null)
				return res(1);
			o.put("isRead", "1");
			return res(0);
		}
		case "updateAllToRead":
			all("messages", "phoneNo", phone).forEach(o -> o.put("isRead", "1"));
			return res(0);
		case "removeMsgByMsgId":
			return res(db.getJSONArray("messages").remove(find("messages", "pushId", q.get("pushId"))) ? 0 : 1);
		case "removeAllMsg":
			db.getJSONArray("messages").removeAll(all("messages", "phoneNo", phone));
			return res(0);
		default:
			return null;
		}
	}

	static JSONObject res(int code) {
		return new JSONObject().fluentPut("msgCode", code);
	}

	static JSONObject user(JSONObject m, String base) {
		return pick(m, "phoneNo", "userPwd", "userName", "userSex").fluentPut("picPath", pic(base, m));
	}

	static String pic(String base, JSONObject o) {
		return url(base, o == null ? null : o.getString("picPath"));
	}

	static String url(String base, String file) {
		return file == null || file.isEmpty() ? "" : file.startsWith("http") ? file : base + file;
	}

	static boolean same(String a, String b) {
		return a != null && a.equals(b);
	}

	static boolean has(JSONObject o, String cond, String... keys) {
		if (cond == null || cond.isEmpty())
			return true;
		for (String k : keys)
			if (o.getString(k) != null && o.getString(k).contains(cond))
				return true;
		return false;
	}

	static JSONObject pick(JSONObject o, String... keys) {
		JSONObject d = new JSONObject();
		for (String k : keys)
			if (o.get(k) != null)
				d.put(k, o.get(k));
		return d;
	}

	JSONObject find(String table, String key, String value) {
		List<JSONObject> l = all(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	List<JSONObject> all(String table, String key, String value) {
		List<JSONObject> l = new ArrayList<>();
		for (Object o : db.getJSONArray(table))
			if (key == null || (value != null && value.equals(((JSONObject) o).getString(key))))
				l.add((JSONObject) o);
		return l;
	}

	static List<JSONObject> sorted(List<JSONObject> l, String dateKey) {
		l.sort(Comparator.comparing((JSONObject o) -> o.getString(dateKey)).reversed());
		return l;
	}

	static JSONObject page(List<JSONObject> l, Map<String, String> q) {
		int from = (Integer.parseInt(q.getOrDefault("pageNo", "1")) - 1) * PAGE;
		return res(0).fluentPut("list", from < 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(from + PAGE, l.size())));
	}

	/** 该店员该时刻已有的预约 */
	JSONObject taken(String userId, String allDateTime) {
		for (JSONObject a : all("arranges", "userId", userId))
			if (allDateTime.equals(a.getString("allDateTime")))
				return a;
		return null;
	}

	/** 补全预约：店员、门店名称、地址坐标、日期与起止时间 */
	void complete(JSONObject a) {
		JSONObject c = find("clerks", "userId", a.getString("userId"));
		if (c != null) {
			a.putIfAbsent("dianNo", c.get("dianNo"));
			a.putIfAbsent("clerkName", c.get("userCname"));
			a.putIfAbsent("clerkPost", c.get("post"));
		}
		JSONObject d = find("shops", "dianNo", a.getString("dianNo"));
		if (d != null) {
			a.putIfAbsent("dianName", d.get("dianName"));
			a.putAll(pick(d, "contactsAddress", "longitude", "latitude"));
		}
		LocalDateTime t = LocalDateTime.parse(a.getString("allDateTime"), DT);
		a.putIfAbsent("arrangeDate", t.toLocalDate().toString());
		a.putIfAbsent("startTime", t.toLocalTime().toString());
		a.putIfAbsent("endTime", t.plusHours(1).toLocalTime().toString());
	}

	/** 种子中的相对日期："+2d" -> yyyy-MM-dd，"+2d 10:00" -> yyyy-MM-dd HH:mm，"-3d 10:00:00" -> yyyy-MM-dd HH:mm:ss */
	static Object resolve(Object o) {
		if (o instanceof JSONObject)
			((JSONObject) o).replaceAll((k, v) -> resolve(v));
		else if (o instanceof JSONArray)
			((JSONArray) o).replaceAll(MemberServer::resolve);
		else if (o instanceof String) {
			Matcher mt = REL.matcher((String) o);
			if (mt.matches()) {
				LocalDate d = LocalDate.now().plusDays(Integer.parseInt(mt.group(1)));
				if (mt.group(2) == null)
					return d.toString();
				String t = d + " " + mt.group(2) + ":" + mt.group(3);
				return mt.group(4) == null ? t : t + ":" + mt.group(4);
			}
		}
		return o;
	}

	private void serveFile(HttpExchange ex, String name) throws IOException {
		String apk;
		synchronized (this) {
			apk = db.getJSONObject("appVersion").getString("apk");
		}
		File f = new File(apk);
		if (name.equals(f.getName()) && f.isFile()) {
			ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
			ex.sendResponseHeaders(200, f.length());
			try (OutputStream o = ex.getResponseBody()) {
				Files.copy(f.toPath(), o);
			}
			return;
		}
		byte[] b = files.get(name);
		if (b == null && name.endsWith(".mp4"))
			b = MP4;
		else if (b == null && name.endsWith(".png"))
			b = png(name, 240, 160, name.hashCode() & 0x7F7F7F | 0x808080, null);
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase();
		send(ex, b == null ? 404 : 200, ext.equals("mp4") ? "video/mp4" : ext.equals("png") ? "image/png" : "image/jpeg", b == null ? new byte[0] : b);
	}

	static void send(HttpExchange ex, int code, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		if (b.length > 0)
			ex.getResponseBody().write(b);
	}

	/** 查询串或表单请求体：UTF-8 百分号编码（'+' 为空格），或原样 UTF-8 字节（以 ISO-8859-1 字符给出） */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<>();
		if (raw != null)
			for (String p : raw.split("&")) {
				int i = p.indexOf('=');
				if (i > 0)
					q.put(decode(p.substring(0, i)), decode(p.substring(i + 1)));
			}
		return q;
	}

	static String decode(String s) {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '%' && s.substring(i + 1, Math.min(i + 3, s.length())).matches("\\p{XDigit}{2}")) {
				b.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c == '+')
				b.write(' ');
			else if (c < 256)
				b.write(c);
			else
				b.writeBytes(String.valueOf(c).getBytes(UTF_8));
		}
		return b.toString(UTF_8);
	}

	/** multipart/form-data：文本字段放入 q，文件名放入 q.fileName，返回文件字节 */
	static byte[] multipart(String ct, byte[] body, Map<String, String> q) {
		byte[] delim = ("\r\n--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1")).getBytes(ISO_8859_1);
		byte[] all = new byte[body.length + 2], file = null;
		all[0] = '\r';
		all[1] = '\n';
		System.arraycopy(body, 0, all, 2, body.length);
		for (int at = indexOf(all, delim, 0), next; at >= 0; at = next) {
			int start = at + delim.length, headEnd = indexOf(all, "\r\n\r\n".getBytes(), start);
			next = indexOf(all, delim, start);
			if (next < 0 || headEnd < 0 || headEnd > next)
				break;
			String head = new String(all, start, headEnd - start, UTF_8);
			byte[] data = Arrays.copyOfRange(all, headEnd + 4, next);
			Matcher n = Pattern.compile("[; ]name=\"(.*?)\"").matcher(head), fn = Pattern.compile("filename=\"(.*?)\"").matcher(head);
			if (fn.find()) {
				file = data;
				q.put("fileName", fn.group(1));
			} else if (n.find())
				q.put(n.group(1), new String(data, UTF_8));
		}
		return file;
	}

	static int indexOf(byte[] a, byte[] p, int from) {
		outer: for (int i = from; i <= a.length - p.length; i++) {
			for (int j = 0; j < p.length; j++)
				if (a[i + j] != p[j])
					continue outer;
			return i;
		}
		return -1;
	}

	/** 用 3x5 点阵画出 text 中的数字，写成 PNG；jitter 非空时每个数字上下随机错位 */
	static byte[] png(String text, int w, int h, int bg, Random jitter) {
		String digits = text.replaceAll("\\D", "");
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++)
			for (int y = 0; y < h; y++)
				img.setRGB(x, y, bg);
		int n = Math.max(digits.length(), 1), s = Math.max(1, Math.min(h / 8, w / (4 * n + 2)));
		int x0 = (w - (4 * n - 1) * s) / 2, y0 = (h - 5 * s) / 2;
		for (int i = 0; i < digits.length(); i++) {
			int glyph = FONT[digits.charAt(i) - '0'], dy = jitter == null ? 0 : jitter.nextInt(s + 1) - s / 2;
			for (int r = 0; r < 5; r++)
				for (int c = 0; c < 3; c++)
					if ((glyph >> (14 - r * 3 - c) & 1) != 0)
						for (int x = 0; x < s; x++)
							for (int y = 0; y < s; y++)
								img.setRGB(x0 + (4 * i + c) * s + x, y0 + dy + r * s + y, 0x333333);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
