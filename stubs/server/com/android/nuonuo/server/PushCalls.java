package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: chat messages and the push long-poll.
// j46 (text to a user), j19 (text to a group); "push?auth=" answers the caller's queued items as a
// JSON array, waits a short while when there are none, and answers aType -3 for an unknown session
// and -2 for a session that a later login replaced.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.List;

class PushCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 发给用户的文字
		s.on("j46", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				long to = r.getLong("id", -1);
				JsonObject check = checkUser(st, r.me, to);
				if (check != null) {
					return check;
				}
				st.push(to, st.item(2, r.me, String.valueOf(to), r.get("msg")));
				return StubServer.ok();
			}
		});

		// 发到群里的文字
		s.on("j19", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonObject check = checkGroup(st, r.me, r.get("id"));
				if (check != null) {
					return check;
				}
				JsonObject msg = new JsonObject();
				msg.addProperty("msg", r.get("msg"));
				toGroup(st, r.me, st.group(r.get("id")), 22, msg);
				return StubServer.ok();
			}
		});
	}

	/** 发给用户前的检查：禁言 -14，对方不存在 -12，对方屏蔽了我 -16 */
	static JsonObject checkUser(Store st, Store.User me, long to) {
		if (me.gag != null) {
			JsonObject o = StubServer.code(-14);
			o.addProperty("data", me.gag);
			return o;
		}
		Store.User other = st.user(to);
		if (other == null) {
			return StubServer.code(-12);
		}
		if (other.shields.contains(me.id)) {
			return StubServer.code(-16);
		}
		return null;
	}

	/** 发到群前的检查：禁言 -14，不是群成员 -19 */
	static JsonObject checkGroup(Store st, Store.User me, String gid) {
		if (me.gag != null) {
			JsonObject o = StubServer.code(-14);
			o.addProperty("data", me.gag);
			return o;
		}
		Store.Group g = st.group(gid);
		if (g == null || !g.members.contains(me.id)) {
			return StubServer.code(-19);
		}
		return null;
	}

	/** 群消息发给其他成员（屏蔽了该群的不发）；msg 里补上群名与群标志 */
	static void toGroup(Store st, Store.User from, Store.Group g, int type, JsonObject msg) {
		msg.addProperty("name", g.name);
		msg.addProperty("logo", g.logo);
		for (long uid : g.members) {
			if (uid != from.id && !g.shielded.contains(uid)) {
				st.push(uid, st.item(type, from, g.id, msg.toString()));
			}
		}
	}

	/** push?auth=：取走排队的消息；没有就等一会儿 */
	static String poll(Store st, Req r) throws InterruptedException {
		String auth = r.get("auth");
		synchronized (st) {
			Integer n = st.polls.get(auth);
			st.polls.put(auth, n == null ? 1 : n + 1);
			if (st.replaced.contains(auth)) {
				return "[{\"aType\":-2}]";
			}
			Store.User u = st.userByAuth(auth);
			if (u == null) {
				return "[{\"aType\":-3}]";
			}
			long until = System.currentTimeMillis() + st.pollWaitMillis;
			while (empty(st, u.id) && u.auth != null && auth.equals(u.auth)) {
				long left = until - System.currentTimeMillis();
				if (left <= 0) {
					break;
				}
				st.wait(left);
			}
			if (!auth.equals(u.auth)) {
				return st.replaced.contains(auth) ? "[{\"aType\":-2}]" : "[{\"aType\":-3}]";
			}
			u.lastSeen = System.currentTimeMillis();
			JsonArray a = new JsonArray();
			List<JsonObject> q = st.queues.remove(u.id);
			if (q != null) {
				for (JsonObject o : q) {
					a.add(o);
				}
			}
			return a.toString();
		}
	}

	private static boolean empty(Store st, long uid) {
		List<JsonObject> q = st.queues.get(uid);
		return q == null || q.isEmpty();
	}
}
