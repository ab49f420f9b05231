/*
 * Registers the account handlers on a StubServer, each a Call that reads a Req and answers JSON
 * built from StubServer.ok() or StubServer.code(n), with all state held in the server's shared
 * Store. Registering (n24) and resetting a password (n25) both check the code last stored for the
 * account by n20, and remove it on success so that a code works once. A third-party login (n06
 * with type 1 to 3) creates a user the first time that id is seen and answers new 1. The profile
 * answers (j22, j32) share common() for the user fields and profile() for the album and skills.
 */
package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: accounts and profiles.
// n07 registered?, n20 verification code, n24 register, n06 login, n25 reset password,
// j08 edit profile / position / password, j22 own profile, j23 bind an account, j32 another user's
// profile, j47 logout,
// n09 skill categories.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

class AccountCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 账号是否已注册：data 为注册数
		s.on("n07", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonObject o = StubServer.ok();
				o.addProperty("data", st.userByAccount(r.get("user")) == null ? 0 : 1);
				return o;
			}
		});

		// 发验证码：记在账号下，并像短信网关一样打印到日志
		s.on("n20", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				String user = r.get("user");
				if (!user.matches("1\\d{10}") && !user.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
					return StubServer.code(-1);
				}
				String code = st.sendCode(user);
				System.out.println("stub server: verification code for " + user + ": " + code);
				return StubServer.ok();
			}
		});

		// 注册
		s.on("n24", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				String user = r.get("user");
				String code = st.lastCode(user);
				if (code == null || !code.equals(r.get("code").trim())) {
					return StubServer.code(-1);
				}
				if (st.userByAccount(user) != null || !r.has("pwd")) {
					return StubServer.code(-1);
				}
				st.codes.remove(user);
				Store.User u = st.register(user, r.get("pwd"), r.get("name"));
				position(u, r);
				return session(st, u);
			}
		});

		// 登录：type 0 账号 + md5 密码；1 QQ，2 微博，3 微信（user 为第三方 id，pwd 为其令牌）
		s.on("n06", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				int type = r.getInt("type", 0);
				String user = r.get("user");
				int isNew = 0;
				Store.User u;
				if (type == 0) {
					u = st.userByAccount(user);
					if (u == null || u.pwd == null || !u.pwd.equalsIgnoreCase(r.get("pwd"))) {
						JsonObject o = StubServer.code(-9);
						o.addProperty("new", 0);
						return o;
					}
				} else {
					if (user.equals("") || type > 3) {
						JsonObject o = StubServer.code(-9);
						o.addProperty("new", 0);
						return o;
					}
					u = byThird(st, type, user);
					if (u == null) {
						u = st.register(null, null, "");
						if (type == 1) {
							u.qq = user;
						} else if (type == 2) {
							u.xl = user;
						} else {
							u.wx = user;
						}
						isNew = 1;
					}
				}
				position(u, r);
				JsonObject o = session(st, u);
				o.addProperty("new", isNew);
				return o;
			}
		});

		// 用验证码重设密码
		s.on("n25", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				String user = r.get("user");
				Store.User u = st.userByAccount(user);
				String code = st.lastCode(user);
				if (u == null || code == null || !code.equals(r.get("code").trim()) || !r.has("pwd")) {
					return StubServer.code(-1);
				}
				st.codes.remove(user);
				u.pwd = r.get("pwd").toLowerCase();
				return StubServer.ok();
			}
		});

		// 改资料：单项表单、注册第二步的 multipart（头像+昵称+签名+性别+技能）、位置、密码
		s.on("j08", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User me = r.me;
				if (r.has("newPwd")) {
					if (me.pwd == null || !me.pwd.equalsIgnoreCase(r.get("pwd"))) {
						return StubServer.code(-9);
					}
					me.pwd = r.get("newPwd").toLowerCase();
					return StubServer.ok();
				}
				if (!r.files.isEmpty()) {
					Req.Part p = r.files.get(0);
					me.avatar = st.saveFile(p.fileName, p.data);
				}
				if (r.fields.containsKey("name")) {
					me.name = r.get("name");
				}
				if (r.fields.containsKey("sig")) {
					me.sig = r.get("sig");
				}
				if (r.fields.containsKey("schl")) {
					me.school = r.get("schl");
				}
				if (r.fields.containsKey("vocn")) {
					me.vocation = r.get("vocn");
				}
				if (r.has("sex")) {
					me.sex = r.get("sex");
				}
				if (r.has("brth")) {
					me.birthday = r.get("brth").trim();
				}
				if (r.has("have")) {
					for (String name : r.get("have").split(",")) {
						if (!name.trim().equals("") && skill(me, name.trim()) == null) {
							st.addSkill(me, 1, name.trim());
						}
					}
				}
				position(me, r);
				return StubServer.ok();
			}
		});

		// 自己的资料
		s.on("j22", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User me = r.me;
				JsonObject u = common(st, me);
				u.addProperty("uEmail", me.email);
				u.addProperty("uQQid", me.qq);
				u.addProperty("uXLid", me.xl);
				u.addProperty("uWXid", me.wx);
				u.addProperty("uCell", me.cell);
				u.addProperty("uTime", me.regTime);
				u.addProperty("uSaid", String.valueOf(st.postsOf(me.id).size()));
				u.addProperty("gsize", String.valueOf(st.groupsOf(me.id).size()));
				u.addProperty("uBirthday", me.birthday.equals("") ? "" : birthday(me.birthday) + " 00:00:00");
				u.addProperty("uPwd", me.pwd == null ? "" : "1");
				return profile(me, u);
			}
		});

		// 别人的资料，含关系与屏蔽
		s.on("j32", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User other = st.user(r.getLong("id", -1));
				if (other == null) {
					return StubServer.code(-12);
				}
				JsonObject u = common(st, other);
				List<Store.Post> posts = SocialCalls.visiblePosts(st, r.me, other.id);
				u.addProperty("saidCount", String.valueOf(posts.size()));
				u.addProperty("dSaid", posts.isEmpty() ? "" : posts.get(posts.size() - 1).content);
				u.addProperty("uFollow", String.valueOf(relation(r.me, other)));
				u.addProperty("shield", r.me.shields.contains(other.id) ? 1 : 0);
				return profile(other, u);
			}
		});

		// 绑定账号：type 1 QQ、2 微博、3 微信（user 为第三方 id），4 手机、5 邮箱；别人已绑定答 0
		s.on("j23", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				int type = r.getInt("type", 0);
				String user = r.get("user").trim();
				if (type < 1 || type > 5 || user.equals("")) {
					return StubServer.code(-1);
				}
				Store.User holder = type <= 3 ? byThird(st, type, user) : st.userByAccount(user);
				for (Store.User u : st.users.values()) {
					if (type > 3 && user.equals(type == 4 ? u.cell : u.email)) {
						holder = u;
					}
				}
				if (holder != null && holder != r.me) {
					return StubServer.code(0);
				}
				if (type == 1) {
					r.me.qq = user;
				} else if (type == 2) {
					r.me.xl = user;
				} else if (type == 3) {
					r.me.wx = user;
				} else if (type == 4) {
					r.me.cell = user;
				} else {
					r.me.email = user;
				}
				return StubServer.ok();
			}
		});

		// 退出登录
		s.on("j47", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				st.logout(r.me);
				return StubServer.ok();
			}
		});

		// 技能分类
		s.on("n09", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonObject o = StubServer.ok();
				o.add("data", st.categories.deepCopy());
				return o;
			}
		});
	}

	static Store.User byThird(Store st, int type, String id) {
		for (Store.User u : st.users.values()) {
			String v = type == 1 ? u.qq : type == 2 ? u.xl : u.wx;
			if (id.equals(v)) {
				return u;
			}
		}
		return null;
	}

	static JsonObject session(Store st, Store.User u) {
		JsonObject data = new JsonObject();
		data.addProperty("uAuth", st.login(u));
		data.addProperty("uId", u.id);
		JsonObject o = StubServer.ok();
		o.add("data", data);
		return o;
	}

	/** 请求里带了位置就记下 */
	static void position(Store.User u, Req r) {
		Double lon = r.getDouble("lon");
		Double lat = r.getDouble("lat");
		if (lon != null && lat != null) {
			u.lon = lon;
			u.lat = lat;
		}
	}

	static Store.Skill skill(Store.User u, String name) {
		for (Store.Skill s : u.skills) {
			if (s.name.equals(name)) {
				return s;
			}
		}
		return null;
	}

	/** 0 陌生，1 互相关注，2 对方关注我，3 我关注对方 */
	static int relation(Store.User me, Store.User other) {
		boolean mine = me.follows.contains(other.id);
		boolean theirs = other.follows.contains(me.id);
		return mine && theirs ? 1 : theirs ? 2 : mine ? 3 : 0;
	}

	/** 生日的 yyyy-MM-dd 部分 */
	static String birthday(String b) {
		return b.length() >= 10 ? b.substring(0, 10) : b;
	}

	static String age(String birthday) {
		try {
			Date d = new SimpleDateFormat("yyyy-MM-dd").parse(birthday(birthday));
			Calendar born = Calendar.getInstance();
			born.setTime(d);
			Calendar now = Calendar.getInstance();
			int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
			if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
				age--;
			}
			return String.valueOf(Math.max(age, 0));
		} catch (Exception e) {
			return "";
		}
	}

	private static JsonObject common(Store st, Store.User u) {
		JsonObject o = new JsonObject();
		o.addProperty("uSex", u.sex);
		o.addProperty("uAge", age(u.birthday));
		o.addProperty("uName", u.name);
		o.addProperty("uId", String.valueOf(u.id));
		o.addProperty("uSchl", u.school);
		o.addProperty("uSig", u.sig);
		o.addProperty("uVocn", u.vocation);
		o.addProperty("uAvatar", u.avatar);
		o.addProperty("uCare", String.valueOf(u.follows.size()));
		o.addProperty("uFans", String.valueOf(st.fans(u.id).size()));
		if (u.job != null) {
			o.addProperty("job", u.job);
		}
		return o;
	}

	private static JsonObject profile(Store.User u, JsonObject user) {
		JsonObject o = StubServer.ok();
		o.add("user", user);
		o.add("media", media(u.album));
		JsonArray serv = new JsonArray();
		for (Store.Skill s : u.skills) {
			JsonObject so = new JsonObject();
			so.addProperty("sId", s.id);
			so.addProperty("sName", s.name);
			so.addProperty("sType", s.type);
			serv.add(so);
		}
		o.add("serv", serv);
		return o;
	}

	static JsonArray media(List<Store.Media> list) {
		JsonArray a = new JsonArray();
		for (Store.Media m : list) {
			JsonObject mo = new JsonObject();
			mo.addProperty("mFile", m.file);
			mo.addProperty("mId", String.valueOf(m.id));
			a.add(mo);
		}
		return a;
	}
}
