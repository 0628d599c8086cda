// Stand-in for the app's logistics server, written for this project: its state (users, orders,
// vehicle modes, notices, uploaded files) and the answer of each android/<name> call.
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** All methods are synchronized on this object; answers are maps that StubServer writes as JSON. */
class Logistics {
	static final String OPEN = "待接单", TAKEN = "已接单", LOADED = "已装货", DONE = "已完成";

	/** A refusal: answered as {"suc":"n","err":msg,"exception":msg}. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		Refusal(String msg) { super(msg); }
	}

	static class User {
		String id, phone, key, name = "", gender = "", idcard = "", brandno = "", auditstatuscode = "0",
				auditremark = "", perpic = "", cardpic = "", vehpic = "", drvlic = "", vehlic = "", workstatus = "n";
		Map<String, String> mode; // chosen vehicle mode, or null
	}

	static class Order {
		int seq;
		Map<String, String> f; // seed fields
		String status = OPEN, driver; // driver = user id
		long done; // completion order, for the history
	}

	final Map<String, String> app;
	final List<Map<String, String>> vehmodes = new ArrayList<>(), notices = new ArrayList<>();
	final Map<String, User> usersById = new LinkedHashMap<>(), usersByPhone = new HashMap<>();
	final Map<String, Order> orders = new LinkedHashMap<>();
	final Map<String, String> codes = new HashMap<>(), lastSms = new HashMap<>();
	final Map<String, Map<String, String>> locations = new HashMap<>();
	final Map<String, byte[]> files = new HashMap<>(); // "upload/<id>.<ext>" -> bytes
	final Map<String, String> fileUrls = new HashMap<>(); // id -> url
	final SecureRandom random = new SecureRandom();
	int nextUserId = 1, nextFileId = 1;
	long doneCount;

	Logistics(Path seed) throws IOException {
		Map<String, String> appRec = new HashMap<>();
		for (Map<String, String> r : readSeed(seed)) {
			switch (r.remove("[kind]")) {
			case "app": appRec = r; break;
			case "vehmode": vehmodes.add(r); break;
			case "notice": notices.add(r); break;
			case "user": {
				User u = newUser(r.remove("phone"), md5(r.remove("password")));
				Map<String, String> mode = r.containsKey("vehmodeid") ? modeById(r.remove("vehmodeid")) : null;
				if (mode != null) u.mode = mode;
				for (Map.Entry<String, String> e : r.entrySet()) {
					try { // the other keys name User's text fields (name, gender, idcard, auditstatuscode, …)
						User.class.getDeclaredField(e.getKey()).set(u, e.getValue());
					} catch (ReflectiveOperationException | IllegalArgumentException x) {
						throw new IOException("seed: unknown user field " + e.getKey());
					}
				}
				break;
			}
			case "order": {
				Order o = new Order();
				o.seq = orders.size();
				if (r.containsKey("status")) o.status = r.remove("status");
				if (r.containsKey("driver")) o.driver = usersByPhone.get(r.remove("driver")).id;
				if (DONE.equals(o.status)) o.done = ++doneCount;
				o.f = r;
				orders.put(r.get("id"), o);
				break;
			}
			default: throw new IOException("seed: unknown record kind");
			}
		}
		app = appRec;
	}

	/** Reads the seed: "[kind]" starts a record, "key=value" lines fill it, # and blank lines skipped. */
	static List<Map<String, String>> readSeed(Path seed) throws IOException {
		List<Map<String, String>> recs = new ArrayList<>();
		for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.startsWith("[") && line.endsWith("]")) {
				recs.add(new LinkedHashMap<>(Map.of("[kind]", line.substring(1, line.length() - 1))));
			} else if (line.contains("=") && !recs.isEmpty()) {
				int eq = line.indexOf('=');
				recs.get(recs.size() - 1).put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
			} else throw new IOException("seed: bad line: " + line);
		}
		return recs;
	}

	// ---------------------------------------------------------------- the calls

	/** Answers android/<name>; base is the server's address as the caller sees it (ends with /). */
	synchronized Map<String, Object> call(String name, Map<String, String> p, String base) {
		Map<String, Object> a = new LinkedHashMap<>();
		a.put("suc", "y");
		switch (name) {
		case "getVehModes": optionalUser(p); a.put("vehmodes", vehmodeList()); break;
		case "getValidateCode": {
			String phone = phone(p);
			if (usersByPhone.containsKey(phone)) throw new Refusal("该手机号已注册");
			String code = String.format("%06d", random.nextInt(1_000_000));
			codes.put(phone, code);
			sms(phone, "validatecode", code);
			a.put("msg", "验证码已发送");
			break;
		}
		case "register": {
			String phone = phone(p), code = p.getOrDefault("validatecode", "");
			if (usersByPhone.containsKey(phone)) throw new Refusal("该手机号已注册");
			if (code.isEmpty() || !code.equals(codes.get(phone))) throw new Refusal("验证码错误");
			codes.remove(phone);
			User u = newUser(phone, "auto_pwd_" + Long.toHexString(random.nextLong() & Long.MAX_VALUE));
			a.put("userid", u.id);
			a.put("password", u.key);
			a.put("msg", "注册成功");
			break;
		}
		case "login": {
			User u = usersByPhone.get(phone(p));
			if (u == null) throw new Refusal("该手机号未注册");
			String plain = decrypt(p.get("password"), u.key);
			if (plain == null || !plain.matches("\\d+")) throw new Refusal("密码错误");
			a.put("userid", u.id);
			a.put("msg", "登录成功");
			break;
		}
		case "resetpassword": {
			User u = usersByPhone.get(phone(p));
			if (u == null) throw new Refusal("该手机号未注册");
			String pw = String.format("%06d", random.nextInt(1_000_000));
			u.key = md5(pw);
			sms(u.phone, "password", pw);
			a.put("msg", "新密码已通过短信发送");
			break;
		}
		case "changepassword": {
			User u = user(p);
			String np = p.getOrDefault("newpwd", "");
			if (np.length() < 8) throw new Refusal("新密码无效");
			u.key = np;
			a.put("msg", "密码修改成功");
			break;
		}
		case "getbaseinfo": a.put("info", info(user(p))); break;
		case "updatebaseinfo": {
			User u = editable(user(p));
			String nm = p.getOrDefault("name", ""), g = p.getOrDefault("gender", ""), id = p.getOrDefault("idcard", "");
			if (nm.isEmpty()) throw new Refusal("昵称不能为空");
			if (id.isEmpty()) throw new Refusal("身份证号不能为空");
			if (!g.equals("0") && !g.equals("1")) throw new Refusal("请选择性别");
			u.name = nm;
			u.gender = g.equals("0") ? "男" : "女";
			u.idcard = id;
			a.put("msg", "个人信息已保存");
			break;
		}
		case "updatevehinfo": {
			User u = editable(user(p));
			String brand = p.getOrDefault("brand", "");
			Map<String, String> mode = modeById(p.getOrDefault("mode", ""));
			if (brand.isEmpty()) throw new Refusal("请填写车牌号");
			if (mode == null) throw new Refusal("车型不存在");
			u.brandno = brand;
			u.mode = mode;
			a.put("msg", "车辆信息已保存");
			break;
		}
		case "savePicIds": {
			User u = user(p);
			Map<String, String> urls = new LinkedHashMap<>();
			for (String k : new String[] {"perpic", "cardpic", "vehpic", "drvlic", "vehlic"}) {
				String id = p.getOrDefault(k, "");
				if (id.isEmpty()) continue;
				if (!fileUrls.containsKey(id)) throw new Refusal("图片不存在");
				urls.put(k, fileUrls.get(id));
			}
			if (urls.isEmpty()) throw new Refusal("没有图片");
			for (Map.Entry<String, String> e : urls.entrySet()) setPic(u, e.getKey(), e.getValue());
			a.put("msg", "图片已保存");
			break;
		}
		case "changeworkstatus": {
			User u = user(p);
			String w = p.getOrDefault("iswork", "");
			if (!w.equals("y") && !w.equals("n")) throw new Refusal("工作状态无效");
			u.workstatus = w;
			a.put("msg", w.equals("y") ? "已开始工作" : "已停止工作");
			break;
		}
		case "getLocInterval": a.put("locinterval", app.getOrDefault("locinterval", "60")); break;
		case "uploadLocation": {
			User u = usersById.get(p.getOrDefault("userid", ""));
			if (u == null) throw new Refusal("用户不存在");
			String lng = p.getOrDefault("lng", ""), lat = p.getOrDefault("lat", "");
			if (num(lng) == null || num(lat) == null) throw new Refusal("位置无效");
			Map<String, String> loc = new LinkedHashMap<>();
			loc.put("lng", lng);
			loc.put("lat", lat);
			loc.put("loctype", p.getOrDefault("loctype", ""));
			loc.put("addr", p.getOrDefault("addr", ""));
			locations.put(u.id, loc);
			a.put("msg", "位置已上传");
			break;
		}
		case "getNews": {
			List<Object> news = new ArrayList<>();
			for (Map<String, String> n : notices) news.add(Map.of("info", n.get("info")));
			a.put("news", news);
			break;
		}
		case "updateApp": {
			Map<String, Object> d = new LinkedHashMap<>();
			d.put("appversion", app.getOrDefault("appversion", ""));
			d.put("content", app.getOrDefault("content", ""));
			d.put("downurl", base + "app/update.apk");
			d.put("isupdate", app.getOrDefault("isupdate", "0"));
			a.put("data", d);
			break;
		}
		case "getneworders": {
			optionalUser(p);
			Double lng = num(p.get("lng")), lat = num(p.get("lat"));
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order o : select(o -> o.status.equals(OPEN), Comparator.comparingInt(o -> o.seq))) {
				Map<String, Object> j = json(o);
				Double olng = num(o.f.get("startlng")), olat = num(o.f.get("startlat"));
				j.put("dist", lng == null || lat == null || olng == null || olat == null ? ""
						: String.format(Locale.ROOT, "%.1f", km(lng, lat, olng, olat)));
				list.add(j);
			}
			a.put("bills", page(list, p));
			break;
		}
		case "neworderdetails": optionalUser(p); a.put("bill", json(order(p))); break;
		case "graborder": {
			User u = user(p);
			Order o = order(p);
			if (!o.status.equals(OPEN)) throw new Refusal("该订单已被抢走");
			o.status = TAKEN;
			o.driver = u.id;
			a.put("msg", "抢单成功");
			break;
		}
		case "loadgoods": step(mine(p), TAKEN, LOADED, "订单不是已接单状态，不能装货"); a.put("msg", "已装货"); break;
		case "completeorder": {
			Order o = step(mine(p), LOADED, DONE, "订单不是已装货状态，不能完成");
			o.done = ++doneCount;
			a.put("msg", "订单已完成");
			break;
		}
		case "cancelorder": {
			Order o = mine(p);
			if (!o.status.equals(TAKEN) && !o.status.equals(LOADED)) throw new Refusal("订单不在进行中，不能取消");
			o.status = OPEN;
			o.driver = null;
			a.put("msg", "订单已取消");
			break;
		}
		case "getmyorders": {
			User u = user(p);
			List<Object> list = new ArrayList<>();
			for (Order o : select(o -> u.id.equals(o.driver) && (o.status.equals(TAKEN) || o.status.equals(LOADED)),
					Comparator.comparingInt(o -> o.seq)))
				list.add(json(o));
			a.put("bills", list);
			break;
		}
		case "getmyorderdetails": a.put("bill", json(mine(p))); break;
		case "gethistoryorders": {
			User u = user(p);
			List<Map<String, Object>> list = new ArrayList<>();
			for (Order o : select(o -> u.id.equals(o.driver) && o.status.equals(DONE),
					Comparator.comparingLong((Order o) -> o.done).reversed())) {
				Map<String, Object> j = json(o);
				j.put("rownum_", String.valueOf(list.size() + 1));
				list.add(j);
			}
			a.put("bills", page(list, p));
			break;
		}
		case "gethisorderdtls": {
			Order o = mine(p);
			if (!o.status.equals(DONE)) throw new Refusal("订单尚未完成");
			a.put("bill", json(o));
			break;
		}
		default: return null;
		}
		return a;
	}

	/** Keeps an uploaded file; answers {url, id}. */
	synchronized Map<String, Object> upload(String filename, byte[] data) {
		if (data == null || data.length == 0) throw new Refusal("没有收到文件");
		String ext = filename != null && filename.matches(".*\\.[A-Za-z0-9]{1,5}")
				? filename.substring(filename.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".png";
		String id = String.valueOf(nextFileId++), url = "upload/" + id + ext;
		files.put(url, data);
		fileUrls.put(id, url);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("url", url);
		m.put("id", id);
		return m;
	}

	synchronized byte[] file(String url) { return files.get(url); }

	/** The tariff page: one row per vehicle mode of the seed. */
	synchronized String tariffHtml() {
		StringBuilder s = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>资费说明</title></head><body>"
				+ "<h3>资费说明</h3><table border=\"1\" cellspacing=\"0\" cellpadding=\"4\">"
				+ "<tr><th>车型</th><th>载重(吨)</th><th>车厢(长*宽*高,米)</th><th>资费</th></tr>");
		for (Map<String, String> m : vehmodes)
			s.append("<tr><td>").append(esc(m.get("name"))).append("</td><td>").append(esc(m.get("vheload")))
					.append("</td><td>").append(esc(size(m))).append("</td><td>")
					.append(esc(m.getOrDefault("tariff", ""))).append("</td></tr>");
		return s.append("</table><p>").append(esc(app.getOrDefault("tariffnote", ""))).append("</p></body></html>")
				.toString();
	}

	// ---------------------------------------------------------------- helpers

	User newUser(String phone, String key) {
		User u = new User();
		u.id = String.valueOf(nextUserId++);
		u.phone = phone;
		u.key = key;
		usersById.put(u.id, u);
		usersByPhone.put(phone, u);
		return u;
	}

	void sms(String phone, String what, String text) {
		lastSms.put(phone, text);
		System.out.println("[stubserver SMS] to " + phone + ": " + what + " " + text);
	}

	static String phone(Map<String, String> p) {
		String phone = p.getOrDefault("phone", "");
		if (!phone.matches("1\\d{10}")) throw new Refusal("手机号码输入有误");
		return phone;
	}

	/** The user named by userid whose pwd (DES of "millis|userid" keyed by the user's key) checks out. */
	User user(Map<String, String> p) {
		String id = p.getOrDefault("userid", "");
		if (id.isEmpty()) throw new Refusal("请先登录");
		User u = usersById.get(id);
		if (u == null) throw new Refusal("用户不存在");
		String plain = decrypt(p.get("pwd"), u.key);
		int bar = plain == null ? -1 : plain.indexOf('|');
		if (bar < 1 || !plain.substring(0, bar).matches("\\d+") || !plain.substring(bar + 1).equals(id))
			throw new Refusal("身份验证失败，请重新登录");
		return u;
	}

	/** Calls the app also makes while logged out: checked only when a userid is sent. */
	void optionalUser(Map<String, String> p) {
		if (!p.getOrDefault("userid", "").isEmpty()) user(p);
	}

	static User editable(User u) {
		if ("1".equals(u.auditstatuscode)) throw new Refusal("已经审核，不能修改");
		return u;
	}

	Order order(Map<String, String> p) {
		Order o = orders.get(p.getOrDefault("billid", ""));
		if (o == null) throw new Refusal("订单不存在");
		return o;
	}

	/** An order of the calling driver. */
	Order mine(Map<String, String> p) {
		User u = user(p);
		Order o = order(p);
		if (!u.id.equals(o.driver)) throw new Refusal("订单不存在");
		return o;
	}

	static Order step(Order o, String from, String to, String refusal) {
		if (!o.status.equals(from)) throw new Refusal(refusal);
		o.status = to;
		return o;
	}

	List<Order> select(Predicate<Order> which, Comparator<Order> by) {
		List<Order> l = new ArrayList<>();
		for (Order o : orders.values()) if (which.test(o)) l.add(o);
		l.sort(by);
		return l;
	}

	/** {list, lastPage} of the page asked for (page from 1, pagesize default 10). */
	static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
		Double pg = num(p.get("page")), ps = num(p.get("pagesize"));
		int page = pg == null ? 1 : Math.max(1, pg.intValue()), size = ps == null ? 10 : Math.max(1, ps.intValue());
		int from = (int) Math.min(all.size(), (long) (page - 1) * size), to = Math.min(all.size(), from + size);
		Map<String, Object> m = new LinkedHashMap<>();
		m.put("list", new ArrayList<>(all.subList(from, to)));
		m.put("lastPage", to >= all.size());
		return m;
	}

	/** An order as the app's models read it (OrderDetails, NewOrders, MyOrders, History*). */
	Map<String, Object> json(Order o) {
		Map<String, Object> j = new LinkedHashMap<>();
		j.put("id", o.f.get("id"));
		for (String k : new String[] {"name", "phone", "fellowpeople", "starttime", "startaddr", "startlng", "startlat",
				"endaddr", "endlng", "endlat", "endlinkman", "endlinkphone", "needcarry", "needreceipt", "goodsname",
				"vehmode", "mile", "price"})
			j.put(k, o.f.getOrDefault(k, ""));
		j.put("followpeople", o.f.getOrDefault("fellowpeople", ""));
		j.put("status", o.status);
		j.put("evaluation", DONE.equals(o.status) ? o.f.getOrDefault("evaluation", "") : "");
		return j;
	}

	Map<String, Object> info(User u) {
		Map<String, Object> j = new LinkedHashMap<>();
		j.put("userid", u.id);
		j.put("phone", u.phone);
		j.put("name", u.name);
		j.put("gender", u.gender);
		j.put("idcard", u.idcard);
		j.put("auditstatuscode", u.auditstatuscode);
		j.put("auditstatus", "1".equals(u.auditstatuscode) ? "已审核" : "未审核");
		j.put("auditremark", u.auditremark);
		j.put("brandno", u.brandno);
		j.put("vehmodeid", u.mode == null ? "" : u.mode.get("vehmodeid"));
		j.put("vehmode", u.mode == null ? "" : u.mode.get("name"));
		j.put("vehload", u.mode == null ? 0.0 : num(u.mode.get("vheload")));
		j.put("vehlen", u.mode == null ? 0.0 : num(u.mode.get("vehlen")));
		j.put("vehwid", u.mode == null ? 0.0 : num(u.mode.get("vehwid")));
		j.put("vehhei", u.mode == null ? 0.0 : num(u.mode.get("vehhei")));
		j.put("workstatus", u.workstatus);
		j.put("perpic", u.perpic);
		j.put("cardpic", u.cardpic);
		j.put("vehpic", u.vehpic);
		j.put("drvlic", u.drvlic);
		j.put("vehlic", u.vehlic);
		return j;
	}

	static void setPic(User u, String k, String url) {
		switch (k) {
		case "perpic": u.perpic = url; break;
		case "cardpic": u.cardpic = url; break;
		case "vehpic": u.vehpic = url; break;
		case "drvlic": u.drvlic = url; break;
		default: u.vehlic = url;
		}
	}

	Map<String, String> modeById(String id) {
		for (Map<String, String> m : vehmodes) if (m.get("vehmodeid").equals(id)) return m;
		return null;
	}

	List<Object> vehmodeList() {
		List<Object> l = new ArrayList<>();
		for (Map<String, String> m : vehmodes) {
			Map<String, Object> j = new LinkedHashMap<>();
			j.put("vehmodeid", Integer.parseInt(m.get("vehmodeid")));
			j.put("name", m.get("name"));
			j.put("vheload", m.get("vheload"));
			j.put("vehlen", m.get("vehlen"));
			j.put("vehwid", m.get("vehwid"));
			j.put("vehhei", m.get("vehhei"));
			j.put("vehsize", size(m));
			// the same text CarInformationFragment builds from getbaseinfo, so CarEditFragment can match them
			j.put("vehdesc", m.get("name") + "(" + num(m.get("vheload")) + "吨," + num(m.get("vehlen")) + "长*"
					+ num(m.get("vehwid")) + "宽*" + num(m.get("vehhei")) + "高)");
			l.add(j);
		}
		return l;
	}

	static String size(Map<String, String> m) { return m.get("vehlen") + "*" + m.get("vehwid") + "*" + m.get("vehhei"); }

	/** Great-circle distance in km. */
	static double km(double lng1, double lat1, double lng2, double lat2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double h = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.sqrt(h));
	}

	static Double num(String s) {
		try {
			double d = Double.parseDouble(s == null ? "" : s.trim());
			return Double.isFinite(d) ? d : null;
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** DES/ECB/PKCS5Padding, key = first 8 bytes of the key's UTF-8, Base64 text; null when it fails. */
	static String decrypt(String b64, String key) {
		if (b64 == null || b64.isEmpty() || key == null) return null;
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
					.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
			// a '+' sent without URL-encoding arrives as a space
			return new String(c.doFinal(Base64.getDecoder().decode(b64.trim().replace(' ', '+'))), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	static String md5(String s) {
		try {
			StringBuilder h = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				h.append(String.format("%02x", b));
			return h.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
