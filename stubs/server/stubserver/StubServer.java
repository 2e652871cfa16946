// Stand-in for the app's backend server and WeChat's OAuth endpoint, which can't be had here (see the
// class comment below).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend, which can't be had: an HTTPS server (JDK HttpsServer, no
 * framework) that keeps users, asks, answers, notes and uploads in memory and serves every
 * endpoint the app calls under /yq/v2, the OSM upload paths under /pub/osm/v1, the HTML pages
 * the app opens in web views and WeChat's OAuth endpoint /sns/oauth2/access_token. Its starting
 * data (channels, docs, ads, notices, notifications, exams, vaccines, version, pages) comes from
 * stubs/server/data.json. No SMS gateway exists here: the code an SMS would carry is printed to
 * stdout and kept in memory.
 * Usage: StubServer [port] (default 8443); the app reaches it with -Dgbean.api.host=localhost:port
 * (and WeChat's OAuth endpoint with -Dgbean.wx.host=localhost:port).
 */
public class StubServer implements HttpHandler {
	static final String PASS = "stubserver";
	static final int PAGE = 20;
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static StubServer shared;

	final HttpsServer http;
	final JsonObject seed;
	final long boot = now();
	long seq = 10000;
	long lastStamp;
	final List<JsonObject> users = new ArrayList<>();
	final List<JsonObject> asks = new ArrayList<>();
	final List<JsonObject> answers = new ArrayList<>();
	final List<JsonObject> notes = new ArrayList<>();
	final List<JsonObject> fetals = new ArrayList<>();
	final Map<String, Long> sessions = new HashMap<>();
	final Map<String, String[]> codes = new HashMap<>();
	final Map<String, String> tokens = new HashMap<>();
	final Map<String, String> wxCodes = new HashMap<>();
	final Map<String, Object[]> files = new HashMap<>();

	public static void main(String[] args) throws Exception {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443);
		System.out.println("Stub server at https://localhost:" + s.getPort()
				+ "/ (point the app at it with -Dgbean.api.host=localhost:" + s.getPort()
				+ " -Dgbean.wx.host=localhost:" + s.getPort() + ")");
	}

	/** Starts a server on the loopback address; port 0 picks a free one. */
	public static StubServer start(int port) throws Exception {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	StubServer(int port) throws Exception {
		File data = new File(System.getProperty("stubserver.data", "stubs/server/data.json"));
		try (InputStreamReader r = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8)) {
			seed = JsonParser.parseReader(r).getAsJsonObject();
		}
		for (JsonElement e : seed.getAsJsonArray("users")) {
			JsonObject u = newUser("email", s(e.getAsJsonObject(), "user_email"), null);
			for (Map.Entry<String, JsonElement> f : e.getAsJsonObject().entrySet()) u.add(f.getKey(), f.getValue());
		}
		// Pictures the seed data names (ad images) are served like uploaded files.
		File[] pictures = new File(data.getParentFile(), "files").listFiles();
		for (File f : pictures == null ? new File[0] : pictures) {
			files.put("/pub/osm/v1/files/" + f.getName(), new Object[] {"image/png", Files.readAllBytes(f.toPath())});
		}
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			JsonObject ad = e.getAsJsonObject();
			ad.addProperty("start_time", boot - 86400);
			ad.addProperty("stop_time", boot + 365 * 86400L);
		}
		http = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.setHttpsConfigurator(new HttpsConfigurator(tls()));
		http.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		}));
		http.createContext("/", this);
	}

	/**
	 * One server per JVM for tests, on a free port, with the app's settings gbean.api.host and
	 * gbean.wx.host pointing at it (the app reads them when it loads Constant, so call this first).
	 */
	public static synchronized StubServer shared() throws Exception {
		if (shared == null) {
			shared = start(0);
			System.setProperty("gbean.api.host", "localhost:" + shared.getPort());
			System.setProperty("gbean.wx.host", "localhost:" + shared.getPort());
		}
		return shared;
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/**
	 * A new code of a WeChat login by this WeChat user, as the WeChat app gets one for its answer;
	 * the OAuth endpoint takes it once, for the user's open id.
	 */
	public synchronized String weixinCode(String user) {
		String code = UUID.randomUUID().toString().replace("-", "");
		wxCodes.put(code, "o" + UUID.nameUUIDFromBytes(user.getBytes(StandardCharsets.UTF_8)).toString().replace("-", ""));
		return code;
	}

	/** The code last "sent" by SMS to this mobile and not used yet, or null. */
	public synchronized String getSmsCode(String mobile) {
		String[] c = codes.get(mobile);
		return c == null ? null : c[0];
	}

	/** Loads the PKCS12 key store, creating a self-signed one for localhost with keytool if missing. */
	static SSLContext tls() throws Exception {
		File f = new File(System.getProperty("stubserver.keystore", "target/stub-server.p12"));
		if (!f.exists()) {
			f.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stubserver", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
					"-keystore", f.getPath(), "-storepass", PASS, "-keypass", PASS).inheritIO().start();
			if (p.waitFor() != 0) throw new IOException("keytool failed");
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(f)) {
			ks.load(in, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Sets up the JDK's TLS tables now: under Robolectric, Conscrypt later comes first among
		// the JVM's providers, and the JDK's TLS classes fail to initialize then.
		ctx.createSSLEngine();
		return ctx;
	}

	// ---- HTTP ----

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = ex.getRequestBody().readAllBytes();
			String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			Map<String, String> p = new HashMap<>();
			form(ex.getRequestURI().getRawQuery(), p);
			if (type.startsWith("application/x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), p);
			String base = "https://" + ex.getRequestHeaders().getFirst("Host");
			if (path.startsWith("/pub/osm/v1/files/")) {
				Object[] file;
				synchronized (this) {
					file = files.get(path);
				}
				if (file == null) send(ex, 404, "text/plain", new byte[0]);
				else send(ex, 200, (String) file[0], (byte[]) file[1]);
				return;
			}
			String html = null;
			JsonObject out = null;
			synchronized (this) {
				// Only the code-for-token exchange is served under /sns here. WeChat's
				// /sns/oauth2/refresh_token and /sns/userinfo fall through to the 404 below,
				// though the real service answers both.
				if (path.equals("/sns/oauth2/access_token")) {
					out = weixinToken(p);
				} else if (path.startsWith("/pub/osm/v1/")) {
					out = osm(path.substring(12), p, ex, type, body, base);
				} else if (path.startsWith("/pub/material/v1/")) {
					html = seedPage(path.substring(17));
				} else if (path.startsWith("/yq/v2/")) {
					html = page(path.substring(7), p);
					if (html == null) {
						String text = new String(body, StandardCharsets.UTF_8).trim();
						JsonObject b = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
						out = api(path.substring(7), p, b);
					}
				}
			}
			if (out != null) {
				send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).replace("{base}", base).getBytes(StandardCharsets.UTF_8));
			} else if (html != null) {
				send(ex, 200, "text/html; charset=utf-8", html.replace("{base}", base).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", new byte[0]);
		}
	}

	static void form(String s, Map<String, String> p) {
		if (s == null || s.isEmpty()) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
					URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int code, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
		try (OutputStream o = ex.getResponseBody()) {
			o.write(data);
		}
	}

	// ---- WeChat's OAuth endpoint (the app's setting gbean.wx.host) ----

	/** A login's code for the open id and tokens, as WeChat answers; a code is taken once. */
	JsonObject weixinToken(Map<String, String> p) {
		// The appid and secret the request carries are ignored here, and a code stays good until
		// it is taken. WeChat's endpoint rejects a wrong appid or secret, and its codes also lapse
		// if unused for about five minutes.
		String openid = wxCodes.remove(p.getOrDefault("code", ""));
		JsonObject out = new JsonObject();
		if (openid == null || !"authorization_code".equals(p.get("grant_type"))) {
			out.addProperty("errcode", 40029);
			out.addProperty("errmsg", "invalid code");
			return out;
		}
		out.addProperty("access_token", UUID.randomUUID().toString().replace("-", ""));
		out.addProperty("expires_in", 7200);
		out.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
		out.addProperty("openid", openid);
		out.addProperty("scope", "snsapi_userinfo");
		return out;
	}

	// ---- JSON API (paths below /yq/v2/) ----

	JsonObject api(String path, Map<String, String> p, JsonObject b) {
		JsonObject me = login(p);
		JsonObject out = ok();
		switch (path) {
			case "user/checkLogin":
				if (me == null) return err(-2, "登录已失效");
				out.add("user", userJson(me));
				putAd(out, p.get("ad"));
				return out;
			case "user/checkNoLogin": {
				JsonObject g = guest(p, false);
				if (g != null && l(g, "synced") == 1) out.add("user", userJson(g));
				putAd(out, p.get("ad"));
				out.add("ads", ads("BANNER", 10));
				return out;
			}
			case "user/emailLogin":
				for (JsonObject u : users) {
					if (is(u, "user_type", "email") && is(u, "user_email", s(b, "user_name"))
							&& !s(b, "password").isEmpty() && is(u, "password", s(b, "password"))) {
						// seed accounts marked need_mobile log in only once a mobile is bound
						if (l(u, "need_mobile") == 1 && s(u, "user_mobile").isEmpty()) return err(-35, "帐号未绑定手机号码");
						return issue(u, p);
					}
				}
				return err(-30, "邮箱或密码错误");
			case "user/codeLogin": {
				String mobile = s(b, "mobile");
				long ret = useCode(mobile, s(b, "code"));
				if (ret != 0) return err(ret, ret == -1010 ? "验证码已过期" : "验证码无效");
				JsonObject u = find(users, "user_mobile", mobile);
				if (u == null) {
					u = newUser("mobile", mobile, p);
					u.addProperty("user_mobile", mobile);
					u.addProperty("nick_name", "妈妈" + mobile.substring(Math.max(0, mobile.length() - 4)));
				}
				return issue(u, p);
			}
			case "user/qqLogin":
			case "user/wechatLogin": {
				String kind = path.equals("user/qqLogin") ? "qq" : "weixin";
				if (s(b, "user_name").isEmpty()) return err(kind.equals("qq") ? -1 : -1020, "登录失败");
				JsonObject u = null;
				for (JsonObject x : users) if (is(x, "user_type", kind) && is(x, "user_name", s(b, "user_name"))) u = x;
				if (u == null) {
					u = newUser(kind, s(b, "user_name"), p);
					if (kind.equals("qq")) u.addProperty("open_qqid", s(b, "user_name"));
				}
				u.addProperty("nick_name", s(b, "nick_name"));
				u.addProperty("user_head", s(b, "user_avatar"));
				if (s(u, "user_mobile").isEmpty()) return err(-35, "帐号未绑定手机号码");
				return issue(u, p);
			}
			case "user/sendCode": {
				String mobile = p.getOrDefault("mobile", "");
				if (mobile.isEmpty()) return err(-1, "手机号为空");
				String code = String.format("%06d", new Random().nextInt(1000000));
				codes.put(mobile, new String[]{code, String.valueOf(now() + 300)});
				System.out.println("SMS to " + mobile + " (" + p.get("action") + "): code " + code);
				return out;
			}
			case "user/codeBind": {
				String mobile = s(b, "mobile");
				long ret = useCode(mobile, s(b, "code"));
				if (ret != 0) return err(ret, ret == -1010 ? "验证码已过期" : "验证码无效");
				JsonObject u = null;
				for (JsonObject x : users) {
					if (is(x, "user_type", s(b, "user_type")) && is(x, "user_name", s(b, "user_name"))) u = x;
				}
				if (u == null) return err(-36, "用户不存在");
				JsonObject other = find(users, "user_mobile", mobile);
				if (other != null && other != u) return err(-38, "该手机号已绑定其它账号");
				u.addProperty("user_mobile", mobile);
				return issue(u, p);
			}
			case "user/regEmailUser": {
				String email = s(b, "user_email");
				if (email.isEmpty() || s(b, "password").isEmpty()) return err(-1, "邮箱或密码为空");
				if (emailUser(email, null) != null) return err(-32, "该邮箱已注册");
				JsonObject u = newUser("email", email, p);
				u.addProperty("user_email", email);
				u.addProperty("nick_name", s(b, "nick_name"));
				u.addProperty("password", s(b, "password"));
				out.add("user", userJson(u));
				return out;
			}
			case "user/checkUser":
			case "user/resetPassword": {
				JsonObject u = emailUser(s(b, "user_email"), s(b, "nick_name"));
				if (u == null) return err(-33, "邮箱与昵称不匹配");
				if (path.equals("user/checkUser")) out.add("user", userJson(u));
				else if (s(b, "password").isEmpty()) return err(-1, "密码为空");
				else u.addProperty("password", s(b, "password"));
				return out;
			}
			case "user/changeUserinfo": {
				JsonObject u = me != null ? me : guest(p, true);
				u.addProperty("synced", 1);
				String t = s(b, "type");
				if (t.equals("NICK_TIME") || t.equals("NICK_NAME")) u.addProperty("nick_name", s(b, "nick_name"));
				if (t.equals("NICK_TIME") || t.equals("MMENIA_TIME")) u.addProperty("mmenia_time", l(b, "mmenia_time"));
				if (t.equals("NICK_TIME")) {
					u.addProperty("baby_birthday", l(b, "baby_birthday"));
					u.addProperty("status", l(b, "status"));
				}
				if (t.equals("USER_HEAD")) u.addProperty("user_head", s(b, "head_domain") + s(b, "user_head"));
				return out;
			}
			case "user/lockUser": {
				if (me == null || l(me, "isadmin") != 1) return err(-3, "没有权限");
				JsonObject u = find(users, "user_id", s(b, "user_id"));
				if (u == null) return err(-36, "用户不存在");
				u.addProperty("locked", 1);
				return out;
			}
			case "user/unregister": {
				if (me == null) return err(-2, "登录已失效");
				users.remove(me);
				sessions.values().removeIf(id -> id == l(me, "user_id"));
				notes.removeIf(n -> l(n, "user_id") == l(me, "user_id"));
				fetals.removeIf(n -> l(n, "user_id") == l(me, "user_id"));
				return out;
			}
			case "ask/timeline":
			case "ask/hotline": {
				boolean hot = path.equals("ask/hotline");
				List<JsonObject> list = new ArrayList<>();
				for (JsonObject a : asks) if (shown(a) && (hot || is(a, "source", p.get("type")))) list.add(a);
				List<JsonObject> page;
				if (hot) {
					list.sort(Comparator.comparingLong((JsonObject a) -> -replyCount(a)).thenComparingLong(a -> -l(a, "time")));
					page = slice(list, l(b, "start_index"));
					out.addProperty("start_index", l(b, "start_index") + page.size());
				} else {
					page = window(list, l(b, "top_id"), l(b, "bottom_id"));
					java.util.Collections.reverse(page);
					out.addProperty("start_index", 0);
				}
				out.add("asks", map(page, "ask"));
				out.add("ads", ads("CONTENT", 3));
				out.addProperty("ad_step", 10);
				if (l(b, "bottom_id") <= 0 && l(b, "start_index") <= 0) out.add("notices", seed.get("notices"));
				return out;
			}
			case "ask/utimeline": {
				JsonObject u = me != null ? me : guest(p, false);
				List<JsonObject> mine = new ArrayList<>();
				for (JsonObject a : asks) if (shown(a) && u != null && same(a, u)) mine.add(a);
				List<JsonObject> page = window(mine, l(b, "top_time"), l(b, "bottom_time"));
				out.add("asks", map(page, "ask"));
				out.addProperty("top_time", page.isEmpty() ? Math.max(0, l(b, "top_time")) : l(page.get(page.size() - 1), "time"));
				out.addProperty("bottom_time", page.isEmpty() ? Math.max(0, l(b, "bottom_time")) : l(page.get(0), "time"));
				out.addProperty("total_count", mine.size());
				out.add("ads", ads("CONTENT", 3));
				return out;
			}
			case "ask/get": {
				JsonObject a = find(asks, "ask_id", s(b, "ask_id"));
				if (a == null || !shown(a)) return err(-4, "问题不存在");
				out.add("ask", askJson(a));
				return out;
			}
			case "ask/update":
			case "ask/update_nologin":
			case "answer/update":
			case "answer/update_nologin": {
				JsonObject u = path.endsWith("nologin") ? guest(p, true) : me;
				if (u == null) return err(-2, "登录已失效");
				if (l(u, "locked") == 1) return err(-37, "用户已被锁定");
				if (s(b, "content").trim().isEmpty()) return err(-1, "内容为空");
				JsonObject x = new JsonObject();
				x.addProperty("user_id", l(u, "user_id"));
				x.addProperty("content", s(b, "content"));
				x.addProperty("time", stamp());
				x.addProperty("complaint", 0);
				x.addProperty("deleted", 0);
				List<String> urls = new ArrayList<>();
				if (b.get("images") instanceof JsonArray) {
					for (JsonElement i : b.getAsJsonArray("images")) urls.add(s(i.getAsJsonObject(), "domain") + s(i.getAsJsonObject(), "path"));
				}
				x.addProperty("images", String.join(";", urls));
				if (path.startsWith("ask/")) {
					x.addProperty("ask_id", ++seq);
					x.addProperty("source", p.get("type") == null || p.get("type").isEmpty() ? "PREGNANT" : p.get("type"));
					List<String> tags = new ArrayList<>();
					for (JsonElement k : seed.getAsJsonArray("keywords")) {
						if (tags.size() < 3 && s(b, "content").contains(k.getAsString())) tags.add(k.getAsString());
					}
					x.addProperty("keywords", String.join(",", tags));
					asks.add(x);
					out.addProperty("ask_id", l(x, "ask_id"));
				} else {
					JsonObject a = find(asks, "ask_id", s(b, "ask_id"));
					if (a == null || !shown(a)) return err(-4, "问题不存在");
					x.addProperty("answer_id", ++seq);
					x.addProperty("ask_id", l(a, "ask_id"));
					x.addProperty("reply_id", l(b, "reply_id"));
					x.addProperty("source", s(a, "source"));
					x.addProperty("bestcount", 0);
					x.addProperty("worstcount", 0);
					answers.add(x);
					out.addProperty("answer_id", l(x, "answer_id"));
				}
				return out;
			}
			case "ask/delete":
			case "answer/delete":
			case "ask/complaint":
			case "answer/complaint": {
				String key = path.startsWith("ask/") ? "ask_id" : "answer_id";
				JsonObject x = find(path.startsWith("ask/") ? asks : answers, key, s(b, key));
				if (x == null || !shown(x)) return path.startsWith("ask/") ? err(-4, "问题不存在") : err(-5, "回答不存在");
				if (path.endsWith("complaint")) {
					x.addProperty("complaint", l(x, "complaint") + 1);
					return out;
				}
				JsonObject u = me != null ? me : guest(p, false);
				if (u == null || !same(x, u) && l(u, "isadmin") != 1) return err(-3, "没有权限");
				x.addProperty("deleted", 1);
				return out;
			}
			case "answer/timeline": {
				JsonObject a = find(asks, "ask_id", s(b, "ask_id"));
				if (a == null || !shown(a)) return err(-4, "问题不存在");
				List<JsonObject> list = answersOf(a);
				// Answers read oldest first: top_id pages to older ones, bottom_id to newer ones (the
				// reverse of the ask lists), so AnswerNativeMainActivity's pull asks with bottom_id.
				out.add("answers", map(window(list, l(b, "bottom_id"), l(b, "top_id")), "answer"));
				out.add("ask", askJson(a));
				out.add("ads", ads("CONTENT", 3));
				out.add("banners", ads("BANNER", 3));
				out.addProperty("total_count", list.size());
				return out;
			}
			case "answer/get": {
				JsonObject x = find(answers, "answer_id", s(b, "answer_id"));
				if (x == null || !shown(x)) return err(-5, "回答不存在");
				JsonObject a = find(asks, "ask_id", s(x, "ask_id"));
				if (a == null || !shown(a)) return err(-4, "问题不存在");
				out.add("answers", answerJson(x));
				out.add("ask", askJson(a));
				return out;
			}
			case "answer/check_new":
			case "answer/check_new_nologin": {
				JsonObject u = me != null ? me : guest(p, false);
				long n = 0;
				if (u != null) for (JsonObject[] r : repliesTo(u)) if (r[1] == null && l(r[0], "time") > l(b, "last_time")) n++;
				out.addProperty("count", n);
				return out;
			}
			case "reply/utimeline": {
				JsonObject u = me != null ? me : guest(p, false);
				List<JsonObject> list = new ArrayList<>();
				if (u != null) {
					for (JsonObject[] r : repliesTo(u)) {
						JsonObject x = new JsonObject();
						x.addProperty("type", r[1] == null ? 1 : 0);
						x.addProperty("reply_id", l(r[0], "answer_id"));
						x.addProperty("ask_id", l(r[0], "ask_id"));
						x.addProperty("isnew", 0);
						x.addProperty("content", s(r[0], "content"));
						x.addProperty("nick_name", s(user(l(r[1] == null ? r[0] : r[1], "user_id")), "nick_name"));
						x.addProperty("source", s(r[0], "source"));
						x.addProperty("time", l(r[0], "time"));
						list.add(x);
					}
				}
				List<JsonObject> page = window(list, l(b, "top_time"), l(b, "bottom_time"));
				java.util.Collections.reverse(page);
				out.add("replys", arr(page));
				out.addProperty("total_count", list.size());
				return out;
			}
			case "doc/channel": {
				JsonObject ch = channel(s(b, "id"), s(b, "name"));
				List<JsonObject> list = docs(ch, null, null);
				List<JsonObject> page = slice(list, l(b, "start_index"));
				out.add("docs", map(page, "doc"));
				out.add("ads", ads("CONTENT", 3));
				if (l(b, "start_index") <= 0) out.add("notices", seed.get("notices"));
				out.addProperty("total_count", list.size());
				out.addProperty("start_index", l(b, "start_index") + page.size());
				return out;
			}
			case "query": {
				boolean doc = is(b, "source", "doc");
				List<JsonObject> list = doc ? docs(null, s(b, "q"), s(b, "phase")) : searchAsks(s(b, "q"), s(b, "phase"));
				List<JsonObject> page = slice(list, l(b, "start_index"));
				out.add(doc ? "docs" : "asks", map(page, doc ? "doc" : "ask"));
				out.add("ads", ads("CONTENT", 3));
				out.addProperty("start_index", l(b, "start_index") + page.size());
				return out;
			}
			case "sys/getad":
				out.add("ads", ads(s(b, "type"), (int) l(b, "count")));
				return out;
			case "sys/notification":
			case "data/exam":
			case "data/vaccines": {
				String name = path.substring(path.indexOf('/') + 1);
				String key = name.equals("notification") ? "id" : "index";
				JsonArray list = new JsonArray();
				for (JsonElement e : seed.getAsJsonArray(name)) {
					JsonObject n = e.getAsJsonObject();
					if (key.equals("id") && l(n, key) <= l(b, "top_id")) continue;
					if (key.equals("id")) {
						JsonObject text = new JsonObject();
						text.addProperty("title", s(n, "title"));
						text.addProperty("content", s(n, "content"));
						n = n.deepCopy();
						n.remove("title");
						n.remove("content");
						n.add("text", text);
						n.addProperty("begin_time", boot - 86400);
						n.addProperty("expire_time", boot + 180 * 86400L);
						n.addProperty("version", boot);
						n.addProperty("shown", false);
					}
					list.add(n);
				}
				out.add(key.equals("id") ? "notifications" : "data", list);
				return out;
			}
			case "version": {
				JsonObject v = seed.getAsJsonObject("version");
				long current;
				try {
					current = Long.parseLong(p.getOrDefault("app_version", "0"));
				} catch (NumberFormatException e) {
					current = 0;
				}
				if (l(v, "version_code") <= current) return err(1, "已是最新版本");
				for (Map.Entry<String, JsonElement> f : v.entrySet()) out.add(f.getKey(), f.getValue());
				return out;
			}
			case "qk/update_live":
				if (me == null) return err(-2, "登录已失效");
				return out;
			case "note/update":
			case "note/sync":
				if (me == null) return err(-2, "登录已失效");
				return notes(path, me, b, out);
			default:
				return err(-404, "未知接口");
		}
	}

	/** Notes and fetal-movement records: /note/update and /note/sync tell the two apart by their keys. */
	JsonObject notes(String path, JsonObject me, JsonObject b, JsonObject out) {
		if (path.equals("note/update")) {
			boolean fetal = b.has("fetal_id") || b.has("peroid");
			String id = fetal ? "fetal_id" : "note_id";
			JsonObject n = store(fetal, me, fetal ? l(b, "fetal_id") : l(b, "remote_id"), b);
			out.addProperty(id, n == null ? l(b, fetal ? "fetal_id" : "remote_id") : l(n, id));
			out.addProperty("sync_time", now());
			return out;
		}
		JsonArray changed = b.get("changed_notes") instanceof JsonArray ? b.getAsJsonArray("changed_notes") : new JsonArray();
		boolean fetal = false;
		for (JsonElement e : changed) fetal |= e.getAsJsonObject().has("fetal_id");
		String id = fetal ? "fetal_id" : "note_id";
		Set<String> known = new HashSet<>();
		JsonArray rets = new JsonArray();
		for (JsonElement e : changed) {
			JsonObject c = e.getAsJsonObject();
			known.add(s(c, "sync_id"));
			JsonObject n = store(fetal, me, l(c, id), c);
			JsonObject r = new JsonObject();
			r.addProperty("ret", 0);
			r.addProperty("sync_id", s(c, "sync_id"));
			r.addProperty("sync_time", now());
			r.addProperty(id, n == null ? l(c, id) : l(n, id));
			rets.add(r);
		}
		if (b.get("nochanged_ids") instanceof JsonArray) for (JsonElement e : b.getAsJsonArray("nochanged_ids")) known.add(e.getAsString());
		List<JsonObject> mine = new ArrayList<>();
		for (JsonObject n : fetal ? fetals : notes) if (same(n, me)) mine.add(n);
		boolean whole = changed.size() >= l(b, "changed_total_counts");
		out.addProperty("ret", whole ? 1 : 0);
		out.add("changed_rets", rets);
		if (whole && !fetal) {
			JsonArray missing = new JsonArray();
			for (JsonObject n : mine) {
				if (known.contains(s(n, "sync_id"))) continue;
				JsonObject c = n.deepCopy();
				c.remove("user_id");
				missing.add(c);
			}
			out.add("notes", missing);
		}
		out.addProperty("total_counts", mine.size());
		return out;
	}

	/** Creates, updates or (deleted=1) removes one note or fetal record of me; returns it (null once removed). */
	JsonObject store(boolean fetal, JsonObject me, long remoteId, JsonObject c) {
		List<JsonObject> list = fetal ? fetals : notes;
		String id = fetal ? "fetal_id" : "note_id";
		JsonObject n = null;
		for (JsonObject x : list) {
			if (same(x, me) && (remoteId > 0 && l(x, id) == remoteId || !s(c, "sync_id").isEmpty() && is(x, "sync_id", s(c, "sync_id")))) n = x;
		}
		if (l(c, "deleted") == 1) {
			list.remove(n);
			return null;
		}
		if (n == null) {
			n = new JsonObject();
			n.addProperty(id, ++seq);
			n.addProperty("user_id", l(me, "user_id"));
			list.add(n);
		}
		n.addProperty("sync_id", s(c, "sync_id"));
		n.addProperty("sync_time", now());
		n.addProperty("last_modified", seconds(l(c, "last_modified")));
		if (fetal) {
			n.addProperty("start_time", seconds(l(c, "start_time")));
			n.addProperty("peroid", l(c, "peroid"));
			n.addProperty("count", l(c, "count"));
		} else {
			n.addProperty("title", s(c, "title"));
			n.addProperty("content", s(c, "content"));
			n.addProperty("tag_id", l(c, "tag_id"));
			n.addProperty("create_time", seconds(l(c, "create_time")));
		}
		return n;
	}

	/** NoteUpdateReq sends its times in ms while the sync requests send seconds; keep seconds. */
	static long seconds(long t) {
		return t > 100000000000L ? t / 1000 : t;
	}

	// ---- OSM uploads (paths below /pub/osm/v1/) ----

	JsonObject osm(String path, Map<String, String> p, HttpExchange ex, String type, byte[] body, String base) throws Exception {
		if (path.equals("apply") || path.equals("multi/apply")) {
			if (ex.getRequestHeaders().getFirst("time") == null || ex.getRequestHeaders().getFirst("sign") == null) {
				return err(-6, "签名无效");
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			String name = "f" + (++seq);
			tokens.put(token, name);
			JsonObject data = new JsonObject();
			data.addProperty("token", token);
			data.addProperty("objectName", name);
			JsonObject out = ok();
			out.add("data", data);
			return out;
		}
		if (!path.equals("upload") && !path.equals("multi/upload")) return err(-404, "未知接口");
		String name = tokens.remove(String.valueOf(ex.getRequestHeaders().getFirst("token")));
		if (name == null) return err(-5, "token无效");
		int at = type.indexOf("boundary=");
		if (at < 0) return err(-1, "没有文件");
		byte[] delim = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
		JsonArray data = new JsonArray();
		for (int pos = indexOf(body, delim, 0); pos >= 0; ) {
			int start = pos + delim.length + 2;
			int next = indexOf(body, delim, start);
			int head = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			if (next < 0 || head < 0 || head > next) break;
			String h = new String(body, start, head - start, StandardCharsets.UTF_8);
			String file = attr(h, "filename=\"");
			if (file != null) {
				byte[] bytes = Arrays.copyOfRange(body, head + 4, next - 2);
				String ext = file.lastIndexOf('.') >= 0 ? file.substring(file.lastIndexOf('.')).toLowerCase() : "";
				String mime = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif"
						: ext.equals(".jpg") || ext.equals(".jpeg") ? "image/jpeg" : "application/octet-stream";
				String path2 = "/pub/osm/v1/files/" + name + (path.startsWith("multi") ? "-" + (data.size() + 1) : "") + ext;
				files.put(path2, new Object[]{mime, bytes});
				JsonObject f = new JsonObject();
				f.addProperty("name", attr(h, "name=\""));
				f.addProperty("domain", base);
				f.addProperty("path", path2);
				f.addProperty("mime", mime);
				f.addProperty("hash", new java.math.BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16));
				data.add(f);
			}
			pos = next;
		}
		if (data.size() == 0) return err(-1, "没有文件");
		JsonObject out = ok();
		out.add("data", path.startsWith("multi") ? data : data.get(0));
		return out;
	}

	static String attr(String head, String key) {
		int i = head.indexOf(key);
		if (key.equals("name=\"")) while (i > 0 && head.charAt(i - 1) != ' ' && head.charAt(i - 1) != ';') i = head.indexOf(key, i + 1);
		return i < 0 ? null : head.substring(i + key.length(), head.indexOf('"', i + key.length()));
	}

	static int indexOf(byte[] h, byte[] n, int from) {
		outer:
		for (int i = Math.max(0, from); i <= h.length - n.length; i++) {
			for (int j = 0; j < n.length; j++) if (h[i + j] != n[j]) continue outer;
			return i;
		}
		return -1;
	}

	// ---- HTML pages the app opens in web views ----

	String page(String path, Map<String, String> p) {
		if (path.equals("doc/view") || path.matches("doc/\\d+\\.html")) {
			String did = path.equals("doc/view") ? p.getOrDefault("did", "") : path.substring(4, path.length() - 5);
			JsonObject d = find(seed.getAsJsonArray("docs"), "did", did);
			if (d == null) return html("文章不存在", "<p>没有找到这篇文章。</p>");
			d.addProperty("read_count", l(d, "read_count") + 1);
			return html(s(d, "title"), "<p><i>" + esc(s(d, "summary")) + "</i></p>" + s(d, "content"));
		}
		if (path.equals("doc/dayfocus")) {
			long day = l(p, "day");
			JsonObject ch = channel(p.get("id"), p.get("name"));
			JsonObject best = null;
			for (JsonObject d : docs(ch, null, null)) if (l(d, "day") <= day && (best == null || l(d, "day") > l(best, "day"))) best = d;
			String title = "第" + day + "天";
			return best == null ? html(title, "<p>今天还没有内容。</p>") : html(title + " · " + s(best, "title"), s(best, "content"));
		}
		if (path.equals("showbaby") || path.equals("sys/shop") || path.equals("sys/share")) {
			return seedPage(path.substring(path.indexOf('/') + 1));
		}
		return null;
	}

	String seedPage(String name) {
		JsonArray pg = seed.getAsJsonObject("pages").getAsJsonArray(name);
		return pg == null ? null : html(pg.get(0).getAsString(), pg.get(1).getAsString());
	}

	static String html(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + esc(title) + "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- model ----

	JsonObject newUser(String type, String name, Map<String, String> p) {
		JsonObject u = new JsonObject();
		u.addProperty("user_id", ++seq);
		u.addProperty("user_type", type);
		u.addProperty("user_name", name);
		for (String k : new String[]{"open_qqid", "nick_name", "user_email", "user_mobile", "user_head", "device_uuid",
				"province", "city", "district", "adrdetail"}) u.addProperty(k, "");
		u.addProperty("status", 1);
		u.addProperty("mmenia_time", 0);
		u.addProperty("baby_birthday", 0);
		u.addProperty("isadmin", 0);
		JsonObject g = p == null ? null : guest(p, false);
		if (g != null && l(g, "synced") == 1) for (String k : new String[]{"status", "mmenia_time", "baby_birthday"}) u.add(k, g.get(k));
		if (p != null) u.addProperty("device_uuid", p.getOrDefault("device_uuid", ""));
		users.add(u);
		return u;
	}

	/**
	 * The user of the device that is not logged in, found by device_uuid. Only a profile the device
	 * sent itself (synced) goes back to it, so an ask posted first doesn't blank its profile.
	 */
	JsonObject guest(Map<String, String> p, boolean create) {
		String device = p.getOrDefault("device_uuid", "");
		for (JsonObject u : users) if (is(u, "user_type", "guest") && is(u, "device_uuid", device)) return u;
		if (!create) return null;
		JsonObject u = newUser("guest", device, null);
		u.addProperty("device_uuid", device);
		return u;
	}

	JsonObject login(Map<String, String> p) {
		Long id = sessions.get(p.getOrDefault("authcode", ""));
		return id == null ? null : user(id);
	}

	JsonObject user(long id) {
		return find(users, "user_id", String.valueOf(id));
	}

	JsonObject emailUser(String email, String nick) {
		for (JsonObject u : users) {
			if (is(u, "user_type", "email") && is(u, "user_email", email) && (nick == null || is(u, "nick_name", nick))) return u;
		}
		return null;
	}

	JsonObject issue(JsonObject u, Map<String, String> p) {
		String code = UUID.randomUUID().toString().replace("-", "");
		sessions.put(code, l(u, "user_id"));
		if (!p.getOrDefault("device_uuid", "").isEmpty()) u.addProperty("device_uuid", p.get("device_uuid"));
		JsonObject out = ok();
		out.addProperty("authcode", code);
		out.add("user", userJson(u));
		return out;
	}

	long useCode(String mobile, String code) {
		String[] c = codes.get(mobile);
		if (c == null || !c[0].equals(code)) return -1009;
		codes.remove(mobile);
		return Long.parseLong(c[1]) < now() ? -1010 : 0;
	}

	static JsonObject userJson(JsonObject u) {
		JsonObject o = u.deepCopy();
		o.remove("password");
		o.remove("locked");
		o.remove("need_mobile");
		o.remove("client_id");
		o.remove("synced");
		return o;
	}

	/** Another user as lists show them: without email and mobile. */
	static JsonObject pub(JsonObject u) {
		JsonObject o = userJson(u);
		o.remove("user_email");
		o.remove("user_mobile");
		return o;
	}

	/** An ask or answer is shown while not deleted and its author exists and isn't locked. */
	boolean shown(JsonObject x) {
		JsonObject u = user(l(x, "user_id"));
		return l(x, "deleted") == 0 && u != null && l(u, "locked") == 0;
	}

	List<JsonObject> answersOf(JsonObject ask) {
		List<JsonObject> list = new ArrayList<>();
		for (JsonObject x : answers) if (shown(x) && l(x, "ask_id") == l(ask, "ask_id")) list.add(x);
		return list;
	}

	long replyCount(JsonObject ask) {
		return answersOf(ask).size();
	}

	/**
	 * Replies that concern u, oldest first: {answer, null} for another user's answer to u's ask or
	 * answer, {answer, ask} for u's answer to another user's ask.
	 */
	List<JsonObject[]> repliesTo(JsonObject u) {
		List<JsonObject[]> list = new ArrayList<>();
		for (JsonObject x : answers) {
			JsonObject a = find(asks, "ask_id", s(x, "ask_id"));
			if (!shown(x) || a == null || !shown(a)) continue;
			JsonObject to = find(answers, "answer_id", s(x, "reply_id"));
			if (same(x, u) && !same(a, u)) list.add(new JsonObject[]{x, a});
			else if (!same(x, u) && (same(a, u) || to != null && same(to, u))) list.add(new JsonObject[]{x, null});
		}
		return list;
	}

	List<JsonObject> searchAsks(String q, String phase) {
		List<JsonObject> list = new ArrayList<>();
		for (int i = asks.size() - 1; i >= 0; i--) {
			JsonObject a = asks.get(i);
			if (!q.isEmpty() && shown(a) && (s(a, "content").contains(q) || s(a, "keywords").contains(q)) && fits(s(a, "source"), phase)) list.add(a);
		}
		return list;
	}

	/** Docs of a channel (ch != null), or the docs matching q (and phase, PREGNANT or BABY), newest first. */
	List<JsonObject> docs(JsonObject ch, String q, String phase) {
		List<JsonObject> list = new ArrayList<>();
		if (ch == null && q == null) return list;
		for (JsonElement e : seed.getAsJsonArray("docs")) {
			JsonObject d = e.getAsJsonObject();
			JsonObject dc = channel(s(d, "cid"), null);
			if (ch != null ? l(d, "cid") == l(ch, "id")
					: !q.isEmpty() && (s(d, "title") + s(d, "summary") + s(d, "content")).contains(q) && fits(s(dc, "source"), phase)) list.add(d);
		}
		list.sort(Comparator.comparingLong(d -> -l(d, "did")));
		return list;
	}

	static boolean fits(String source, String phase) {
		return !"PREGNANT".equalsIgnoreCase(phase) && !"BABY".equalsIgnoreCase(phase) || source.equalsIgnoreCase(phase);
	}

	/** A channel by its name (day_focus, ...), or else by id. */
	JsonObject channel(String id, String name) {
		JsonObject c = name == null ? null : find(seed.getAsJsonArray("channels"), "name", name);
		return c != null ? c : find(seed.getAsJsonArray("channels"), "id", id);
	}

	JsonArray ads(String type, int max) {
		JsonArray list = new JsonArray();
		for (JsonElement e : seed.getAsJsonArray("ads")) {
			if (list.size() < max && is(e.getAsJsonObject(), "type", type)) list.add(e);
		}
		return list;
	}

	void putAd(JsonObject out, String type) {
		JsonArray a = ads(type == null ? "STARTUP" : type, 1);
		if (a.size() > 0) out.add("ad", a.get(0));
	}

	JsonObject askJson(JsonObject a) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"ask_id", "content", "time", "complaint", "source"}) o.add(k, a.get(k));
		o.addProperty("reply_count", replyCount(a));
		o.add("user", pub(user(l(a, "user_id"))));
		imagesAndKeywords(a, o);
		return o;
	}

	JsonObject answerJson(JsonObject x) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"answer_id", "ask_id", "content", "source", "time", "complaint", "bestcount", "worstcount"}) {
			o.add(k, x.get(k));
		}
		o.add("user", pub(user(l(x, "user_id"))));
		imagesAndKeywords(x, o);
		return o;
	}

	/** The app's parsers turn an empty string into one empty entry, so empty lists are left out. */
	static void imagesAndKeywords(JsonObject x, JsonObject o) {
		if (!s(x, "images").isEmpty()) {
			o.addProperty("images", s(x, "images"));
			o.addProperty("timages", s(x, "images"));
		}
		if (!s(x, "keywords").isEmpty()) o.addProperty("keywords", s(x, "keywords"));
	}

	JsonObject docJson(JsonObject d) {
		JsonObject o = new JsonObject();
		for (String k : new String[]{"did", "cid", "title", "summary", "content"}) o.add(k, d.get(k));
		o.addProperty("last_modified", boot);
		o.addProperty("time", boot);
		o.addProperty("read_count", l(d, "read_count"));
		o.addProperty("comment_count", 0);
		o.addProperty("source", s(channel(s(d, "cid"), null), "title"));
		o.addProperty("self_url", "{base}/yq/v2/doc/view?did=" + s(d, "did"));
		return o;
	}

	JsonArray map(List<JsonObject> list, String kind) {
		JsonArray a = new JsonArray();
		for (JsonObject x : list) a.add(kind.equals("ask") ? askJson(x) : kind.equals("answer") ? answerJson(x) : docJson(x));
		return a;
	}

	static JsonArray arr(List<JsonObject> list) {
		JsonArray a = new JsonArray();
		for (JsonObject x : list) a.add(x);
		return a;
	}

	/**
	 * One page of a list ordered oldest first, kept in that order: the newest PAGE items older
	 * than bottom (> 0), else the oldest PAGE items newer than top (> 0), else the newest PAGE.
	 */
	static List<JsonObject> window(List<JsonObject> list, long top, long bottom) {
		List<JsonObject> page = new ArrayList<>();
		if (bottom <= 0 && top > 0) {
			for (JsonObject x : list) if (page.size() < PAGE && l(x, "time") > top) page.add(x);
			return page;
		}
		for (int i = list.size() - 1; i >= 0 && page.size() < PAGE; i--) {
			if (bottom <= 0 || l(list.get(i), "time") < bottom) page.add(0, list.get(i));
		}
		return page;
	}

	static List<JsonObject> slice(List<JsonObject> list, long start) {
		int from = (int) Math.max(0, Math.min(start, list.size()));
		return new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE)));
	}

	/** Times of asks and answers, in seconds, made unique so that paging by time skips none. */
	long stamp() {
		lastStamp = Math.max(now(), lastStamp + 1);
		return lastStamp;
	}

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static JsonObject ok() {
		return err(0, "ok");
	}

	static JsonObject err(long ret, String reason) {
		JsonObject o = new JsonObject();
		o.addProperty("ret", ret);
		o.addProperty("reason", reason);
		return o;
	}

	static JsonObject find(Iterable<? extends JsonElement> list, String key, String value) {
		for (JsonElement e : list) if (is(e.getAsJsonObject(), key, value)) return e.getAsJsonObject();
		return null;
	}

	static boolean same(JsonObject x, JsonObject u) {
		return l(x, "user_id") == l(u, "user_id");
	}

	static boolean is(JsonObject o, String key, String value) {
		return o.has(key) && s(o, key).equals(value);
	}

	static String s(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	static long l(JsonObject o, String key) {
		try {
			return Long.parseLong(s(o, key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static long l(Map<String, String> p, String key) {
		try {
			return Long.parseLong(p.getOrDefault(key, "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
