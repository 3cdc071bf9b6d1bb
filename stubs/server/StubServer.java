/*
 * A working replacement for the app's own backend: update check, lock-screen ad list,
 * unlock and ad-action reports, the three offer-wall task steps, the pages and the files. It reads app_secret
 * and secret_key from the app's strings.xml and its data from stubs/server/data (settings.properties, ads.json,
 * tasks.json, pages/, files/). Start: java -cp "target/classes:$(cat target/classpath.txt)" server.StubServer
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.cryptonode.jncryptor.AES256JNCryptor;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilderFactory;

public class StubServer {
	private static HttpServer server;
	private static int port;
	private static String appSecret, secretKey;
	private static File data;
	private static final Map<String, Integer> unlocks = new LinkedHashMap<>(), actions = new LinkedHashMap<>(), phases = new HashMap<>();
	private static final List<String> income = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(setting("ZKB_PORT", "18080")));
	}

	static String setting(String name, String def) {
		String v = System.getProperty(name);
		if (v == null) v = System.getenv(name);
		return v == null ? def : v;
	}

	public static synchronized int start(int port) throws IOException {
		stop();
		File strings = new File(setting("ZKB_STRINGS", "src/main/res/values/strings.xml"));
		data = new File(setting("ZKB_DATA", "stubs/server/data"));
		try {
			NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(strings).getElementsByTagName("string");
			for (int i = 0; i < list.getLength(); i++) {
				Element e = (Element) list.item(i);
				if (e.getAttribute("name").equals("app_secret")) appSecret = e.getTextContent().trim();
				if (e.getAttribute("name").equals("secret_key")) secretKey = e.getTextContent().trim();
			}
		} catch (Exception e) {
			throw new IOException("can't read " + strings.getAbsolutePath(), e);
		}
		if (appSecret == null || secretKey == null) throw new IOException("app_secret or secret_key missing in " + strings);
		unlocks.clear();
		actions.clear();
		phases.clear();
		income.clear();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", StubServer::handle);
		server.start();
		StubServer.port = server.getAddress().getPort();
		System.out.println("[zkb-stub] listening on http://127.0.0.1:" + StubServer.port + "/ data " + data.getAbsolutePath());
		return StubServer.port;
	}

	public static synchronized void stop() {
		if (server != null) server.stop(0);
		server = null;
	}

	static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath(), type = "application/json; charset=utf-8", note;
		Map<String, String> p = params(ex);
		String host = ex.getRequestHeaders().getFirst("Host");
		String base = "http://" + (host != null ? host : "127.0.0.1:" + port);
		byte[] body;
		int code = 200;
		try {
			synchronized (phases) {
				String answer = null, name = path.substring(path.lastIndexOf('/') + 1);
				boolean file = path.equals("/files/" + name), page = path.equals("/page/" + name);
				if ((file || page) && name.matches("\\w[\\w.-]*") && new File(data, (file ? "files/" : "pages/") + name).isFile()) {
					File f = new File(data, (file ? "files/" : "pages/") + name);
					body = file ? Files.readAllBytes(f.toPath()) : fill(read(f), base).getBytes(StandardCharsets.UTF_8);
					type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
							: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				} else {
					answer = file || page ? null : api(ex.getRequestMethod(), path, p, base);
					if (answer == null) {
						code = 404;
						answer = json(0, "not found: " + path);
					}
					body = answer.getBytes(StandardCharsets.UTF_8);
				}
				note = answer != null ? answer : type + ", " + body.length + " bytes";
			}
		} catch (Exception e) {
			code = 500;
			note = json(0, "server error: " + e);
			body = note.getBytes(StandardCharsets.UTF_8);
		}
		StringBuilder shown = new StringBuilder();
		for (Map.Entry<String, String> e : p.entrySet()) {
			String v = e.getValue();
			shown.append(shown.length() == 0 ? "" : " ").append(e.getKey()).append('=').append(v.length() > 40 ? v.substring(0, 36) + "..." : v);
		}
		System.out.println("[zkb-stub] " + ex.getRequestMethod() + " " + path + (shown.length() > 0 ? " {" + shown + "}" : "") + " -> " + code + " "
				+ (note.length() > 300 ? note.substring(0, 300) + "..." : note));
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	static String api(String method, String path, Map<String, String> p, String base) throws IOException {
		if (!method.equals("POST") && (path.equals("/ad/list") || path.equals("/ad/unlock") || path.equals("/task/down") || path.equals("/task/opened")))
			return json(0, "POST expected");
		if (path.equals("/update")) {
			Properties s = settings();
			JsonObject o = new JsonObject();
			o.addProperty("version", Integer.parseInt(s.getProperty("version").trim()));
			o.addProperty("autoup", Integer.parseInt(s.getProperty("autoup", "0").trim()));
			o.addProperty("title", s.getProperty("title", ""));
			o.addProperty("url", base + "/files/" + s.getProperty("apk").trim());
			o.addProperty("message", s.getProperty("message", ""));
			return o.toString();
		}
		if (path.equals("/ad/list")) {
			String udev = p.get("udev");
			if (udev == null || !md5(udev + appSecret).equals(p.get("sign"))) return json(0, "sign error");
			JsonArray ads = load("ads.json");
			for (JsonElement e : ads) resolve(e.getAsJsonObject(), base);
			return ads.toString();
		}
		if (path.equals("/ad/unlock")) return unlock(p);
		if (path.equals("/ad/action")) {
			String id = p.get("id");
			List<String> ids = new ArrayList<>(Arrays.asList(settings().getProperty("local_ad_ids", "").split("\\s*,\\s*")));
			for (JsonElement e : load("ads.json")) ids.add(e.getAsJsonObject().get("ad_id").getAsString());
			if (id == null || !ids.contains(id)) return json(0, "no such ad: " + id);
			actions.put(id, actions.containsKey(id) ? actions.get(id) + 1 : 1);
			return json(1, "action counted for ad " + id + " (" + actions.get(id) + " in all)");
		}
		if (path.equals("/task/down")) return task(1, p);
		if (path.equals("/task/opened")) return task(2, p);
		if (path.equals("/task/finished")) return task(3, p);
		return null;
	}

	static String unlock(Map<String, String> p) {
		String udev = p.get("udev"), ts = p.get("timestamp");
		if (udev == null || ts == null || !md5(udev + ts + appSecret).equals(p.get("sign"))) return json(0, "sign error");
		Calendar c = Calendar.getInstance();
		try {
			c.setTimeInMillis(Long.parseLong(ts) - 1);
		} catch (NumberFormatException e) {
			return json(0, "bad timestamp");
		}
		if (c.get(Calendar.HOUR_OF_DAY) < 8) return json(0, "no unlock slot before 8:00");
		String day = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()), key = udev + " " + day + " " + c.get(Calendar.HOUR_OF_DAY) + ":00";
		int n = unlocks.containsKey(key) ? unlocks.get(key) + 1 : 1, slots = 0;
		unlocks.put(key, n);
		for (String k : unlocks.keySet()) if (k.startsWith(udev + " " + day + " ")) slots++;
		return n == 1 ? json(1, "unlock counted for slot " + key.substring(udev.length() + 1) + " (slots today: " + slots + ")")
				: json(0, "slot " + key.substring(udev.length() + 1) + " already counted (" + n + " unlocks)");
	}

	static String task(int step, Map<String, String> p) throws IOException {
		for (String k : new String[]{"uid", "dev_id", "ad_id", "step_id", "params", "sign"})
			if (p.get(k) == null) return json(0, "missing " + k);
		String uid = p.get("uid"), dev = p.get("dev_id"), ad = p.get("ad_id"), st = p.get("step_id");
		String plain = step == 1 ? ad + uid + dev + st : step == 2 ? uid + dev + ad + st : uid + ad + st + dev;
		if (!md5(plain + appSecret).equals(p.get("sign"))) return json(0, "sign error");
		JsonObject d;
		try {
			byte[] cipher = Base64.getDecoder().decode(p.get("params").replace(' ', '+'));
			d = JsonParser.parseString(new String(new AES256JNCryptor().decryptData(cipher, secretKey.toCharArray()), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (Exception e) {
			return json(0, "params can't be decrypted");
		}
		if (!uid.equals(str(d, "uid")) || !dev.equals(str(d, "dev_id")) || !ad.equals(str(d, "ad_id")) || !st.equals(str(d, "step_id")))
			return json(0, "params don't match the fields");
		JsonObject task = null;
		for (JsonElement e : load("tasks.json")) if (ad.equals(str(e.getAsJsonObject(), "ad_id"))) task = e.getAsJsonObject();
		if (task == null) return json(0, "no such task: " + ad);
		JsonArray steps = task.getAsJsonArray("steps");
		int i = 0;
		while (i < steps.size() && !st.equals(str(steps.get(i).getAsJsonObject(), "step_id"))) i++;
		if (i == steps.size()) return json(0, "task " + ad + " has no step " + st);
		String key = dev + "|" + ad + "|", name = str(task, "ad_name") + " step " + st;
		int phase = phase(key + st), prev = i == 0 ? 3 : phase(key + str(steps.get(i - 1).getAsJsonObject(), "step_id"));
		if (step < 3 && phase == 3) return json(0, name + " is already finished");
		if (step == 1) {
			if (prev < 3) return json(0, "the step before " + name + " is not finished");
			phases.put(key + st, Math.max(phase, 1));
			return json(1, name + ": download recorded");
		}
		if (step == 2) {
			if (i == 0 ? phase < 1 : prev < 3) return json(0, i == 0 ? name + " is not downloaded yet" : "the step before " + name + " is not finished");
			phases.put(key + st, 2);
			return json(1, name + ": opened, try it for " + steps.get(i).getAsJsonObject().get("step_time").getAsInt() + " s");
		}
		if (phase == 3) return json(1, name + " is already finished");
		if (phase < 2) return json(0, name + " is not opened yet");
		phases.put(key + st, 3);
		income.add(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()) + " " + dev + ": " + name + " (user " + uid + ")");
		return json(1, name + " finished");
	}

	static int phase(String key) {
		return phases.containsKey(key) ? phases.get(key) : 0;
	}

	static String fill(String page, String base) throws IOException {
		String uid = settings().getProperty("uid", "").trim();
		StringBuilder first = new StringBuilder(), later = new StringBuilder(), in = new StringBuilder();
		for (JsonElement e : load("tasks.json")) {
			JsonObject t = e.getAsJsonObject();
			resolve(t, base);
			JsonArray steps = t.getAsJsonArray("steps");
			for (int i = 0; i < steps.size(); i++) {
				JsonObject s = steps.get(i).getAsJsonObject(), info = new JsonObject();
				info.addProperty("uid", uid);
				for (String k : new String[]{"ad_id", "ad_name", "ad_packname", "ad_downurl"}) info.add(k, t.get(k));
				for (String k : new String[]{"step_id", "step_tips", "step_time"}) info.add(k, s.get(k));
				String b64 = Base64.getEncoder().encodeToString(info.toString().getBytes(StandardCharsets.UTF_8));
				(i == 0 ? first : later).append("<li data-ad=\"").append(str(t, "ad_id")).append("\" data-pkg=\"").append(str(t, "ad_packname")).append("\">")
						.append(str(t, "ad_name")).append(" (step ").append(str(s, "step_id")).append(", ").append(str(s, "step_time")).append(" s): ")
						.append(str(s, "step_tips")).append(" <a href=\"javascript:koudaizhuan.ptstart('").append(b64).append("','")
						.append(str(t, "ad_packname")).append("')\">Start</a> <span id=\"i-").append(str(t, "ad_id")).append("\"></span></li>\n");
			}
		}
		for (String s : income) in.append("<li>").append(s).append("</li>\n");
		for (Map.Entry<String, Integer> e : unlocks.entrySet()) in.append("<li>unlocks ").append(e.getKey()).append(": ").append(e.getValue()).append("</li>\n");
		for (Map.Entry<String, Integer> e : actions.entrySet()) in.append("<li>ad ").append(e.getKey()).append(" actions: ").append(e.getValue()).append("</li>\n");
		return page.replace("{{BASE}}", base).replace("{{UID}}", uid).replace("{{TASKS}}", first).replace("{{DEEP}}", later)
				.replace("{{INCOME}}", in.length() > 0 ? in : "<li>nothing yet</li>");
	}

	static void resolve(JsonObject o, String base) {
		for (Map.Entry<String, JsonElement> e : o.entrySet())
			if (e.getValue().isJsonPrimitive() && e.getValue().getAsString().startsWith("/")) e.setValue(new JsonPrimitive(base + e.getValue().getAsString()));
	}

	static Properties settings() throws IOException {
		Properties s = new Properties();
		InputStreamReader r = new InputStreamReader(new FileInputStream(new File(data, "settings.properties")), StandardCharsets.UTF_8);
		s.load(r);
		r.close();
		return s;
	}

	static JsonArray load(String name) throws IOException {
		return JsonParser.parseString(read(new File(data, name))).getAsJsonArray();
	}

	static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	static String str(JsonObject o, String k) {
		return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : null;
	}

	static String json(int status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		o.addProperty("msg", msg);
		return o.toString();
	}

	static String md5(String s) {
		try {
			return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> params(HttpExchange ex) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
		Map<String, String> m = new LinkedHashMap<>();
		for (String s : new String[]{ex.getRequestURI().getRawQuery(), b.toString("UTF-8")})
			if (s != null) for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (!kv.isEmpty()) m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
			}
		return m;
	}
}
