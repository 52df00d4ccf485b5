// Stands in for the school server that cannot be had here: a small working replacement that
// answers the requests of the app from the state in School, on port 80 of service.example.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every request to the handler path is decoded into one parameter map and, apart from getface,
 * answered under a lock on this class by a switch on ac, which checks the Token against
 * School.tokens before any teacher action; the reply is always a JSON map whose Result is "0" on
 * success and negative on failure, while uploaded files, teacher photos and the version XML are
 * served by their own handlers.
 */
public class SchoolServer {

	static final String SERVICE_URL = "http://service.example/interface/HttpHandler.ashx";
	static final String FILES_URL = "http://service.example/files/";
	static final DateTimeFormatter SENDTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	static final DateTimeFormatter CURTIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
	static final String JSON = "application/json; charset=UTF-8";

	private static final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	private static HttpServer server;
	private static School school;

	public static synchronized void start() {
		if (server != null) {
			return;
		}
		if (school == null) {
			school = School.load();
		}
		try {
			HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("service.example"), 80), 0);
			s.createContext("/interface/HttpHandler.ashx", SchoolServer::service);
			s.createContext("/upgrade/Youjiaoupgrade.ashx", SchoolServer::upgrade);
			s.createContext("/files/", SchoolServer::file);
			s.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "school-server");
				t.setDaemon(true);
				return t;
			}));
			// The dispatcher thread takes the daemon flag of the thread that starts it, so the
			// server never keeps the JVM alive.
			Thread starter = new Thread(s::start);
			starter.setDaemon(true);
			starter.start();
			starter.join();
			server = s;
		} catch (IOException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized void reset() {
		school = School.load();
	}

	public static synchronized School state() {
		return school;
	}

	private static void service(HttpExchange ex) throws IOException {
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		Map<String, Object> reply;
		try {
			// GET queries follow RFC 3986 ('+' is a plus); form bodies use form decoding.
			Map<String, String> p = params(ex.getRequestURI().getRawQuery(), true);
			if ("POST".equals(ex.getRequestMethod()) && type != null && type.startsWith("application/x-www-form-urlencoded")) {
				p.putAll(params(new String(body, StandardCharsets.ISO_8859_1), false));
			}
			if ("getface".equals(p.get("ac"))) {
				face(ex, p.get("uid"));
				return;
			}
			synchronized (SchoolServer.class) {
				reply = answer(p.get("ac"), p, type, body);
			}
		} catch (RuntimeException e) {
			reply = result("-1", "操作失败: " + e);
		}
		send(ex, 200, JSON, gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
	}

	private static Map<String, Object> answer(String ac, Map<String, String> p, String type, byte[] body) {
		if (ac == null) {
			return result("-100", "参数无效");
		}
		switch (ac) {
		case "authenticate":
			return authenticate(p);
		case "upfile":
			return upfile(type, body);
		case "setfeedback":
			Map<String, String> f = new LinkedHashMap<>(p);
			f.remove("ac");
			school.feedback.add(f);
			return result("0", "成功");
		}
		School.Teacher t = school.teacher(school.tokens.get(p.get("Token")));
		if (t == null) {
			return result("-2", "请重新登录");
		}
		Map<String, Object> r = result("0", "成功");
		switch (ac) {
		case "updateTeacher":
			if (p.get("Status") != null) {
				t.IsActivate = p.get("Status");
			}
			return r;
		case "getteachinfo":
			List<Map<String, Object>> grades = new ArrayList<>();
			for (School.Grade g : school.Grades) {
				for (School.SchoolClass c : g.Classes) {
					if (t.Classes.contains(c.Cid)) {
						grades.add(map("Gid", g.Gid, "Gname", g.Gname));
						break;
					}
				}
			}
			r.putAll(map("Tid", t.Tid, "Tname", t.Tname, "Position", t.Positionname, "Birthdate", t.Birthdate,
					"Subjects", t.Subjects, "Schoolname", school.Schoolname, "Grades", grades));
			return r;
		case "getfunctions":
			List<Map<String, String>> functions = new ArrayList<>();
			for (String id : t.Functions) {
				functions.add(school.function(id));
			}
			r.put("Functions", functions);
			return r;
		case "getmessagetype":
			r.put("Messagetype", school.Messagetypes);
			return r;
		case "getcustomgroup":
			return customGroups(t, "0".equals(p.get("Type")), r);
		case "customgroupmng":
			return groupMng(t, p, r);
		case "getclassbytype":
			String by = p.get("Type");
			if (!Arrays.asList("0", "1", "2").contains(by)) {
				return result("-100", "参数无效");
			}
			List<Map<String, Object>> classes = new ArrayList<>();
			for (School.Grade g : school.Grades) {
				for (School.SchoolClass c : g.Classes) {
					if (by.equals("0") || by.equals("1") && g.Gid.equals(p.get("Gid")) || by.equals("2") && t.Classes.contains(c.Cid)) {
						classes.add(map("Cid", c.Cid, "Cname", c.Cname, "Gid", g.Gid, "Gname", g.Gname));
					}
				}
			}
			r.put("Classes", classes);
			return r;
		case "getschoolteachers":
			List<Map<String, Object>> teachers = new ArrayList<>();
			for (School.Teacher s : school.Teachers) {
				teachers.add(teacher(s));
			}
			r.put("Teachers", teachers);
			return r;
		case "sendmsg":
			List<String> classids = ids(p.get("Classid"));
			List<String> users = ids(p.get("Users"));
			if (empty(p.get("Content")) || classids.isEmpty() && users.isEmpty()) {
				return result("-100", "参数无效");
			}
			School.Sent m = sent(t, ac, p);
			m.Classids = classids;
			m.Users = users;
			return r;
		case "sendteachermsg":
			List<String> tids = new ArrayList<>();
			for (String id : ids(p.get("Users"))) {
				if (school.teacher(id) != null) {
					tids.add(id);
				}
			}
			if (empty(p.get("Content")) || tids.isEmpty()) {
				return result("-100", "参数无效");
			}
			School.Sent tm = sent(t, ac, p);
			tm.Users = tids;
			for (String id : tids) {
				School.Delivery d = new School.Delivery();
				d.message = tm;
				d.Tid = id;
				d.time = school.tick();
				school.deliveries.add(d);
			}
			return r;
		case "getteachermsg":
			return teacherMsg(t, p.get("Lastdate"), r);
		case "setteacherreceive":
			List<String> mids = ids(p.get("Mids"));
			for (School.Delivery d : school.deliveries) {
				if (d.Tid.equals(t.Tid) && mids.contains(String.valueOf(d.message.Mid))) {
					d.Status = 1;
				}
			}
			return r;
		}
		return result("-100", "参数无效");
	}

	private static Map<String, Object> authenticate(Map<String, String> p) {
		School.Teacher t = school.teacherByMobile(p.get("Mobile"));
		if (t == null) {
			return result("-4", "帐号不存在");
		}
		if (!t.Pwd.equals(p.get("Pwd"))) {
			return result("-5", "密码不正确");
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		school.tokens.put(token, t.Tid);
		Map<String, Object> r = result("0", "成功");
		r.putAll(map("ServiceUrl", SERVICE_URL, "Sid", school.Sid, "TId", t.Tid, "Token", token));
		return r;
	}

	/** Type 0: the common classes first, then the student groups; otherwise the teacher groups. */
	private static Map<String, Object> customGroups(School.Teacher t, boolean students, Map<String, Object> r) {
		List<Map<String, Object>> list = new ArrayList<>();
		if (students) {
			School.Group common = null;
			for (School.Group g : school.groups) {
				if (g.Tid.equals(t.Tid) && g.GroupType.equals("0")) {
					common = g;
				}
			}
			if (common == null) {
				list.add(map("Groupname", "常用班级", "Groupid", "", "Items", items(t.Classes, null)));
			} else {
				list.add(map("Groupname", common.Groupname, "Groupid", common.Groupid, "Items", items(common.ids, null)));
			}
		}
		for (School.Group g : school.groups) {
			if (g.Tid.equals(t.Tid) && g.GroupType.equals(students ? "1" : "2")) {
				List<Object> items;
				if (students) {
					items = new ArrayList<>(items(null, g.ids));
				} else {
					items = new ArrayList<>();
					for (String id : g.ids) {
						if (school.teacher(id) != null) {
							items.add(teacher(school.teacher(id)));
						}
					}
				}
				list.add(map("Groupname", g.Groupname, "Groupid", g.Groupid, "Items", items));
			}
		}
		r.put(students ? "Studentgroup" : "Teachergroup", list);
		return r;
	}

	/** Class buckets: the whole classes in cids, or, with cids null, the classes holding the students sids. */
	private static List<Map<String, Object>> items(List<String> cids, List<String> sids) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (School.Grade g : school.Grades) {
			for (School.SchoolClass c : g.Classes) {
				if (cids != null && !cids.contains(c.Cid)) {
					continue;
				}
				List<Map<String, Object>> students = new ArrayList<>();
				for (School.Student s : c.Students) {
					if (sids == null || sids.contains(s.Sid)) {
						students.add(map("Sid", s.Sid, "Sname", s.Sname));
					}
				}
				if (cids != null || !students.isEmpty()) {
					items.add(map("Classid", c.Cid, "Classname", c.Cname, "Gradename", g.Gname, "Studentlist", students));
				}
			}
		}
		return items;
	}

	private static Map<String, Object> groupMng(School.Teacher t, Map<String, String> p, Map<String, Object> r) {
		String type = p.get("GroupType");
		String action = p.get("action");
		String name = p.get("groupName");
		if (!Arrays.asList("0", "1", "2").contains(type) || !"delete".equals(action) && empty(name)) {
			return result("-100", "参数无效");
		}
		if ("add".equals(action)) {
			if (type.equals("0")) {
				school.groups.removeIf(g -> g.Tid.equals(t.Tid) && g.GroupType.equals("0"));
			}
			School.Group g = new School.Group();
			g.Groupid = String.valueOf(school.nextGroupid++);
			g.Groupname = name;
			g.Tid = t.Tid;
			g.GroupType = type;
			g.ids = ids(p.get("ids"));
			school.groups.add(g);
			r.put("Groupid", g.Groupid);
			return r;
		}
		School.Group g = school.group(t.Tid, p.get("groupId"));
		if (g == null) {
			return result("-1", "分组不存在");
		}
		r.put("Groupid", g.Groupid);
		if ("update".equals(action)) {
			g.Groupname = name;
			// Members of another kind (the Sids that a rename sends for the common classes) are not taken.
			if (g.GroupType.equals(type)) {
				g.ids = ids(p.get("ids"));
			}
			return r;
		}
		if ("delete".equals(action)) {
			school.groups.remove(g);
			return r;
		}
		return result("-100", "参数无效");
	}

	private static School.Sent sent(School.Teacher t, String ac, Map<String, String> p) {
		School.Sent m = new School.Sent();
		m.Mid = school.nextMid++;
		m.Kind = ac;
		m.Tid = t.Tid;
		m.Tname = t.Tname;
		m.Functionid = p.get("FunctionId");
		Map<String, String> f = school.function(m.Functionid);
		m.FunctionName = f == null ? "" : f.get("Ffunctionname");
		m.Content = p.get("Content");
		m.Sendtime = LocalDateTime.now().format(SENDTIME);
		school.messages.add(m);
		return m;
	}

	private static Map<String, Object> teacherMsg(School.Teacher t, String lastdate, Map<String, Object> r) {
		long since = Long.MIN_VALUE;
		if (!empty(lastdate)) {
			try {
				since = LocalDateTime.parse(lastdate, CURTIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
			} catch (RuntimeException e) {
				return result("-100", "参数无效");
			}
		}
		long now = school.tick();
		List<Map<String, Object>> messages = new ArrayList<>();
		for (School.Delivery d : school.deliveries) {
			if (d.Tid.equals(t.Tid) && d.time > since) {
				School.Sent m = d.message;
				messages.add(map("Mid", String.valueOf(m.Mid), "Tid", m.Tid, "Tname", m.Tname, "Sendtime", m.Sendtime,
						"Functionid", m.Functionid, "FunctionName", m.FunctionName, "MsgContent", m.Content));
			}
		}
		r.put("Curtime", LocalDateTime.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault()).format(CURTIME));
		r.put("Messages", messages);
		return r;
	}

	/** The multipart part uploaded_file, parsed by hand. */
	private static Map<String, Object> upfile(String type, byte[] body) {
		int b = type == null ? -1 : type.indexOf("boundary=");
		if (b < 0) {
			return result("-100", "参数无效");
		}
		String boundary = type.substring(b + 9).split(";")[0].replace("\"", "").trim();
		byte[] data = new byte[body.length + 2];
		data[0] = '\r';
		data[1] = '\n';
		System.arraycopy(body, 0, data, 2, body.length);
		byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int at = indexOf(data, delimiter, 0);
		while (at >= 0) {
			int head = at + delimiter.length;
			int start = indexOf(data, blank, head);
			int next = start < 0 ? -1 : indexOf(data, delimiter, start + 4);
			if (next < 0) {
				break;
			}
			String headers = new String(data, head, start - head, StandardCharsets.UTF_8);
			if (headers.contains("name=\"uploaded_file\"")) {
				Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
				School.Upload u = new School.Upload();
				u.filename = m.find() ? m.group(1) : "";
				Matcher e = Pattern.compile("\\.([A-Za-z0-9]{1,8})$").matcher(u.filename);
				u.name = UUID.randomUUID().toString().replace("-", "") + "." + (e.find() ? e.group(1).toLowerCase() : "bin");
				u.bytes = Arrays.copyOfRange(data, start + 4, next);
				school.files.put(u.name, u);
				Map<String, Object> r = result("0", "成功");
				r.put("Fileurl", FILES_URL + u.name);
				return r;
			}
			at = next;
		}
		return result("-100", "参数无效");
	}

	private static void face(HttpExchange ex, String uid) throws IOException {
		School.Teacher t;
		synchronized (SchoolServer.class) {
			t = school.teacher(uid);
		}
		InputStream in = t == null ? null : SchoolServer.class.getResourceAsStream("/" + t.Photo);
		if (in == null) {
			send(ex, 404, JSON, gson.toJson(result("-100", "参数无效")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		try (in) {
			byte[] bytes = in.readAllBytes();
			send(ex, 200, URLConnection.guessContentTypeFromName(t.Photo), bytes);
		}
	}

	private static void file(HttpExchange ex) throws IOException {
		String name = ex.getRequestURI().getPath().substring("/files/".length());
		School.Upload u;
		synchronized (SchoolServer.class) {
			u = school.files.get(name);
		}
		if (u == null) {
			send(ex, 404, JSON, gson.toJson(result("-100", "文件不存在")).getBytes(StandardCharsets.UTF_8));
			return;
		}
		String type = URLConnection.guessContentTypeFromName(name);
		send(ex, 200, type == null ? "application/octet-stream" : type, u.bytes);
	}

	private static void upgrade(HttpExchange ex) throws IOException {
		String xml;
		synchronized (SchoolServer.class) {
			School.AppVersion v = school.Version;
			xml = "<app><version>" + xmlText(v.version) + "</version><need>" + xmlText(v.need) + "</need><remark>"
					+ xmlText(v.remark) + "</remark><apkurl>" + xmlText(v.apkurl) + "</apkurl></app>";
		}
		send(ex, 200, "text/xml; charset=UTF-8", xml.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> params(String raw, boolean query) {
		Map<String, String> p = new HashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (!pair.isEmpty()) {
					int i = pair.indexOf('=');
					p.put(decode(i < 0 ? pair : pair.substring(0, i), query), i < 0 ? "" : decode(pair.substring(i + 1), query));
				}
			}
		}
		return p;
	}

	private static String decode(String s, boolean query) {
		return URLDecoder.decode(query ? s.replace("+", "%2B") : s, StandardCharsets.UTF_8);
	}

	private static List<String> ids(String s) {
		List<String> ids = new ArrayList<>();
		if (s != null) {
			for (String id : s.split(",")) {
				if (!id.trim().isEmpty()) {
					ids.add(id.trim());
				}
			}
		}
		return new ArrayList<>(new LinkedHashSet<>(ids));
	}

	private static boolean empty(String s) {
		return s == null || s.isEmpty();
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = from; i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static String xmlText(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static Map<String, Object> teacher(School.Teacher t) {
		return map("Tid", t.Tid, "Tname", t.Tname, "Telephone", t.Telephone, "Classteacher", t.Classteacher, "Sex", t.Sex,
				"PositionId", t.PositionId, "Positionname", t.Positionname, "IsActivate", t.IsActivate);
	}

	private static Map<String, Object> result(String code, String message) {
		return map("Result", code, "Message", message);
	}

	private static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
