package com.android.nuonuo.server;

// Stand-in for the app's own backend, which can't be had: the in-memory data of the stub server.
// It starts from seed.json (categories, labels, groups, specials, topics, live rooms, experts) and
// every call the app makes reads or changes it. Tests read it through StubServer.store().

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Store {

	/** 系统通知号与客服号（应用按这两个号码区别对待） */
	public static final long SYSTEM_ID = 10000;

	public static class User {
		public long id;
		public String account;			// 手机号或邮箱
		public String pwd;				// md5 小写十六进制，第三方账号可为 null
		public String qq = "", xl = "", wx = "";
		public String name = "", sex = "", birthday = "", sig = "", school = "", vocation = "";
		public String avatar = "", email = "", cell = "", job, regTime;
		public Double lon, lat;
		public boolean system;
		public String gag;				// 非 null 时被禁言，内容为提示
		public String auth;				// 当前会话
		public long lastSeen;
		public final Set<Long> follows = new LinkedHashSet<Long>();
		public final Set<Long> shields = new LinkedHashSet<Long>();
		public final Set<String> careLabels = new LinkedHashSet<String>();
		public final List<Media> album = new ArrayList<Media>();
		public final List<Skill> skills = new ArrayList<Skill>();
		public final List<Integer> collects = new ArrayList<Integer>();
		public int gold, signDays;
		public String signDate;
	}

	public static class Media {
		public long id;
		public String file;
	}

	public static class Skill {
		public long id, uid;
		public int type;				// 1 教，0 学
		public String name = "", desc = "", note = "", money = "", loc = "";
		public final List<Media> images = new ArrayList<Media>();
	}

	public static class PostFile {
		public String file, ico;
		public PostFile(String file, String ico) { this.file = file; this.ico = ico; }
	}

	public static class Post {
		public int id;
		public long uid;
		public String content = "", time, lat = "", lon = "", loc = "", title = "";
		public boolean isPublic = true, essence, top;
		public int fType;				// 0 图片/文字，18 视频
		public int pv;
		public final List<PostFile> files = new ArrayList<PostFile>();
		public final Set<Long> praises = new LinkedHashSet<Long>();
		// 直播间（j88）才有
		public boolean live;
		public long begin, end;
		public String guest;
	}

	public static class Comment {
		public int id, pid;
		public long uid;
		public Long toUid;
		public Integer toId;
		public int type = 8;			// 8 文字，9 图片，18 视频，28 语音
		public String content = "", time, voiceTime;
		public final List<PostFile> files = new ArrayList<PostFile>();
	}

	public static class Label {
		public String name, ico = "", img = "", tell = "";
	}

	public static class Group {
		public String id, name = "", say = "", logo = "", label = "";
		public long owner;
		public int most = 50, maxAdmins = 3, proven;	// proven: 0 直接加入，1 拒绝加入，2 需要验证
		public final Set<Long> members = new LinkedHashSet<Long>();
		public final Set<Long> admins = new LinkedHashSet<Long>();
		public final Set<Long> shielded = new HashSet<Long>();
		public final Map<Long, String> applies = new LinkedHashMap<Long, String>();
		public final Set<Long> invited = new HashSet<Long>();
	}

	public static class Special {
		public String title, text = "", img = "";
	}

	public static class Topic {
		public String title, img = "", labels = "";
	}

	public static class Report {
		public long to;
		public String msg;
	}

	public final Map<Long, User> users = new LinkedHashMap<Long, User>();
	public final Map<String, Long> sessions = new HashMap<String, Long>();
	/** 被新登录顶掉的会话：push 答 aType -2 */
	public final Set<String> replaced = new HashSet<String>();
	public final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
	public final Map<Integer, Comment> comments = new LinkedHashMap<Integer, Comment>();
	public final Map<String, Label> labels = new LinkedHashMap<String, Label>();
	public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
	public final List<Special> specials = new ArrayList<Special>();
	public final List<Topic> topics = new ArrayList<Topic>();
	public final JsonArray categories = new JsonArray();
	public final JsonArray videoTags = new JsonArray();
	public final JsonArray activities = new JsonArray();
	public final Map<String, List<String>> areas = new LinkedHashMap<String, List<String>>();
	public final List<Report> reports = new ArrayList<Report>();
	/** 每个账号发出的验证码，按发送先后 */
	public final Map<String, List<String>> codes = new HashMap<String, List<String>>();
	public final Map<Long, List<JsonObject>> queues = new HashMap<Long, List<JsonObject>>();
	/** 收到的 push 请求数，按请求带的 auth */
	public final Map<String, Integer> polls = new HashMap<String, Integer>();
	public final Map<String, byte[]> files = new HashMap<String, byte[]>();
	public final Map<String, String> pages = new HashMap<String, String>();

	// 升级信息（/android）
	public String updateMax = "0", updateMin = "0", updateUrl = "", updateMsg = "";
	public int pageSize = 20, maxCareLabels = 10;
	public long pollWaitMillis = 5000;

	private long nextUser = 100001, nextMedia = 1, nextSkill = 1, nextGroup = 800001, nextFile = 1;
	private int nextPost = 1, nextComment = 1;
	private final Random random = new Random();

	// ---------------------------------------------------------------- 查询

	public synchronized User user(long id) {
		return users.get(id);
	}

	public synchronized User userByAccount(String account) {
		if (account == null || account.equals("")) {
			return null;
		}
		for (User u : users.values()) {
			if (account.equals(u.account)) {
				return u;
			}
		}
		return null;
	}

	public synchronized User userByAuth(String auth) {
		Long id = auth == null ? null : sessions.get(auth);
		return id == null ? null : users.get(id);
	}

	/** 最近一次发给该账号的验证码，没有则为 null */
	public synchronized String lastCode(String account) {
		List<String> list = codes.get(account);
		return list == null || list.isEmpty() ? null : list.get(list.size() - 1);
	}

	/** 还没被 push 取走的消息（测试用） */
	public synchronized List<JsonObject> pending(long uid) {
		List<JsonObject> q = queues.get(uid);
		return q == null ? new ArrayList<JsonObject>() : new ArrayList<JsonObject>(q);
	}

	public synchronized Group group(String id) {
		return id == null ? null : groups.get(id);
	}

	public synchronized Post post(int id) {
		return posts.get(id);
	}

	public synchronized Set<Long> fans(long uid) {
		Set<Long> set = new LinkedHashSet<Long>();
		for (User u : users.values()) {
			if (u.follows.contains(uid)) {
				set.add(u.id);
			}
		}
		return set;
	}

	public synchronized List<Group> groupsOf(long uid) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : groups.values()) {
			if (g.members.contains(uid)) {
				list.add(g);
			}
		}
		return list;
	}

	public synchronized List<Post> postsOf(long uid) {
		List<Post> list = new ArrayList<Post>();
		for (Post p : posts.values()) {
			if (p.uid == uid && !p.live) {
				list.add(p);
			}
		}
		return list;
	}

	public synchronized List<Comment> commentsOf(int pid) {
		List<Comment> list = new ArrayList<Comment>();
		for (Comment c : comments.values()) {
			if (c.pid == pid) {
				list.add(c);
			}
		}
		return list;
	}

	/** 帖子内容里的 #标签# */
	public static List<String> labelsIn(String content) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("#([^#\\n]+)#").matcher(content == null ? "" : content);
		while (m.find()) {
			String name = m.group(1).trim();
			if (!name.equals("") && !list.contains(name)) {
				list.add(name);
			}
		}
		return list;
	}

	public synchronized int labelTotal(String name) {
		int n = 0;
		for (Post p : posts.values()) {
			if (!p.live && labelsIn(p.content).contains(name)) {
				n++;
			}
		}
		return n;
	}

	public synchronized int labelCare(String name) {
		int n = 0;
		for (User u : users.values()) {
			if (u.careLabels.contains(name)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- 修改

	/** 注册一个手机/邮箱账号（n24 用，测试也可直接调用），pwd 为 md5 十六进制 */
	public synchronized User register(String account, String pwd, String name) {
		User u = new User();
		u.id = nextUser++;
		u.account = account;
		u.pwd = pwd == null ? null : pwd.toLowerCase();
		u.name = name == null ? "" : name;
		if (account != null && account.contains("@")) {
			u.email = account;
		} else if (account != null) {
			u.cell = account;
		}
		u.regTime = now();
		users.put(u.id, u);
		return u;
	}

	/** 开一个新会话，该用户原来的会话记为被顶掉 */
	public synchronized String login(User u) {
		if (u.auth != null) {
			sessions.remove(u.auth);
			replaced.add(u.auth);
		}
		u.auth = UUID.randomUUID().toString().replace("-", "");
		sessions.put(u.auth, u.id);
		u.lastSeen = System.currentTimeMillis();
		notifyAll();
		return u.auth;
	}

	public synchronized void logout(User u) {
		if (u.auth != null) {
			sessions.remove(u.auth);
			u.auth = null;
			notifyAll();
		}
	}

	public synchronized String sendCode(String account) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		List<String> list = codes.get(account);
		if (list == null) {
			list = new ArrayList<String>();
			codes.put(account, list);
		}
		list.add(code);
		return code;
	}

	/** 把一条消息排给某用户，等在 push 上的请求随即返回 */
	public synchronized void push(long uid, JsonObject item) {
		List<JsonObject> q = queues.get(uid);
		if (q == null) {
			q = new ArrayList<JsonObject>();
			queues.put(uid, q);
		}
		q.add(item);
		notifyAll();
	}

	/** push 条目：aType, aFrom, aTo, aTime, aName, uAvatar, aMsg */
	public synchronized JsonObject item(int type, User from, String to, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("aType", type);
		o.addProperty("aFrom", String.valueOf(from.id));
		o.addProperty("aTo", to);
		o.addProperty("aTime", now());
		o.addProperty("aName", from.name);
		o.addProperty("uAvatar", from.avatar);
		o.addProperty("aMsg", msg);
		return o;
	}

	/** 系统通知号发给某用户 */
	public synchronized void notice(long uid, int type, JsonObject msg) {
		User sys = users.get(SYSTEM_ID);
		push(uid, item(type, sys, String.valueOf(uid), msg.toString()));
	}

	public synchronized String saveFile(String fileName, byte[] data) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0 && fileName.length() - dot <= 6) {
			ext = fileName.substring(dot).toLowerCase();
		}
		String path = "/files/" + new SimpleDateFormat("yyMMdd").format(new Date()) + "/" + (nextFile++) + ext;
		files.put(path, data);
		return path;
	}

	public synchronized Media newMedia(String file) {
		Media m = new Media();
		m.id = nextMedia++;
		m.file = file;
		return m;
	}

	public synchronized Skill addSkill(User u, int type, String name) {
		Skill s = new Skill();
		s.id = nextSkill++;
		s.uid = u.id;
		s.type = type;
		s.name = name;
		u.skills.add(s);
		return s;
	}

	public synchronized Post newPost(long uid) {
		Post p = new Post();
		p.id = nextPost++;
		p.uid = uid;
		p.time = now();
		posts.put(p.id, p);
		return p;
	}

	public synchronized Comment newComment(int pid, long uid) {
		Comment c = new Comment();
		c.id = nextComment++;
		c.pid = pid;
		c.uid = uid;
		c.time = now();
		comments.put(c.id, c);
		return c;
	}

	public synchronized void deletePost(Post p) {
		posts.remove(p.id);
		for (Comment c : commentsOf(p.id)) {
			comments.remove(c.id);
		}
		for (User u : users.values()) {
			u.collects.remove(Integer.valueOf(p.id));
		}
	}

	public synchronized Group newGroup(long owner) {
		Group g = new Group();
		g.id = String.valueOf(nextGroup++);
		g.owner = owner;
		g.members.add(owner);
		groups.put(g.id, g);
		return g;
	}

	public static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	// ---------------------------------------------------------------- 起始数据

	/** 读 seed.json：先找类路径，再找 stubs/server 下的文件（测试从 /work/main 运行） */
	public static Store load() {
		Store s = new Store();
		try {
			s.seed(JsonParser.parseString(new String(resource("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject());
		} catch (IOException e) {
			throw new IllegalStateException("stub server: seed.json not found", e);
		}
		return s;
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = Store.class.getResourceAsStream(name);
		if (in == null) {
			String dir = System.getProperty("nuonuo.server.dir", "stubs/server/com/android/nuonuo/server");
			File f = new File(dir, name);
			if (!f.exists()) {
				throw new IOException(f.getAbsolutePath());
			}
			in = new FileInputStream(f);
		}
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	private static String str(JsonObject o, String key, String def) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : def;
	}

	private static int num(JsonObject o, String key, int def) {
		return o.has(key) ? o.get(key).getAsInt() : def;
	}

	private void seed(JsonObject root) throws IOException {
		JsonObject up = root.getAsJsonObject("update");
		updateMax = str(up, "max", updateMax);
		updateMin = str(up, "min", updateMin);
		updateUrl = str(up, "url", updateUrl);
		updateMsg = str(up, "msg", updateMsg);
		JsonObject limits = root.getAsJsonObject("limits");
		pageSize = num(limits, "pageSize", pageSize);
		maxCareLabels = num(limits, "maxCareLabels", maxCareLabels);
		pollWaitMillis = num(limits, "pollWaitMillis", (int) pollWaitMillis);
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("pages").entrySet()) {
			pages.put(e.getKey(), e.getValue().getAsString());
		}
		for (JsonElement e : root.getAsJsonArray("files")) {
			JsonObject o = e.getAsJsonObject();
			files.put(o.get("path").getAsString(), resource(o.get("file").getAsString()));
		}
		for (JsonElement e : root.getAsJsonArray("users")) {
			JsonObject o = e.getAsJsonObject();
			User u = new User();
			u.id = o.get("id").getAsLong();
			u.account = str(o, "account", null);
			u.pwd = str(o, "pwd", null);
			u.name = str(o, "name", "");
			u.sex = str(o, "sex", "");
			u.birthday = str(o, "birthday", "");
			u.sig = str(o, "sig", "");
			u.vocation = str(o, "vocation", "");
			u.avatar = str(o, "avatar", "");
			u.job = str(o, "job", null);
			u.system = o.has("system") && o.get("system").getAsBoolean();
			u.regTime = now();
			if (o.has("lon")) {
				u.lon = o.get("lon").getAsDouble();
				u.lat = o.get("lat").getAsDouble();
			}
			users.put(u.id, u);
			nextUser = Math.max(nextUser, u.id + 1);
			if (o.has("skills")) {
				for (JsonElement se : o.getAsJsonArray("skills")) {
					JsonObject so = se.getAsJsonObject();
					Skill sk = addSkill(u, num(so, "type", 1), str(so, "name", ""));
					sk.desc = str(so, "desc", "");
					sk.note = str(so, "note", "");
					sk.money = str(so, "money", "");
					sk.loc = str(so, "loc", "");
				}
			}
		}
		categories.addAll(root.getAsJsonArray("categories"));
		videoTags.addAll(root.getAsJsonArray("videoTags"));
		activities.addAll(root.getAsJsonArray("activities"));
		for (Map.Entry<String, JsonElement> e : root.getAsJsonObject("areas").entrySet()) {
			List<String> list = new ArrayList<String>();
			for (JsonElement a : e.getValue().getAsJsonArray()) {
				list.add(a.getAsString());
			}
			areas.put(e.getKey(), list);
		}
		for (JsonElement e : root.getAsJsonArray("labels")) {
			JsonObject o = e.getAsJsonObject();
			Label l = new Label();
			l.name = o.get("name").getAsString();
			l.ico = str(o, "ico", "");
			l.img = str(o, "img", "");
			l.tell = str(o, "tell", "");
			labels.put(l.name, l);
		}
		for (JsonElement e : root.getAsJsonArray("groups")) {
			JsonObject o = e.getAsJsonObject();
			Group g = newGroup(o.get("owner").getAsLong());
			g.name = str(o, "name", "");
			g.say = str(o, "say", "");
			g.logo = str(o, "logo", "");
			g.label = str(o, "label", "");
			g.most = num(o, "most", g.most);
			g.maxAdmins = num(o, "maxAdmins", g.maxAdmins);
			g.proven = num(o, "proven", 0);
			if (o.has("members")) {
				for (JsonElement m : o.getAsJsonArray("members")) {
					g.members.add(m.getAsLong());
				}
			}
			if (o.has("admins")) {
				for (JsonElement m : o.getAsJsonArray("admins")) {
					g.admins.add(m.getAsLong());
				}
			}
		}
		for (JsonElement e : root.getAsJsonArray("specials")) {
			JsonObject o = e.getAsJsonObject();
			Special sp = new Special();
			sp.title = o.get("title").getAsString();
			sp.text = str(o, "text", "");
			sp.img = str(o, "img", "");
			specials.add(sp);
		}
		for (JsonElement e : root.getAsJsonArray("topics")) {
			JsonObject o = e.getAsJsonObject();
			Topic t = new Topic();
			t.title = o.get("title").getAsString();
			t.img = str(o, "img", "");
			t.labels = str(o, "labels", "");
			topics.add(t);
		}
		long start = System.currentTimeMillis();
		for (JsonElement e : root.getAsJsonArray("lives")) {
			JsonObject o = e.getAsJsonObject();
			Post p = newPost(o.get("user").getAsLong());
			p.live = true;
			p.title = str(o, "title", "");
			p.content = str(o, "content", "");
			p.guest = str(o, "guest", null);
			// 开始与结束时间以载入时刻为准的分钟偏移给出
			p.begin = start + num(o, "beginMin", 0) * 60000L;
			p.end = start + num(o, "endMin", 60) * 60000L;
			if (o.has("img")) {
				p.files.add(new PostFile(o.get("img").getAsString(), o.get("img").getAsString()));
			}
		}
	}
}
