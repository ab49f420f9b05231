package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: users, album and skills.
// j11 (user lists: nearby, search, friends, fans, following, recommended, blocked, experts, group
// members, likers, teachers/learners of a skill), j10 (areas of a city), j30/j31 (follow/unfollow),
// j35 (report), j61/j62 (block/unblock), j21/j43 (album list/delete; uploads go through j05),
// j26/j28/j27 (add/edit/delete skill), j44/j45 (skill photo upload/delete), n29 (skill detail).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

class SocialCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 用户列表
		s.on("j11", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				AccountCalls.position(r.me, r);
				List<Store.User> list = users(st, r);
				Store.Group g = r.get("type").equals("9") ? st.group(r.get("key")) : null;
				JsonArray data = new JsonArray();
				for (Store.User u : page(list, r, st.pageSize)) {
					JsonObject o = listUser(r.me, u);
					if (g != null) {
						o.addProperty("adm", g.admins.contains(u.id) ? 1 : 0);
					}
					data.add(o);
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 城市的常驻地区
		s.on("j10", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				String city = trimCity(r.get("area"));
				JsonArray data = new JsonArray();
				for (String key : st.areas.keySet()) {
					if (!city.equals("") && trimCity(key).equals(city)) {
						for (String a : st.areas.get(key)) {
							JsonObject o = new JsonObject();
							o.addProperty("lName", a);
							data.add(o);
						}
					}
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 关注（id 可为逗号分隔的多个），被关注的人收到新粉丝通知
		s.on("j30", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				int n = 0;
				for (String id : r.get("id").split(",")) {
					Store.User u = st.user(parse(id));
					if (u == null || u.id == r.me.id) {
						continue;
					}
					n++;
					if (r.me.follows.add(u.id)) {
						JsonObject msg = new JsonObject();
						msg.addProperty("id", String.valueOf(r.me.id));
						msg.addProperty("msg", r.me.name + " 关注了你");
						st.notice(u.id, 10, msg);
					}
				}
				return n == 0 ? StubServer.code(-12) : StubServer.ok();
			}
		});

		s.on("j31", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				return r.me.follows.remove(r.getLong("id", -1)) ? StubServer.ok() : StubServer.code(-12);
			}
		});

		// 举报
		s.on("j35", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User u = st.user(r.getLong("id", -1));
				if (u == null) {
					return StubServer.code(-12);
				}
				Store.Report rep = new Store.Report();
				rep.to = u.id;
				rep.msg = r.get("msg");
				st.reports.add(rep);
				return StubServer.ok();
			}
		});

		// 屏蔽 / 取消屏蔽
		s.on("j61", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User u = st.user(r.getLong("id", -1));
				if (u == null || u.id == r.me.id) {
					return StubServer.code(-12);
				}
				r.me.shields.add(u.id);
				return StubServer.ok();
			}
		});

		s.on("j62", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				return r.me.shields.remove(r.getLong("id", -1)) ? StubServer.ok() : StubServer.code(-12);
			}
		});

		// 相册
		s.on("j21", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User u = r.has("uId") ? st.user(r.getLong("uId", -1)) : r.me;
				if (u == null) {
					return StubServer.code(-12);
				}
				JsonObject o = StubServer.ok();
				o.add("media", AccountCalls.media(u.album));
				return o;
			}
		});

		s.on("j43", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				return remove(r.me.album, r.getLong("id", -1)) ? StubServer.ok() : StubServer.code(-12);
			}
		});

		// 添加 / 修改 / 删除技能
		s.on("j26", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				if (!r.has("name")) {
					return StubServer.code(-1);
				}
				Store.Skill sk = st.addSkill(r.me, r.getInt("type", 1), r.get("name"));
				fill(sk, r);
				JsonObject data = new JsonObject();
				data.addProperty("sId", String.valueOf(sk.id));
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		s.on("j28", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Skill sk = mine(r.me, r.getLong("id", -1));
				if (sk == null) {
					return StubServer.code(-12);
				}
				if (r.has("name")) {
					sk.name = r.get("name");
				}
				fill(sk, r);
				return StubServer.ok();
			}
		});

		s.on("j27", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Skill sk = mine(r.me, r.getLong("id", -1));
				if (sk == null) {
					return StubServer.code(-12);
				}
				r.me.skills.remove(sk);
				return StubServer.ok();
			}
		});

		// 技能图片
		s.on("j44", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Skill sk = mine(r.me, r.getLong("sId", -1));
				if (sk == null || r.files.isEmpty()) {
					return StubServer.code(-12);
				}
				Req.Part p = r.files.get(0);
				Store.Media m = st.newMedia(st.saveFile(p.fileName, p.data));
				sk.images.add(m);
				JsonObject data = new JsonObject();
				data.addProperty("mFile", m.file);
				data.addProperty("mTime", String.valueOf(System.currentTimeMillis() / 1000));
				data.addProperty("mId", String.valueOf(m.id));
				data.addProperty("mIco", m.file);
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		s.on("j45", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Skill sk = mine(r.me, r.getLong("sId", -1));
				return sk != null && remove(sk.images, r.getLong("mId", -1)) ? StubServer.ok() : StubServer.code(-12);
			}
		});

		// 技能详情
		s.on("n29", true, new StubServer.Call() {
			public JsonObject run(Req r) {
				long id = r.getLong("id", -1);
				for (Store.User u : st.users.values()) {
					for (Store.Skill sk : u.skills) {
						if (sk.id == id) {
							JsonObject serv = new JsonObject();
							serv.addProperty("sId", sk.id);
							serv.addProperty("sName", sk.name);
							serv.addProperty("sDesc", sk.desc);
							serv.addProperty("sNote", sk.note);
							serv.addProperty("sMoney", sk.money);
							serv.addProperty("sLoc", sk.loc);
							JsonObject o = StubServer.ok();
							o.add("serv", serv);
							o.add("img", AccountCalls.media(sk.images));
							return o;
						}
					}
				}
				return StubServer.code(-12);
			}
		});
	}

	/** j11 按 type 选出的用户，已排好序 */
	private static List<Store.User> users(Store st, Req r) {
		final Store.User me = r.me;
		String type = r.get("type");
		String key = r.get("key");
		List<Store.User> list = new ArrayList<Store.User>();
		if (type.equals("9")) {
			Store.Group g = st.group(key);
			if (g != null) {
				// 群主、管理员在前
				Set<Long> ids = new java.util.LinkedHashSet<Long>();
				ids.add(g.owner);
				ids.addAll(g.admins);
				ids.addAll(g.members);
				for (long id : ids) {
					if (g.members.contains(id)) {
						list.add(st.user(id));
					}
				}
			}
			return list;
		}
		if (type.equals("10")) {
			Store.Post p = st.post((int) parse(key));
			if (p != null) {
				for (long id : p.praises) {
					list.add(0, st.user(id));
				}
			}
			return list;
		}
		Set<String> skills = null;
		if (type.equals("4") || type.equals("5")) {
			skills = skillNames(st, r.get("id"), key);
		}
		for (Store.User u : st.users.values()) {
			if (u.id == me.id) {
				continue;
			}
			boolean take;
			if (type.equals("1")) {
				take = me.follows.contains(u.id) && u.follows.contains(me.id);
			} else if (type.equals("2")) {
				take = u.follows.contains(me.id);
			} else if (type.equals("3")) {
				take = me.follows.contains(u.id);
			} else if (type.equals("6")) {
				take = !u.system && !me.follows.contains(u.id);
			} else if (type.equals("7")) {
				take = me.shields.contains(u.id);
			} else if (type.equals("8")) {
				take = u.job != null && !u.job.equals("");
			} else if (skills != null) {
				take = teaches(u, type.equals("4") ? 1 : 0, skills, trimCity(r.get("area")));
			} else if (!key.equals("") || r.has("id")) {
				// 按昵称找人；技能筛选选"全部"时同一请求也找教或学这门技能的人（可带地区）
				Set<String> names = skillNames(st, r.get("id"), key);
				String area = trimCity(r.get("area"));
				take = !u.system && ((area.equals("") && !key.equals("") && (u.name.contains(key) || String.valueOf(u.id).equals(key)))
						|| teaches(u, 1, names, area) || teaches(u, 0, names, area));
			} else {
				take = !u.system;
			}
			if (take) {
				list.add(u);
			}
		}
		if (type.equals("6") || type.equals("8")) {
			final java.util.Map<Long, Integer> fans = new java.util.HashMap<Long, Integer>();
			for (Store.User u : list) {
				fans.put(u.id, st.fans(u.id).size());
			}
			Collections.sort(list, new Comparator<Store.User>() {
				public int compare(Store.User a, Store.User b) {
					return fans.get(b.id) - fans.get(a.id);
				}
			});
		} else if (type.equals("") || type.equals("4") || type.equals("5")) {
			// 由近到远，位置不明的在后
			Collections.sort(list, new Comparator<Store.User>() {
				public int compare(Store.User a, Store.User b) {
					return Double.compare(metres(me, a), metres(me, b));
				}
			});
		}
		return list;
	}

	private static Set<String> skillNames(Store st, String id, String key) {
		Set<String> names = new HashSet<String>();
		String parent = null;
		for (JsonElement e : st.categories) {
			JsonObject c = e.getAsJsonObject();
			if ((!id.equals("") && c.get("sId").getAsString().equals(id))
					|| (id.equals("") && c.get("sName").getAsString().equals(key))) {
				parent = c.get("sId").getAsString();
				names.add(c.get("sName").getAsString());
			}
		}
		if (parent == null) {
			if (!key.equals("")) {
				names.add(key);
			}
			return names;
		}
		for (JsonElement e : st.categories) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("sPid").getAsString().equals(parent)) {
				names.add(c.get("sName").getAsString());
			}
		}
		return names;
	}

	private static boolean teaches(Store.User u, int type, Set<String> names, String area) {
		for (Store.Skill sk : u.skills) {
			if (sk.type == type && (names.isEmpty() || names.contains(sk.name))
					&& (area.equals("") || sk.loc.contains(area))) {
				return true;
			}
		}
		return false;
	}

	static String trimCity(String s) {
		s = s.trim();
		return s.endsWith("市") || s.endsWith("区") ? s.substring(0, s.length() - 1) : s;
	}

	static <T> List<T> page(List<T> list, Req r, int size) {
		if (!r.has("page")) {
			return list;
		}
		int from = r.getInt("page", 0) * size;
		if (from >= list.size() || from < 0) {
			return new ArrayList<T>();
		}
		return list.subList(from, Math.min(list.size(), from + size));
	}

	static double metres(Store.User a, Store.User b) {
		if (a.lon == null || b.lon == null) {
			return Double.MAX_VALUE;
		}
		double r = 6378137;
		double lat1 = Math.toRadians(a.lat), lat2 = Math.toRadians(b.lat);
		double sa = Math.sin((lat1 - lat2) / 2), sb = Math.sin(Math.toRadians(a.lon - b.lon) / 2);
		return 2 * r * Math.asin(Math.sqrt(sa * sa + Math.cos(lat1) * Math.cos(lat2) * sb * sb));
	}

	static boolean online(Store.User u) {
		return u.auth != null && System.currentTimeMillis() - u.lastSeen < 10 * 60 * 1000;
	}

	/** j11 的一项 */
	static JsonObject listUser(Store.User me, Store.User u) {
		StringBuilder consume = new StringBuilder(), provide = new StringBuilder();
		for (Store.Skill sk : u.skills) {
			StringBuilder b = sk.type == 1 ? provide : consume;
			b.append(b.length() == 0 ? "" : ",").append(sk.name);
		}
		double m = metres(me, u);
		JsonObject o = new JsonObject();
		o.addProperty("uId", String.valueOf(u.id));
		o.addProperty("uName", u.name);
		o.addProperty("uAge", AccountCalls.age(u.birthday));
		o.addProperty("uSex", u.sex);
		o.addProperty("uConsume", consume.toString());
		o.addProperty("uProvider", provide.toString());
		o.addProperty("uDistance", m == Double.MAX_VALUE ? "" : String.valueOf(Math.round(m)));
		o.addProperty("uAvatar", u.avatar);
		o.addProperty("uOnline", online(u));
		if (u.job != null) {
			o.addProperty("job", u.job);
		}
		return o;
	}

	/** 某用户的帖子中调用者能看到的（私密帖只有作者能看），按发布先后 */
	static List<Store.Post> visiblePosts(Store st, Store.User me, long uid) {
		List<Store.Post> list = new ArrayList<Store.Post>();
		for (Store.Post p : st.postsOf(uid)) {
			if (p.isPublic || p.uid == me.id) {
				list.add(p);
			}
		}
		return list;
	}

	private static void fill(Store.Skill sk, Req r) {
		if (r.fields.containsKey("desc")) {
			sk.desc = r.get("desc");
		}
		if (r.fields.containsKey("note")) {
			sk.note = r.get("note");
		}
		if (r.fields.containsKey("loc")) {
			sk.loc = r.get("loc");
		}
		if (r.fields.containsKey("money")) {
			sk.money = r.get("money");
		}
	}

	private static Store.Skill mine(Store.User me, long id) {
		for (Store.Skill sk : me.skills) {
			if (sk.id == id) {
				return sk;
			}
		}
		return null;
	}

	private static boolean remove(List<Store.Media> list, long id) {
		for (Iterator<Store.Media> it = list.iterator(); it.hasNext();) {
			if (it.next().id == id) {
				it.remove();
				return true;
			}
		}
		return false;
	}

	static long parse(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
