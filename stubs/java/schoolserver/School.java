// Stands in for the school server that cannot be had here: the state of its replacement,
// seeded from the resource school.json and then changed by the requests that SchoolServer answers.
package schoolserver;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds everything the replacement server knows, with teachers tied to classes and functions by id
 * and groups, messages and deliveries tied to teachers by Tid; each lookup is a linear scan that
 * gives null on a miss, and the counters and the tick clock give each new group, message and event
 * its own id or millisecond.
 */
public class School {

	public String Sid;
	public String Schoolname;
	public AppVersion Version;
	public List<Grade> Grades = new ArrayList<>();
	public List<Teacher> Teachers = new ArrayList<>();
	public List<Map<String, String>> Functions = new ArrayList<>();
	public List<Map<String, String>> Messagetypes = new ArrayList<>();

	/** Every token issued, with the Tid it belongs to. */
	public Map<String, String> tokens = new LinkedHashMap<>();
	/** Groups of all teachers (GroupType 0 common classes, 1 students, 2 teachers). */
	public List<Group> groups = new ArrayList<>();
	/** Messages of sendmsg and sendteachermsg, in sending order. */
	public List<Sent> messages = new ArrayList<>();
	/** One entry per recipient teacher of a sendteachermsg. */
	public List<Delivery> deliveries = new ArrayList<>();
	/** Uploaded files by the name that ends their Fileurl. */
	public Map<String, Upload> files = new LinkedHashMap<>();
	/** The parameters of each setfeedback, without ac. */
	public List<Map<String, String>> feedback = new ArrayList<>();

	int nextGroupid = 1;
	int nextMid = 1;
	long clock;

	public static class AppVersion {
		public String version, need, remark, apkurl;
	}

	public static class Grade {
		public String Gid, Gname;
		public List<SchoolClass> Classes = new ArrayList<>();
	}

	public static class SchoolClass {
		public String Cid, Cname;
		public List<Student> Students = new ArrayList<>();
	}

	public static class Student {
		public String Sid, Sname, Mobile;
	}

	public static class Teacher {
		public String Tid, Mobile, Pwd, Tname, Sex, Telephone, PositionId, Positionname, Classteacher, IsActivate, Birthdate, Subjects, Photo;
		/** Cids of the classes the teacher teaches. */
		public List<String> Classes = new ArrayList<>();
		/** Functionids of the teacher's functions, in the order getfunctions lists them. */
		public List<String> Functions = new ArrayList<>();
	}

	public static class Group {
		public String Groupid, Groupname, Tid, GroupType;
		/** Cids (GroupType 0), Sids (1) or Tids (2). */
		public List<String> ids;
	}

	public static class Sent {
		public int Mid;
		/** The ac that sent it: sendmsg or sendteachermsg. */
		public String Kind, Tid, Tname, Functionid, FunctionName, Content, Sendtime;
		public List<String> Classids = new ArrayList<>();
		public List<String> Users = new ArrayList<>();
	}

	public static class Delivery {
		public Sent message;
		/** The recipient. */
		public String Tid;
		/** Server clock in millis when delivered; compared with the Lastdate watermark. */
		public long time;
		/** 0 delivered, 1 received (setteacherreceive). */
		public int Status;
	}

	public static class Upload {
		public String name, filename;
		public byte[] bytes;
	}

	static School load() {
		try (Reader in = new InputStreamReader(School.class.getResourceAsStream("/school.json"), StandardCharsets.UTF_8)) {
			return new Gson().fromJson(in, School.class);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public Teacher teacher(String tid) {
		for (Teacher t : Teachers) {
			if (t.Tid.equals(tid)) {
				return t;
			}
		}
		return null;
	}

	Teacher teacherByMobile(String mobile) {
		for (Teacher t : Teachers) {
			if (t.Mobile.equals(mobile)) {
				return t;
			}
		}
		return null;
	}

	Map<String, String> function(String functionid) {
		for (Map<String, String> f : Functions) {
			if (f.get("Functionid").equals(functionid)) {
				return f;
			}
		}
		return null;
	}

	Group group(String tid, String groupid) {
		for (Group g : groups) {
			if (g.Tid.equals(tid) && g.Groupid.equals(groupid)) {
				return g;
			}
		}
		return null;
	}

	/** A clock that never repeats: each event and each Curtime gets its own millisecond. */
	long tick() {
		clock = Math.max(System.currentTimeMillis(), clock + 1);
		return clock;
	}
}
