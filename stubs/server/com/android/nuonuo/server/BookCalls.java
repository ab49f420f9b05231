package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: lesson bookings. Only the older booking
// screens use them, through the old addresses "/nunu/im?jNN" (StubServer hands those on under the
// name "im?jNN"): j33 book a lesson of a skill (answers "result"), j12 / j13 my bookings / bookings
// of me, j14 / j15 current / past activities, j36 cancel, j37 refuse, j38 accept, j39 stop, j16
// remove a past one from my list; and v1/j17, one booking. States as comm/Type: 0 asked, 100
// accepted, 101 refused, 102 stopped, 103 overdue (still unanswered when it was to start), 104
// cancelled. The owner of the skill hears of a booking, the one who booked of the answer (aType 13).

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookCalls {

	public static class Booking {
		public long id, skill;
		public long from;				// 预约的人
		public long to;					// 技能的主人
		public String date, begin, end, note = "";
		public int state;
		/** 已从自己的历史活动里删掉它的人 */
		public final Set<Long> removed = new HashSet<Long>();
	}

	private static final Map<Store, List<Booking>> all = new IdentityHashMap<Store, List<Booking>>();

	/** 某个服务器的全部预约（测试用，副本） */
	public static List<Booking> bookings(Store st) {
		synchronized (st) {
			return new ArrayList<Booking>(of(st));
		}
	}

	private static synchronized List<Booking> of(Store st) {
		List<Booking> list = all.get(st);
		if (list == null) {
			list = new ArrayList<Booking>();
			all.put(st, list);
		}
		return list;
	}

	static void register(StubServer s) {
		final Store st = s.data();

		// 预约一个技能的课
		s.on("im?j33", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Store.Skill sk = skill(st, r.getLong("id", -1));
				JsonObject o = new JsonObject();
				if (sk == null || sk.uid == r.me.id || !r.has("date") || !r.has("from") || !r.has("to")) {
					o.addProperty("result", -12);
					return o;
				}
				List<Booking> list = of(st);
				Booking b = new Booking();
				b.id = list.isEmpty() ? 1 : list.get(list.size() - 1).id + 1;
				b.skill = sk.id;
				b.from = r.me.id;
				b.to = sk.uid;
				b.date = day(r.get("date"));
				b.begin = time(r.get("from"));
				b.end = time(r.get("to"));
				b.note = r.get("note");
				list.add(b);
				tell(st, b, b.to, r.me.name + " 预约了你的 " + sk.name);
				o.addProperty("result", 1);
				return o;
			}
		});

		// 列表：我的预约、预约我的、当前活动、历史活动
		list(s, st, "im?j12", true, false, 0);
		list(s, st, "im?j13", false, true, 0);
		list(s, st, "im?j14", true, true, 100);
		list(s, st, "im?j15", true, true, 101);

		// 改状态：取消（我发出的）、拒绝 / 接受（发给我的）、中止（当前活动）
		change(s, st, "im?j36", 0, true, false, 104);
		change(s, st, "im?j37", 0, false, true, 101);
		change(s, st, "im?j38", 0, false, true, 100);
		change(s, st, "im?j39", 100, true, true, 102);

		// 从自己的历史活动里删掉
		s.on("im?j16", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Booking b = find(st, r.getLong("id", -1), r.me.id);
				if (b == null || state(b) < 101) {
					return StubServer.code(-12);
				}
				b.removed.add(r.me.id);
				return StubServer.ok();
			}
		});

		// 查询一个预约（通知里的 id），没有时 data 为空对象
		s.on("j17", false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Booking b = find(st, r.getLong("id", -1), r.me.id);
				JsonObject o = StubServer.ok();
				o.add("data", b == null ? new JsonObject() : json(st, b, r.me.id));
				return o;
			}
		});
	}

	/** kind：0 待答复的，100 已接受的，101 历史的（101 至 104，自己没删掉的） */
	private static void list(StubServer s, final Store st, String name, final boolean mineSent,
			final boolean mineGot, final int kind) {
		s.on(name, false, new StubServer.Call() {
			public JsonObject run(Req r) {
				JsonArray data = new JsonArray();
				for (Booking b : of(st)) {
					if (!(mineSent && b.from == r.me.id) && !(mineGot && b.to == r.me.id)) {
						continue;
					}
					int state = state(b);
					if (kind == 101 ? state >= 101 && !b.removed.contains(r.me.id) : state == kind) {
						data.add(json(st, b, r.me.id));
					}
				}
				JsonObject o = StubServer.ok();
				o.add("data", data);
				return o;
			}
		});
	}

	private static void change(StubServer s, final Store st, String name, final int from,
			final boolean bySender, final boolean byOwner, final int to) {
		s.on(name, false, new StubServer.Call() {
			public JsonObject run(Req r) {
				Booking b = find(st, r.getLong("id", -1), r.me.id);
				if (b == null || state(b) != from || !(bySender && b.from == r.me.id || byOwner && b.to == r.me.id)) {
					return StubServer.code(-12);
				}
				b.state = to;
				if (to == 100 || to == 101) {
					Store.Skill sk = skill(st, b.skill);
					tell(st, b, b.from, r.me.name + (to == 100 ? " 接受了" : " 拒绝了") + "你对 "
							+ (sk == null ? "" : sk.name) + " 的预约");
				}
				return StubServer.ok();
			}
		});
	}

	/** 待答复的预约到了开始时间仍没答复即为逾期 */
	private static int state(Booking b) {
		if (b.state == 0) {
			try {
				Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(b.date + " " + b.begin);
				if (start.before(new Date())) {
					return 103;
				}
			} catch (ParseException e) {
				// 时间写法不认识：一直待答复
			}
		}
		return b.state;
	}

	private static Booking find(Store st, long id, long uid) {
		for (Booking b : of(st)) {
			if (b.id == id && (b.from == uid || b.to == uid)) {
				return b;
			}
		}
		return null;
	}

	private static Store.Skill skill(Store st, long id) {
		for (Store.User u : st.users.values()) {
			for (Store.Skill sk : u.skills) {
				if (sk.id == id) {
					return sk;
				}
			}
		}
		return null;
	}

	/** 应用 AnalyDataUtil.analyzeBook 读的字段；用户一栏是对方 */
	private static JsonObject json(Store st, Booking b, long me) {
		Store.Skill sk = skill(st, b.skill);
		Store.User other = st.user(b.from == me ? b.to : b.from);
		JsonObject o = new JsonObject();
		o.addProperty("bId", String.valueOf(b.id));
		o.addProperty("bServId", String.valueOf(b.skill));
		o.addProperty("bDate", b.date);
		o.addProperty("bFrom", b.begin);
		o.addProperty("bTo", b.end);
		o.addProperty("bSt", String.valueOf(state(b)));
		o.addProperty("bNote", b.note);
		o.addProperty("bUserId", other == null ? "" : String.valueOf(other.id));
		o.addProperty("uName", other == null ? "" : other.name);
		o.addProperty("uAvatar", other == null ? "" : other.avatar);
		o.addProperty("sName", sk == null ? "" : sk.name);
		o.addProperty("sLoc", sk == null ? "" : sk.loc);
		o.addProperty("sMode", sk == null ? "" : String.valueOf(sk.type));
		return o;
	}

	private static void tell(Store st, Booking b, long uid, String msg) {
		JsonObject m = new JsonObject();
		m.addProperty("id", String.valueOf(b.id));
		m.addProperty("msg", msg);
		st.notice(uid, 13, m);
	}

	/** 应用发来的 "2015-3-5" 记成 "2015-03-05"，不认识的原样 */
	private static String day(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd").format(new SimpleDateFormat("yyyy-M-d").parse(s.trim()));
		} catch (ParseException e) {
			return s;
		}
	}

	/** 应用发来的 "9:5" 记成 "09:05:00"（应用显示时去掉末尾的 ":00"） */
	private static String time(String s) {
		try {
			return new SimpleDateFormat("HH:mm:ss").format(new SimpleDateFormat("H:m").parse(s.trim()));
		} catch (ParseException e) {
			return s;
		}
	}
}
