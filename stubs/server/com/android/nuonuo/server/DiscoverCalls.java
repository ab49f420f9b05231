/*
 * Registers the discover-page handlers, which rebuild their lists from the shared Store on every
 * request and turn stored image paths into full addresses with r.abs. The specials, topic and
 * live-room lists are paged through SocialCalls.page with st.pageSize. A topic's play count and
 * recency are taken from the fType 18 posts whose title equals the topic's title. The daily
 * sign-in keeps its streak in the user's signDate and signDays.
 */
package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: the discover page and its lists.
// j66 (experts, banners, specials, groups), j85 (specials), j83 (video topics in the shape
// gui/bean/VideoTopic reads, with the tag tree), j88 (live rooms), j92 (daily sign-in).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class DiscoverCalls {

	static void register(StubServer s) {
		final Store st = s.data();

		// 发现页：达人、活动、专题、群
		s.on("j66", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonObject o = StubServer.ok();
				JsonArray guru = new JsonArray();
				for (Store.User u : st.users.values()) {
					if (u.job != null && !u.job.equals("") && u.id != r.me.id && guru.size() < 4) {
						JsonObject g = new JsonObject();
						g.addProperty("uName", u.name);
						g.addProperty("uIco", u.avatar);
						g.addProperty("uId", String.valueOf(u.id));
						g.addProperty("job", u.job);
						guru.add(g);
					}
				}
				o.add("guru", guru);
				JsonArray activity = new JsonArray();
				for (JsonElement e : st.activities) {
					JsonObject a = e.getAsJsonObject().deepCopy();
					a.addProperty("ico", r.abs(a.get("ico").getAsString()));
					String link = a.get("link").getAsString();
					a.addProperty("link", link.startsWith("/") ? r.abs(link) : link);
					activity.add(a);
				}
				o.add("activity", activity);
				JsonArray special = new JsonArray();
				for (Store.Special sp : st.specials) {
					if (special.size() < 3) {
						special.add(special(st, r, sp));
					}
				}
				o.add("special", special);
				List<Store.Group> groups = new ArrayList<Store.Group>(st.groups.values());
				Collections.sort(groups, new Comparator<Store.Group>() {
					public int compare(Store.Group a, Store.Group b) {
						return b.members.size() - a.members.size();
					}
				});
				JsonArray group = new JsonArray();
				for (Store.Group g : groups) {
					if (group.size() < 4) {
						group.add(GroupCalls.group(st, r, g));
					}
				}
				o.add("group", group);
				return o;
			}
		});

		// 专题
		s.on("j85", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonArray data = new JsonArray();
				for (Store.Special sp : SocialCalls.page(st.specials, r, st.pageSize)) {
					data.add(special(st, r, sp));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 视频话题：key 为分类名或搜索词（标题里有），type 1 最新，2 最热；num 为话题下视频的播放次数
		s.on("j83", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				String key = r.get("key");
				final Map<Store.Topic, Integer> num = new HashMap<Store.Topic, Integer>();
				final Map<Store.Topic, Integer> latest = new HashMap<Store.Topic, Integer>();
				List<Store.Topic> list = new ArrayList<Store.Topic>();
				for (Store.Topic t : st.topics) {
					if (!key.equals("") && !("," + t.labels + ",").contains("," + key + ",") && !t.title.contains(key)) {
						continue;
					}
					int n = 0, last = 0;
					for (Store.Post p : st.posts.values()) {
						if (p.fType == 18 && p.title.equals(t.title)) {
							n += p.pv;
							last = Math.max(last, p.id);
						}
					}
					num.put(t, n);
					latest.put(t, last);
					list.add(t);
				}
				final boolean hot = r.get("type").equals("2");
				Collections.sort(list, new Comparator<Store.Topic>() {
					public int compare(Store.Topic a, Store.Topic b) {
						return hot ? num.get(b) - num.get(a) : latest.get(b) - latest.get(a);
					}
				});
				JsonArray data = new JsonArray();
				for (Store.Topic t : SocialCalls.page(list, r, st.pageSize)) {
					JsonObject o = new JsonObject();
					o.addProperty("topic", t.title);
					o.addProperty("num", String.valueOf(num.get(t)));
					o.addProperty("img", r.abs(t.img));
					o.addProperty("label", t.labels);
					data.add(o);
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				o.add("tag", st.videoTags.deepCopy());
				return o;
			}
		});

		// 直播间，开始时间晚的在前
		s.on("j88", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				List<Store.Post> list = new ArrayList<Store.Post>();
				for (Store.Post p : st.posts.values()) {
					if (p.live) {
						list.add(p);
					}
				}
				Collections.sort(list, new Comparator<Store.Post>() {
					public int compare(Store.Post a, Store.Post b) {
						return Long.compare(b.begin, a.begin);
					}
				});
				JsonArray data = new JsonArray();
				for (Store.Post p : SocialCalls.page(list, r, st.pageSize)) {
					data.add(PostCalls.post(st, r, p, false));
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});

		// 每日签到：一天一次，连续天数，当天得金币 = min(连续天数, 7)；当天再问答 signs "0"
		s.on("j92", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.User me = r.me;
				SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
				String today = day.format(new Date());
				String signs = "0";
				if (!today.equals(me.signDate)) {
					Calendar c = Calendar.getInstance();
					c.add(Calendar.DAY_OF_MONTH, -1);
					me.signDays = day.format(c.getTime()).equals(me.signDate) ? me.signDays + 1 : 1;
					me.signDate = today;
					me.gold += Math.min(me.signDays, 7);
					signs = "1";
				}
				JsonObject data = new JsonObject();
				data.addProperty("num", Math.min(me.signDays, 7));
				data.addProperty("signNum", String.valueOf(me.signDays));
				data.addProperty("signs", signs);
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});
	}

	/** 专题：num 为带该 #标题# 的帖子数 */
	private static JsonObject special(Store st, Req r, Store.Special sp) {
		JsonObject o = new JsonObject();
		o.addProperty("num", String.valueOf(st.labelTotal(sp.title)));
		o.addProperty("img", r.abs(sp.img));
		o.addProperty("label1", sp.title);
		o.addProperty("label2", sp.text);
		return o;
	}
}
