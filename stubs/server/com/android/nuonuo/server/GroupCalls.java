package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: groups.
// j71 (my groups / all groups / search), j68 (group info with admins), j69 (apply to join), j70
// (leave), j76 (remove member), j78/j79 (allow/refuse an application), j80 (invite), j81/j82
// (appoint/cancel admin), j73/j74 (mute/unmute the group's pushes). Group events reach the members
// through the push queue: 25 application, 27 invitation, 23 notice line in the group, 1 system note.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class GroupCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 群列表：type 1 我的群，2 全部；或按 key 搜索
		s.on("j71", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				String key = r.get("key");
				List<Store.Group> list = new ArrayList<Store.Group>();
				for (Store.Group g : st.groups.values()) {
					boolean take;
					if (!key.equals("")) {
						take = g.name.contains(key) || g.label.contains(key) || g.say.contains(key) || g.id.equals(key);
					} else if (r.get("type").equals("1")) {
						take = g.members.contains(r.me.id);
					} else {
						take = true;
					}
					if (take) {
						list.add(g);
					}
				}
				if (key.equals("") && !r.get("type").equals("1")) {
					Collections.sort(list, new Comparator<Store.Group>() {
						public int compare(Store.Group a, Store.Group b) {
							return b.members.size() - a.members.size();
						}
					});
				}
				JsonArray data = new JsonArray();
				for (Store.Group g : SocialCalls.page(list, r, st.pageSize)) {
					data.add(group(st, r, g));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 群详情
		s.on("j68", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("id"));
				if (g == null) {
					return StubServer.code(-12);
				}
				JsonObject data = group(st, r, g);
				data.addProperty("adms", join(g.admins));
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 申请加群：data 1 已加入，0 已提交待审核
		s.on("j69", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("id"));
				if (g == null) {
					return StubServer.code(-12);
				}
				JsonObject o = StubServer.ok();
				if (g.members.contains(r.me.id)) {
					o.addProperty("data", 1);
					return o;
				}
				boolean invited = g.invited.contains(r.me.id);
				if (g.proven == 1 && !invited) {
					return StubServer.code(-20);
				}
				if (g.members.size() >= g.most) {
					return StubServer.code(-21);
				}
				if (g.proven == 2 && !invited) {
					g.applies.put(r.me.id, r.get("reason"));
					JsonObject msg = new JsonObject();
					msg.addProperty("id", g.id);
					msg.addProperty("msg", "申请加入「" + g.name + "」：" + r.get("reason"));
					List<Long> managers = new ArrayList<Long>();
					managers.add(g.owner);
					managers.addAll(g.admins);
					for (long uid : managers) {
						st.push(uid, st.item(25, r.me, String.valueOf(uid), msg.toString()));
					}
					o.addProperty("data", 0);
					return o;
				}
				join(st, g, r.me);
				o.addProperty("data", 1);
				return o;
			}
		});

		// 退群（群主不能退）
		s.on("j70", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("id"));
				if (g == null || !g.members.contains(r.me.id) || g.owner == r.me.id) {
					return StubServer.code(-19);
				}
				leave(g, r.me.id);
				line(st, r.me, g, r.me.name + " 退出了群");
				return StubServer.ok();
			}
		});

		// 移出成员：群主可移任何人，管理员只能移普通成员
		s.on("j76", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				long uid = r.getLong("uid", -1);
				if (g == null || !g.members.contains(uid) || uid == g.owner || !manages(g, r.me.id)
						|| (g.owner != r.me.id && g.admins.contains(uid))) {
					return StubServer.code(-19);
				}
				leave(g, uid);
				note(st, uid, g, "你已被移出群「" + g.name + "」");
				return StubServer.ok();
			}
		});

		// 同意 / 拒绝加群申请
		s.on("j78", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				long uid = r.getLong("uid", -1);
				if (g == null || !manages(g, r.me.id) || !g.applies.containsKey(uid)) {
					return StubServer.code(-12);
				}
				if (g.members.size() >= g.most) {
					return StubServer.code(-21);
				}
				g.applies.remove(uid);
				join(st, g, st.user(uid));
				note(st, uid, g, "你已加入群「" + g.name + "」");
				return StubServer.ok();
			}
		});

		s.on("j79", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				long uid = r.getLong("uid", -1);
				if (g == null || !manages(g, r.me.id) || g.applies.remove(uid) == null) {
					return StubServer.code(-12);
				}
				note(st, uid, g, "加入群「" + g.name + "」的申请被拒绝");
				return StubServer.ok();
			}
		});

		// 邀请好友入群（uid 逗号分隔）：被邀请的人收到邀请，之后申请即可直接加入
		s.on("j80", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				if (g == null || !g.members.contains(r.me.id)) {
					return StubServer.code(-19);
				}
				int n = 0;
				for (String id : r.get("uid").split(",")) {
					Store.User u = st.user(SocialCalls.parse(id));
					if (u == null || g.members.contains(u.id)) {
						continue;
					}
					n++;
					g.invited.add(u.id);
					JsonObject msg = info(g);
					msg.addProperty("msg", r.me.name + " 邀请你加入群「" + g.name + "」");
					st.push(u.id, st.item(27, r.me, String.valueOf(u.id), msg.toString()));
				}
				return n == 0 ? StubServer.code(-12) : StubServer.ok();
			}
		});

		// 设 / 撤管理员（群主才能），超过名额答 -22
		s.on("j81", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				long uid = r.getLong("uid", -1);
				if (g == null || g.owner != r.me.id || !g.members.contains(uid) || uid == g.owner) {
					return StubServer.code(-19);
				}
				if (!g.admins.contains(uid) && g.admins.size() >= g.maxAdmins) {
					return StubServer.code(-22);
				}
				g.admins.add(uid);
				return StubServer.ok();
			}
		});

		s.on("j82", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("gid"));
				if (g == null || g.owner != r.me.id || !g.admins.remove(r.getLong("uid", -1))) {
					return StubServer.code(-19);
				}
				return StubServer.ok();
			}
		});

		// 屏蔽 / 取消屏蔽该群的推送
		s.on("j73", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("id"));
				if (g == null || !g.members.contains(r.me.id)) {
					return StubServer.code(-19);
				}
				g.shielded.add(r.me.id);
				return StubServer.ok();
			}
		});

		s.on("j74", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Group g = st.group(r.get("id"));
				if (g == null || !g.members.contains(r.me.id)) {
					return StubServer.code(-19);
				}
				g.shielded.remove(r.me.id);
				return StubServer.ok();
			}
		});
	}

	static JsonObject group(Store st, Req r, Store.Group g) {
		Store.User owner = st.user(g.owner);
		JsonObject o = new JsonObject();
		o.addProperty("id", g.id);
		o.addProperty("gname", g.name);
		o.addProperty("say", g.say);
		o.addProperty("logo", g.logo);
		o.addProperty("label", g.label);
		o.addProperty("size", String.valueOf(g.members.size()));
		o.addProperty("most", g.most);
		o.addProperty("guser", String.valueOf(g.owner));
		o.addProperty("uname", owner == null ? "" : owner.name);
		o.addProperty("isadd", g.members.contains(r.me.id) ? 1 : 0);
		o.addProperty("shield", g.shielded.contains(r.me.id) ? 1 : 0);
		o.addProperty("proven", g.proven);
		StringBuilder uico = new StringBuilder();
		for (long uid : g.members) {
			Store.User u = st.user(uid);
			if (u != null && !u.avatar.equals("")) {
				uico.append(uico.length() == 0 ? "" : ",").append(r.abs(u.avatar));
			}
		}
		o.addProperty("uico", uico.toString());
		return o;
	}

	private static JsonObject info(Store.Group g) {
		JsonObject msg = new JsonObject();
		msg.addProperty("id", g.id);
		msg.addProperty("name", g.name);
		msg.addProperty("logo", g.logo);
		msg.addProperty("say", g.say);
		return msg;
	}

	private static boolean manages(Store.Group g, long uid) {
		return g.owner == uid || g.admins.contains(uid);
	}

	private static void join(Store st, Store.Group g, Store.User u) {
		g.members.add(u.id);
		g.invited.remove(u.id);
		line(st, u, g, u.name + " 加入了群");
	}

	private static void leave(Store.Group g, long uid) {
		g.members.remove(uid);
		g.admins.remove(uid);
		g.shielded.remove(uid);
	}

	/** 群里的一行提示（类型 23），发给其他成员 */
	private static void line(Store st, Store.User from, Store.Group g, String text) {
		JsonObject msg = new JsonObject();
		msg.addProperty("msg", text);
		PushCalls.toGroup(st, from, g, 23, msg);
	}

	/** 系统通知（类型 1）给某人 */
	private static void note(Store st, long uid, Store.Group g, String text) {
		JsonObject msg = info(g);
		msg.addProperty("msg", text);
		st.notice(uid, 1, msg);
	}

	private static String join(Iterable<Long> ids) {
		StringBuilder b = new StringBuilder();
		for (long id : ids) {
			b.append(b.length() == 0 ? "" : ",").append(id);
		}
		return b.toString();
	}
}
