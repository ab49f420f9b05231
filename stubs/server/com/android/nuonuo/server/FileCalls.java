package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: uploads and what port 80 serves.
// j05 (chat attachments to a user or group, album photos with type 6), j41 (head photo);
// port 80: /files/... (GET and POST, with Content-Length), /android (update info),
// /help.html and /treaty.html; and /nunu/gold.html (the coin page, user from the "auth" cookie).

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

class FileCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 上传文件：聊天附件（4/8/14/15 发给用户，19/20/21 发到群）或相册照片（6）
		s.on("j05", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				int type = r.getInt("type", -1);
				if (r.files.isEmpty()) {
					return StubServer.code(-1);
				}
				if (type == 6) {
					for (Req.Part p : r.files) {
						r.me.album.add(st.newMedia(st.saveFile(p.fileName, p.data)));
					}
					return StubServer.ok();
				}
				Req.Part p = r.files.get(0);
				boolean toGroup = type == 19 || type == 20 || type == 21;
				if (!toGroup && type != 4 && type != 8 && type != 14 && type != 15) {
					return StubServer.code(-1);
				}
				JsonObject check = toGroup ? PushCalls.checkGroup(st, r.me, r.get("id"))
						: PushCalls.checkUser(st, r.me, r.getLong("id", -1));
				if (check != null) {
					return check;
				}
				String path = st.saveFile(p.fileName, p.data);
				JsonObject msg = new JsonObject();
				msg.addProperty("fFile", path);
				msg.addProperty("fIco", path);
				if (type == 14 || type == 20) {
					msg.addProperty("fTime", r.get("time"));
				}
				msg.addProperty("msg", p.fileName);
				msg.addProperty("fSize", p.data.length);
				if (toGroup) {
					PushCalls.toGroup(st, r.me, st.group(r.get("id")), type, msg);
				} else {
					st.push(r.getLong("id", -1), st.item(type, r.me, r.get("id"), msg.toString()));
				}
				JsonObject o = StubServer.ok();
				o.addProperty("data", path);
				return o;
			}
		});

		// 上传头像
		s.on("j41", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				if (r.files.isEmpty()) {
					return StubServer.code(-1);
				}
				Req.Part p = r.files.get(0);
				r.me.avatar = st.saveFile(p.fileName, p.data);
				JsonObject data = new JsonObject();
				data.addProperty("mFile", r.me.avatar);
				data.addProperty("mTime", String.valueOf(System.currentTimeMillis() / 1000));
				data.addProperty("mId", "0");
				data.addProperty("mIco", r.me.avatar);
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});
	}

	/** 80 端口 */
	static void web(Store st, HttpExchange ex) throws IOException {
		try {
			Store.readAll(ex.getRequestBody());
			String path = ex.getRequestURI().getPath();
			if (path.equals("/android")) {
				JsonObject o = new JsonObject();
				synchronized (st) {
					o.addProperty("max", st.updateMax);
					o.addProperty("min", st.updateMin);
					o.addProperty("url", st.updateUrl);
					o.addProperty("msg", st.updateMsg);
				}
				StubServer.send(ex, 200, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8));
				return;
			}
			String page;
			byte[] data;
			synchronized (st) {
				page = st.pages.get(path.substring(1));
				data = st.files.get(path);
			}
			if (page != null) {
				StubServer.send(ex, 200, "text/html;charset=UTF-8", page.getBytes(StandardCharsets.UTF_8));
			} else if (data != null) {
				StubServer.send(ex, 200, type(path), data);
			} else {
				StubServer.send(ex, 404, "text/plain", new byte[0]);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ex.close();
		}
	}

	private static String type(String path) {
		String p = path.toLowerCase();
		if (p.endsWith(".png")) {
			return "image/png";
		} else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		} else if (p.endsWith(".gif")) {
			return "image/gif";
		} else if (p.endsWith(".mp4")) {
			return "video/mp4";
		} else if (p.endsWith(".amr")) {
			return "audio/amr";
		} else if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		return "application/octet-stream";
	}

	/** 金币页：按 cookie 里的 auth 显示该用户的金币；pre() 调 plus.close() 关闭 */
	static String gold(Store st, HttpExchange ex) {
		String auth = null;
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (cookie != null) {
			for (String c : cookie.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].equals("auth")) {
					auth = kv[1];
				}
			}
		}
		String body;
		synchronized (st) {
			Store.User u = st.userByAuth(auth);
			body = u == null ? "<p>请先登录</p>"
					: "<p>" + escape(u.name) + "</p><p>金币：<span id=\"gold\">" + u.gold + "</span></p>"
					+ "<p>已连续签到 " + u.signDays + " 天</p>";
		}
		return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>金币</title>"
				+ "<script>function pre(){if(window.plus){plus.close();}}</script></head><body>"
				+ body + "<button onclick=\"pre()\">返回</button></body></html>";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
