package com.android.nuonuo.server;

// Stand-in for the app's own backend (ports 5818 "/nunu/..." and 80 for files, update info and
// pages), which can't be had. Plain JDK HTTP server with an in-memory Store; every answer is
// computed from the store and the request. Tests call StubServer.start() once per JVM; a manual
// run uses main(). It listens on the loopback address that -Dnuonuo.host names (default 127.0.0.1).

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class StubServer {

	/** 一个 v1 调用 */
	public interface Call {
		JsonObject run(Req r) throws Exception;
	}

	public static final int API_PORT = 5818;
	public static final int FILE_PORT = 80;

	/** the address to listen on: the host of -Dnuonuo.host, a loopback address */
	static final String HOST = System.getProperty("nuonuo.host", "http://127.0.0.1").replaceFirst("^https?://", "").replaceFirst("[:/].*$", "");

	private static StubServer instance;

	private final Store store;
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Set<String> open = new HashSet<String>();
	private HttpServer api, web;
	private ExecutorService pool;

	private StubServer(Store store) {
		this.store = store;
		AccountCalls.register(this);
		FileCalls.register(this);
		PushCalls.register(this);
		SocialCalls.register(this);
		PostCalls.register(this);
		GroupCalls.register(this);
		DiscoverCalls.register(this);
		BookCalls.register(this);
	}

	/** 启动（同一 JVM 里只启动一次），返回正在运行的服务器 */
	public static synchronized StubServer start() {
		if (instance == null) {
			StubServer s = new StubServer(Store.load());
			try {
				s.listen();
			} catch (IOException e) {
				throw new IllegalStateException("stub server: cannot listen", e);
			}
			instance = s;
		}
		return instance;
	}

	/** 正在运行的服务器的数据，未启动时为 null */
	public static synchronized Store store() {
		return instance == null ? null : instance.store;
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server: " + HOST + ":" + API_PORT + " and " + HOST + ":" + FILE_PORT);
	}

	/** 登记一个调用；open 为 true 时不要求登录 */
	void on(String name, boolean isOpen, Call call) {
		calls.put(name, call);
		if (isOpen) {
			open.add(name);
		}
	}

	Store data() {
		return store;
	}

	private void listen() throws IOException {
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		api = HttpServer.create(new InetSocketAddress(HOST, API_PORT), 50);
		api.setExecutor(pool);
		api.createContext("/nunu/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				nunu(ex);
			}
		});
		web = HttpServer.create(new InetSocketAddress(HOST, FILE_PORT), 50);
		web.setExecutor(pool);
		web.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				FileCalls.web(store, ex);
			}
		});
		api.start();
		web.start();
	}

	private void nunu(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring("/nunu/".length());
			Req r = new Req(ex);
			if (path.equals("push")) {
				send(ex, 200, "application/json;charset=UTF-8", PushCalls.poll(store, r).getBytes(StandardCharsets.UTF_8));
				return;
			}
			if (path.equals("gold.html")) {
				send(ex, 200, "text/html;charset=UTF-8", FileCalls.gold(store, ex).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String name = path.startsWith("v1/") ? path.substring(3) : path.equals("im") ? "im?" + ex.getRequestURI().getRawQuery() : null;
			Call call = name == null ? null : calls.get(name);
			if (call == null) {
				send(ex, 404, "text/plain", new byte[0]);
				return;
			}
			JsonObject answer;
			synchronized (store) {
				r.me = store.userByAuth(r.get("auth"));
				if (r.me != null) {
					r.me.lastSeen = System.currentTimeMillis();
				}
				if (r.me == null && !open.contains(name)) {
					answer = code(-3);
				} else {
					answer = call.run(r);
				}
			}
			send(ex, 200, "application/json;charset=UTF-8", answer.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 200, "application/json;charset=UTF-8", code(-1).toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	/** 只有结果码的回答 */
	static JsonObject code(int c) {
		JsonObject o = new JsonObject();
		o.addProperty("c", c);
		return o;
	}

	static JsonObject ok() {
		return code(1);
	}
}
