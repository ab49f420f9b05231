package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: posts, comments, likes and labels.
// j86 (post lists), j51 (one post), j54 (publish a post, or a comment/reply, live comments with a
// file), j87 (comments), j55 (like), j52 (delete post), j60 (delete comment), j49/j48
// (collect/uncollect), j84 (video play counts), j58 (all labels), j59 (labels to choose),
// j63 (follow/unfollow labels). A post's labels are the #name# marks in its text. Likes, comments
// and posts earn gold.

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class PostCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 帖子列表
		s.on("j86", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				AccountCalls.position(r.me, r);
				JsonArray data = new JsonArray();
				for (Store.Post p : SocialCalls.page(select(st, r), r, st.pageSize)) {
					data.add(post(st, r, p, false));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				String type = r.get("type");
				Store.Label l = st.labels.get(r.get("key"));
				if (l != null && (type.equals("") || type.equals("2"))) {
					o.add("detail", label(st, r.me, l));
				}
				return o;
			}
		});

		// 单个帖子
		s.on("j51", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Post p = st.post(r.getInt("id", -1));
				if (p == null || !(p.isPublic || p.uid == r.me.id)) {
					return StubServer.code(-12);
				}
				JsonObject o = StubServer.ok();
				o.add("data", post(st, r, p, true));
				return o;
			}
		});

		// 发帖或评论
		s.on("j54", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				if (r.me.gag != null) {
					JsonObject o = StubServer.code(-14);
					o.addProperty("data", r.me.gag);
					return o;
				}
				JsonObject o = r.has("pid") ? comment(st, r) : publish(st, r);
				return o.get("c").getAsInt() == 1 ? gold(r.me, o, r.has("pid") ? 2 : 5) : o;
			}
		});

		// 评论列表，新的在前；is=1（直播间首次进入）记一次观看
		s.on("j87", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Post p = st.post(r.getInt("pid", -1));
				if (p == null) {
					return StubServer.code(-12);
				}
				if (r.get("is").equals("1")) {
					p.pv++;
				}
				List<Store.Comment> list = st.commentsOf(p.id);
				Collections.reverse(list);
				JsonArray data = new JsonArray();
				for (Store.Comment c : SocialCalls.page(list, r, st.pageSize)) {
					data.add(comment(st, c));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 点赞，每人一次
		s.on("j55", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Post p = st.post(r.getInt("id", -1));
				if (p == null) {
					return StubServer.code(-12);
				}
				return p.praises.add(r.me.id) ? gold(r.me, StubServer.ok(), 1) : StubServer.code(0);
			}
		});

		// 删除自己的帖子
		s.on("j52", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Post p = st.post(r.getInt("id", -1));
				if (p == null || p.uid != r.me.id) {
					return StubServer.code(-12);
				}
				st.deletePost(p);
				return StubServer.ok();
			}
		});

		// 删除评论：评论者本人或帖子作者
		s.on("j60", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Comment c = st.comments.get(r.getInt("id", -1));
				Store.Post p = c == null ? null : st.post(c.pid);
				if (c == null || (c.uid != r.me.id && (p == null || p.uid != r.me.id))) {
					return StubServer.code(-12);
				}
				st.comments.remove(c.id);
				return StubServer.ok();
			}
		});

		// 收藏 / 取消收藏
		s.on("j49", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Post p = st.post(r.getInt("id", -1));
				if (p == null || r.me.collects.contains(p.id)) {
					return StubServer.code(-12);
				}
				r.me.collects.add(0, p.id);
				return StubServer.ok();
			}
		});

		s.on("j48", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				return r.me.collects.remove(Integer.valueOf(r.getInt("id", -1))) ? StubServer.ok() : StubServer.code(-12);
			}
		});

		// 视频播放次数
		s.on("j84", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				for (String id : r.get("id").split(",")) {
					Store.Post p = st.post((int) SocialCalls.parse(id));
					if (p != null) {
						p.pv++;
					}
				}
				return StubServer.ok();
			}
		});

		// 全部标签（带调用者是否关注）
		s.on("j58", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonArray data = new JsonArray();
				for (Store.Label l : st.labels.values()) {
					data.add(label(st, r.me, l));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 可选的标签：帖子多的在前
		s.on("j59", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				List<Store.Label> list = new ArrayList<Store.Label>(st.labels.values());
				final java.util.Map<String, Integer> total = new java.util.HashMap<String, Integer>();
				for (Store.Label l : list) {
					total.put(l.name, st.labelTotal(l.name));
				}
				Collections.sort(list, new Comparator<Store.Label>() {
					public int compare(Store.Label a, Store.Label b) {
						return total.get(b.name) - total.get(a.name);
					}
				});
				JsonArray data = new JsonArray();
				for (Store.Label l : list) {
					data.add(label(st, r.me, l));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 关注 / 取消关注标签，超过上限答 -18
		s.on("j63", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Set<String> care = new LinkedHashSet<String>(r.me.careLabels);
				for (String name : r.get("uncare").split(",")) {
					care.remove(name.trim());
				}
				for (String name : r.get("adcare").split(",")) {
					if (st.labels.containsKey(name.trim())) {
						care.add(name.trim());
					}
				}
				if (care.size() > st.maxCareLabels && care.size() > r.me.careLabels.size()) {
					return StubServer.code(-18);
				}
				r.me.careLabels.clear();
				r.me.careLabels.addAll(care);
				return StubServer.ok();
			}
		});
	}

	/** j86 选出的帖子，已排序 */
	private static List<Store.Post> select(Store st, Req r) {
		final Store.User me = r.me;
		String type = r.get("type");
		String key = r.get("key");
		String id = r.get("id");
		String is = r.get("is");
		List<Store.Post> list = new ArrayList<Store.Post>();
		if (type.equals("5") || is.equals("2")) {
			for (int pid : me.collects) {
				Store.Post p = st.post(pid);
				if (p != null && (p.isPublic || p.uid == me.id)) {
					list.add(p);
				}
			}
			return list;
		}
		long uid = type.equals("6") ? SocialCalls.parse(key) : !id.equals("") ? SocialCalls.parse(id) : -1;
		for (Store.Post p : st.posts.values()) {
			if (p.live || !(p.isPublic || p.uid == me.id)) {
				continue;
			}
			List<String> labels = Store.labelsIn(p.content);
			boolean take;
			if (uid != -1) {
				take = p.uid == uid;
			} else if (type.equals("1")) {
				take = false;
				for (String l : labels) {
					take |= me.careLabels.contains(l);
				}
			} else if (type.equals("2")) {
				take = labels.contains(key);
			} else if (type.equals("3")) {
				take = me.follows.contains(p.uid);
			} else if (type.equals("7")) {
				take = p.fType == 18 && p.title.equals(key);
			} else if (!key.equals("")) {
				take = labels.contains(key);
			} else {
				take = true;
			}
			if (take) {
				list.add(p);
			}
		}
		// 标签页（DynamicLabelFragment）："" 为热门，"4" 为最新；置顶的在前
		final boolean hot = is.equals("1") || (type.equals("") && !key.equals(""));
		Collections.sort(list, new Comparator<Store.Post>() {
			public int compare(Store.Post a, Store.Post b) {
				if (a.top != b.top) {
					return a.top ? -1 : 1;
				}
				if (hot) {
					int ha = a.praises.size() + a.pv, hb = b.praises.size() + b.pv;
					if (ha != hb) {
						return hb - ha;
					}
				}
				return b.id - a.id;
			}
		});
		return list;
	}

	/** 帖子：列表用 files，单个用 dImg（视频另给 fFile/fIco） */
	static JsonObject post(Store st, Req r, Store.Post p, boolean single) {
		Store.User u = st.user(p.uid);
		JsonObject o = new JsonObject();
		o.addProperty("dId", p.id);
		o.addProperty("dUser", String.valueOf(p.uid));
		o.addProperty("uName", u.name);
		o.addProperty("uIco", u.avatar);
		o.addProperty("dContent", p.content);
		o.addProperty("dTime", p.time);
		o.addProperty("title", p.title);
		if (u.job != null) {
			o.addProperty("job", u.job);
		}
		JsonArray files = files(p.files);
		o.addProperty("fType", p.fType == 0 ? "" : String.valueOf(p.fType));
		if (p.live) {
			o.addProperty("begint", String.valueOf(p.begin));
			o.addProperty("endt", String.valueOf(p.end));
			if (p.guest != null) {
				o.addProperty("guest", p.guest);
			}
		}
		o.addProperty("dComment", st.commentsOf(p.id).size());
		o.addProperty("dPraise", p.praises.size());
		o.addProperty("dLat", p.lat);
		o.addProperty("dLon", p.lon);
		o.addProperty("dLoc", p.loc);
		o.addProperty("isCollect", r.me.collects.contains(p.id) ? 1 : 0);
		o.addProperty("isPraise", p.praises.contains(r.me.id) ? 1 : 0);
		o.addProperty("dEssence", p.essence);
		o.addProperty("top", p.top);
		if (single) {
			if (p.fType == 18 && !p.files.isEmpty()) {
				o.add("dImg", new JsonArray());
				o.addProperty("fFile", p.files.get(0).file);
				o.addProperty("fIco", p.files.get(0).ico);
			} else {
				o.add("dImg", files);
			}
			return o;
		}
		o.add("files", files);
		o.addProperty("pv", p.pv);
		StringBuilder icos = new StringBuilder();
		List<Long> likers = new ArrayList<Long>(p.praises);
		Collections.reverse(likers);
		for (long id : likers) {
			icos.append(icos.length() == 0 ? "" : ",").append(st.user(id).avatar);
		}
		o.addProperty("icos", icos.toString());
		return o;
	}

	private static JsonArray files(List<Store.PostFile> list) {
		JsonArray a = new JsonArray();
		for (Store.PostFile f : list) {
			JsonObject fo = new JsonObject();
			fo.addProperty("dFile", f.file);
			fo.addProperty("dIco", f.ico);
			a.add(fo);
		}
		return a;
	}

	/** 新帖：相同内容的重复帖答 -15；文中新出现的 #标签# 成为标签；关注者收到新帖通知 */
	/** 得金币：点赞 1、评论 2、发帖 5，加到金币页显示的总数上，回答里的 gold 让应用播放金币动画 */
	private static JsonObject gold(Store.User me, JsonObject o, int gold) {
		me.gold += gold;
		o.addProperty("gold", gold);
		return o;
	}

	private static JsonObject publish(Store st, Req r) {
		String content = r.get("content").trim();
		if (content.equals("") && r.files.isEmpty()) {
			return StubServer.code(-1);
		}
		List<Store.Post> mine = st.postsOf(r.me.id);
		if (!mine.isEmpty() && mine.get(mine.size() - 1).content.equals(content) && r.files.isEmpty()) {
			return StubServer.code(-15);
		}
		Store.Post p = st.newPost(r.me.id);
		p.content = content;
		p.lat = r.get("lat");
		p.lon = r.get("lon");
		p.loc = r.get("loc");
		p.title = r.get("title");
		p.isPublic = !r.get("is").equals("0");
		p.fType = r.getInt("type", 0) == 18 ? 18 : 0;
		for (Req.Part f : r.files) {
			String path = st.saveFile(f.fileName, f.data);
			p.files.add(new Store.PostFile(path, path));
		}
		for (String name : Store.labelsIn(content)) {
			if (!st.labels.containsKey(name)) {
				Store.Label l = new Store.Label();
				l.name = name;
				st.labels.put(name, l);
			}
		}
		if (p.isPublic) {
			JsonObject msg = new JsonObject();
			msg.addProperty("id", String.valueOf(p.id));
			msg.addProperty("nickname", r.me.name);
			msg.addProperty("avatar", r.me.avatar);
			msg.addProperty("said", content);
			msg.addProperty("uId", String.valueOf(r.me.id));
			msg.addProperty("msg", r.me.name + " 发布了新动态");
			for (long fan : st.fans(r.me.id)) {
				st.notice(fan, 12, msg);
			}
		}
		return StubServer.ok();
	}

	/** 评论或回复；直播间评论（flag=1）可带一个文件；帖子作者和被回复的人收到通知 */
	private static JsonObject comment(Store st, Req r) {
		Store.Post p = st.post(r.getInt("pid", -1));
		if (p == null) {
			return StubServer.code(-12);
		}
		int type = r.getInt("type", 8);
		if (type == 8 && r.get("content").trim().equals("")) {
			return StubServer.code(-1);
		}
		if (type != 8 && r.files.isEmpty()) {
			return StubServer.code(-1);
		}
		Store.Comment c = st.newComment(p.id, r.me.id);
		c.content = r.get("content");
		c.type = type;
		if (r.has("touid")) {
			c.toUid = r.getLong("touid", -1);
		}
		if (r.has("toid")) {
			c.toId = r.getInt("toid", -1);
		}
		if (type != 8) {
			Req.Part f = r.files.get(0);
			String path = st.saveFile(f.fileName, f.data);
			c.voiceTime = r.get("time");
			c.files.add(new Store.PostFile(path, type == 28 ? c.voiceTime : path));
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("id", String.valueOf(p.id));
		msg.addProperty("nickname", r.me.name);
		msg.addProperty("avatar", r.me.avatar);
		msg.addProperty("said", p.content);
		msg.addProperty("comment", c.content);
		msg.addProperty("msg", c.content);
		Set<Long> to = new LinkedHashSet<Long>();
		to.add(p.uid);
		if (c.toUid != null && st.user(c.toUid) != null) {
			to.add(c.toUid);
		}
		to.remove(r.me.id);
		for (long uid : to) {
			st.notice(uid, 11, msg);
		}
		return StubServer.ok();
	}

	private static JsonObject comment(Store st, Store.Comment c) {
		Store.User u = st.user(c.uid);
		JsonObject o = new JsonObject();
		o.addProperty("dId", c.id);
		o.addProperty("dUser", String.valueOf(c.uid));
		o.addProperty("uName", u.name);
		o.addProperty("uIco", u.avatar);
		o.addProperty("dTime", c.time);
		o.addProperty("dContent", c.content);
		o.addProperty("type", c.type);
		if (u.job != null) {
			o.addProperty("job", u.job);
		}
		if (!c.files.isEmpty()) {
			o.add("fs", fs(c));
		}
		Store.Comment replied = c.toId == null ? null : st.comments.get(c.toId);
		Store.User toUser = c.toUid == null ? null : st.user(c.toUid);
		if (replied != null || toUser != null) {
			JsonObject to = new JsonObject();
			to.addProperty("name", toUser != null ? toUser.name : st.user(replied.uid).name);
			to.addProperty("content", replied == null ? "" : replied.content);
			if (replied != null) {
				to.addProperty("type", replied.type);
				if (!replied.files.isEmpty()) {
					to.add("fs", fs(replied));
				}
			}
			o.add("to", to);
		}
		return o;
	}

	private static JsonArray fs(Store.Comment c) {
		JsonArray a = new JsonArray();
		for (Store.PostFile f : c.files) {
			JsonObject fo = new JsonObject();
			fo.addProperty("file", f.file);
			fo.addProperty("ico", f.ico);
			a.add(fo);
		}
		return a;
	}

	static JsonObject label(Store st, Store.User me, Store.Label l) {
		JsonObject o = new JsonObject();
		o.addProperty("name", l.name);
		o.addProperty("ico", l.ico);
		o.addProperty("img", l.img);
		o.addProperty("tell", l.tell);
		o.addProperty("careCount", String.valueOf(st.labelCare(l.name)));
		o.addProperty("total", String.valueOf(st.labelTotal(l.name)));
		o.addProperty("care", me.careLabels.contains(l.name) ? 1 : 0);
		return o;
	}
}
