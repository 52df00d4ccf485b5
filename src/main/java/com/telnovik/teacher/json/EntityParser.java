/*
 * Turns server calls into entity objects. Most methods read the stored login url, teacher id and
 * token from preferences, fetch a JSON string through VisitNetwork and convert it with GsonParser.
 * Several also save the raw JSON through MainBiz under a fixed cache key, but only when the parsed
 * result equals ResultCode.RESULT_OK, so a failed reply never replaces the cache. A single
 * instance is shared, built from the Context passed on the first getInstance call. The version
 * check differs: it calls a fixed upgrade address through HttpUtil and parses XML with AppParser.
 */
package com.telnovik.teacher.json;

import android.content.Context;
import android.text.TextUtils;

import com.telnovik.teacher.bean.AppInfo;
import com.telnovik.teacher.bean.Authenticate;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.ClassInfos;
import com.telnovik.teacher.bean.FeelBackEntity;
import com.telnovik.teacher.bean.Functions;
import com.telnovik.teacher.bean.MessageTypes;
import com.telnovik.teacher.bean.SchoolTeachers;
import com.telnovik.teacher.bean.Students;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.dao.SqliteHelper;
import com.telnovik.teacher.group.bean.GroupResult;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.TeacherGroups;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.net.VisitNetwork;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.xml.AppParser;
import com.telnovik.teacher.xml.XMLParser;

import java.io.IOException;

import org.apache.http.ParseException;
import org.json.JSONException;

/**
 * 实体类解析
 * 
 */
public class EntityParser {
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile EntityParser instance;
    private static final String TAG = EntityParser.class.getSimpleName();
    /**
     * Static so the private constructor can read it; it is set once, from the first caller's
     * Context, and Contexts passed by later callers are ignored.
     */
    private static Context context;
    /**
     * Created once per instance from the static context and reused by every call.
     */
    private MainBiz mainBiz;
    private PreferencesHelper helper;
    private SqliteHelper sqlHelper;

    /**
     * Runs only inside getInstance, after context is assigned, because the helpers are built from
     * that Context.
     */
    private EntityParser() {
        helper = new PreferencesHelper(context);
        sqlHelper = new SqliteHelper(context);
        mainBiz = new MainBiz(context);
    }

    /**
     * Double-checked locking: the outer null test skips the lock once the instance exists, and the
     * inner test stops two racing threads from each constructing one.
     */
    public static EntityParser getInstance(Context mContext) {
        if (instance == null) {
            synchronized (EntityParser.class) {
                if (instance == null) {
                    context = mContext;
                    instance = new EntityParser();
                }
            }
        }
        return instance;
    }

    /***
     * 身份验证
     * 
     * @param mobile
     * @param password
     * @param userType
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public Authenticate getAuthenticateEntity(String mobile, String password,
            String userType) throws ParseException, IOException {
        // Unlike the calls below, this one reads nothing from preferences; the credentials come
        // from the caller.
        String jsonStr = VisitNetwork.getInstance().getAuthenticateJson(mobile,
                password, userType);
        // Parsing is delegated to the GsonParser singleton, as in every method here that fetches
        // JSON.
        return GsonParser.getInstance().getAuthenticateEntity(jsonStr);
    }

    /**
     * 获取用户信息
     * 
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public TeacherInfo getTeacherInfoEntity() throws ParseException,
            IOException {
        // All three values default to an empty string when nothing was stored.
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getTeacherInfoJson(url,
                uid, token);
        TeacherInfo teacherInfo = GsonParser.getInstance().getTeacherInfoEntity(
                jsonStr);
        // Only an OK reply is cached under get_teacherinfo, so a failed call leaves the cache
        // untouched.
        if (teacherInfo.getResult().equals(ResultCode.RESULT_OK)) {
            mainBiz.saveCache("get_teacherinfo", jsonStr);
        }
        return teacherInfo;
    }

    public ClassInfos getClassInfosEntity(String type, String gid)
            throws ParseException, IOException {
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        // Any type other than "1" (compared case-insensitively) forces gid to "0"; for example
        // type "2" with gid "7" sends gid "0", while type "1" sends "7" unchanged.
        if (!type.equalsIgnoreCase("1")) {
            gid = "0";
        }
        String url = helper.getString("login_url", "");
        String jsonStr = VisitNetwork.getInstance().getClassInfoJson(url, uid,
                token, type, gid);
        ClassInfos classInfos = GsonParser.getInstance().getClassInfoEntity(
                jsonStr);
        // The same success-only caching applies, keyed get_classInfo.
        if (classInfos.getResult().equals(ResultCode.RESULT_OK)) {
            mainBiz.saveCache("get_classInfo", jsonStr);
        }
        return classInfos;
    }

    /***
     * 获取本班联系人列表
     * 
     * @param cid
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public Students getUsersEntity(String cid) throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getUsersJson(url, uid,
                token, cid);
        // Returned without caching, unlike the list calls around it.
        return GsonParser.getInstance().getUsersEntity(jsonStr);
    }

    public SchoolTeachers getSchoolTeachersEntity() throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getSchoolTeachersJson(url,
                uid, token);
        SchoolTeachers teachers = GsonParser.getInstance()
                .getSchoolTeachersEntity(jsonStr);
        // A successful teacher list is cached under getSchoolTeacher.
        if (teachers.getResult().equals(ResultCode.RESULT_OK)) {
            mainBiz.saveCache("getSchoolTeacher", jsonStr);
        }
        return teachers;
    }

    /**
     * 获取学生或老师分组信息
     * 
     * @param gType
     *            "0" 为学生分组，其他为老师分组
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public Object getCustomGroupEntity(String gType) throws ParseException,
            IOException, JSONException {
        // These are the same three login values the other networked calls read.
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");

        String jsonStr = VisitNetwork.getInstance().getCustomGroupJson(url,
                uid, token, gType);
        LogUtil.info(TAG, "jsonStr= " + jsonStr);
        // Stays null when the reply is null or empty, so callers must check for null before
        // casting.
        Object result = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            // gType "0" is parsed as StudentGroups and cached under getCustomGroupMng; any other
            // value is parsed as TeacherGroups and cached under getCustomGroupMngTeacher, so
            // callers cast the Object result according to the gType they passed.
            if (gType.equals("0")) {
                StudentGroups sentity = GsonParser.getInstance()
                        .getStudentGroup(jsonStr);
                if (sentity.Result.equals(ResultCode.RESULT_OK)) {
                    mainBiz.saveCache("getCustomGroupMng", jsonStr);
                }
                result = sentity;
            } else {
                TeacherGroups tentity = GsonParser.getInstance()
                        .getTeacherGroup(jsonStr);
                if (tentity.Result.equals(ResultCode.RESULT_OK)) {
                    mainBiz.saveCache("getCustomGroupMngTeacher", jsonStr);
                }
                result = tentity;
            }

        }
        return result;
    }

    /**
     * 获取用户消息详情
     * 
     * @param mid
     *            消息ID
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getTeacherReceiveEntity(String mid) throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getTeacherReceiveJson(url,
                uid, token, mid);
        // Parsed into a BaseEntity and not cached.
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 获取老师消息列表
     * 
     * @param lastDate
     * @param url
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getTeacherMessageEntity(String lastDate, String url)
            throws ParseException, IOException {
        // Here the url comes from the caller, not from preferences, and lastDate is passed
        // straight on to VisitNetwork.
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getTeacherMessageJson(uid,
                token, lastDate, url);
        return GsonParser.getInstance().getTeacherMessageEntity(jsonStr);
    }

    /***
     * 发送单独消息
     * 
     * @param mobiles
     * @param content
     *            发送的内容
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getSendMsgEntity(String mobiles, String content)
            throws ParseException, IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        // This two-argument overload sends to mobiles directly; the four-argument overload below
        // takes a class id and a user list.
        String jsonStr = VisitNetwork.getInstance().getSendMsgJson(url, uid,
                token, mobiles, content);
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 编辑自定义分组
     */
    public GroupResult EditCustomGroupMngEntity(String groupType, String groupName,
            String groupId, String action, String id) throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String taid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        // The parsed reply is returned as a GroupResult, a BaseEntity with an added Groupid.
        String jsonStr = VisitNetwork.getInstance().getCustomGroupMngJson(url,
                taid, token, groupType, groupName, groupId, action, id);
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 给老师和家长发送消息
     * 
     * @param Classid
     *            班级id
     * @param Users
     * @param FunctionId
     * @param Content
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getSendMsgEntity(String Classid, String Users,
            String FunctionId, String Content) throws ParseException,
            IOException {
        // Unlike getSendTeacherMsgEntity, this overload also passes a Classid.
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getSendMsgJson(url, token,
                uid, Classid, Users, FunctionId, Content);
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 发送给老师消息
     * 
     * @param Users
     * @param FunctionId
     * @param Content
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getSendTeacherMsgEntity(String Users, String FunctionId,
            String Content) throws ParseException, IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getSendTeahcerMsgJson(url,
                token, uid, Users, FunctionId, Content);
        // Returned as a plain BaseEntity, with no caching.
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 提交意见反馈
     * 
     * @param content
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public BaseEntity getSetFeelBackEntity(String content)
            throws ParseException, IOException {
        // Needs no stored login data; FeelBackEntity is built from the shared Context and carries
        // the content.
        FeelBackEntity feelEntity = new FeelBackEntity(context);
        feelEntity.setContent(content);
        String jsonStr = VisitNetwork.getInstance().getSetFeedBackJson(
                feelEntity);
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    public BaseEntity getUpdateTeacherEntity() throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String uid = helper.getString("login_tid", "");
        String token = helper.getString("login_token", "");
        String jsonStr = VisitNetwork.getInstance().getUpdateTeacherJson(url,
                uid, token, "1");
        return GsonParser.getInstance().getBaseEntity(jsonStr);
    }

    /***
     * 获取服务器时间
     * 
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public String getServerTimeEntity() throws ParseException, IOException {
        String url = helper.getString("login_url", "");
        String jsonStr = VisitNetwork.getInstance().getServerTimeJson(url);
        // Only the stored url is needed; the parsed time comes back as a String.
        return GsonParser.getInstance().getServerTime(jsonStr);
    }

    /***
     * 获取接收消息类型
     * 
     * @return
     * @throws ParseException
     * @throws IOException
     */
    public MessageTypes getMessageTypesEntity() throws ParseException,
            IOException {
        String url = helper.getString("login_url", "");
        String token = helper.getString("login_token", "");
        // Sends the url and token but no teacher id.
        String jsonStr = VisitNetwork.getInstance().getMessageTypesJson(url,
                token);
        MessageTypes types = GsonParser.getInstance().getMessageTypesEntity(
                jsonStr);
        // Cached under getMessageTypes only on success.
        if (types.getResult().equals(ResultCode.RESULT_OK)) {
            mainBiz.saveCache("getMessageTypes", jsonStr);
        }
        return types;
    }

    /***
     * 获取模块信息
     */
    public Functions getFunctionsEntity() throws ParseException, IOException {
        // The argument order to getFunctionsJson is url, token, then tid.
        String lToken = helper.getString("login_token", "");
        String lUrl = helper.getString("login_url", "");
        String lTid = helper.getString("login_tid", "");
        String json = VisitNetwork.getInstance().getFunctionsJson(lUrl, lToken,
                lTid);
        Functions functions = GsonParser.getInstance().getFunctionsEntity(json);
        if (functions.getResult().equals(ResultCode.RESULT_OK)) {
            // Cached under get_functions when the result is OK.
            mainBiz.saveCache("get_functions", json);
        }
        return functions;
    }

    public AppInfo updateVersion(String key, String version, String resolution)
            throws ParseException, IOException {
        // Joins the query by concatenation; for example key "k", version "3" and resolution
        // "480x800" give app=k&version=3&resolution=480x800.
        StringBuilder sb = new StringBuilder();

        sb.append("http://www.app.example/upgrade/Youjiaoupgrade.ashx?")
                .append("app=")
                .append(key)
                .append("&version=")
                .append(version)
                .append("&resolution=").append(resolution);
        String urlPath = sb.toString();
        LogUtil.info(TAG, "urlPath= " + urlPath);
        // A null reply skips XML parsing, and the AppInfo is then taken from an AppParser that
        // parsed nothing.
        String result = HttpUtil.getResponseForGet(urlPath);
        AppParser parser = new AppParser();
        if (result != null) {
            XMLParser xmlParser = XMLParser.getInstance();
            xmlParser.Parser(parser, result);
        }
        AppInfo appInfo = parser.getAppInfo();
        return appInfo;
    }

}
