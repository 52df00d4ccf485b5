/*
 * Runs the teacher's home screen: it shows the profile header, the drawer and the four-icon bottom
 * grid of functions, and the newest received and sent messages. Teacher info, the function list
 * and the message types each come from a cached JSON entry or a network request. The choice
 * depends on the cache age and connectivity, and every network reply arrives in handleData, which
 * falls back to the same cache entry when the reply is missing or not OK. A broadcast receiver and
 * a Handler refresh the newest received message. A version check runs once per calendar day and
 * can force an upgrade dialog.
 */
package com.telnovik.teacher.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.App;
import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.DrawerItemAdapter;
import com.telnovik.teacher.adapter.MainOperationAdapter;
import com.telnovik.teacher.adapter.ShadowAdapter;
import com.telnovik.teacher.bean.AppInfo;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.Functions;
import com.telnovik.teacher.bean.MessageType;
import com.telnovik.teacher.bean.MessageTypes;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.bean.TeacherInfo;
import com.telnovik.teacher.bean.TeacherMsg;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.dao.PreferencesHelper;
import com.telnovik.teacher.group.SelectTeacherActivity;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.net.NetUtility;
import com.telnovik.teacher.net.OnProgressListener;
import com.telnovik.teacher.send.SmsInfoActivity;
import com.telnovik.teacher.service.MsgService;
import com.telnovik.teacher.utils.ActivityManagerCommon;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.DateUtil;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.ToastUtil;
import com.telnovik.teacher.view.MyTextView;
import com.telnovik.teacher.widget.ShakeLayout;
import com.telnovik.teacher.widget.YTSlidingDrawer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class FamilyActivity extends BaseActivity implements AsyncDataLoader.ICallBackData, ShadowAdapter.OnDrawerItemSelectedListener, YTSlidingDrawer.OnDrawerOpenListener, YTSlidingDrawer.OnDrawerCloseListener, ShakeLayout.OnShakeListener {

	/**
	 * Request-type tags passed to the loaders and switched on in handleData; the values 0 to 5
	 * only need to be distinct.
	 */
	private static final int GET_FUNCTIONS = 0;
	private static final int GET_TEACHERINFO = GET_FUNCTIONS + 1;
	private static final int GET_MESSAGETYPE = GET_FUNCTIONS + 2;
	private static final int GET_STUDENTGROUP = GET_FUNCTIONS + 3;
	private static final int GET_TEACHERGROUP = GET_FUNCTIONS + 4;
	private static final int UPDATE = GET_FUNCTIONS + 5;

	private NotificationManager nm;
	private MainBiz biz;
	private BoxBiz mesDao;
	private App app = null;
	private MyBroadcastReciver myBroadcastReciver;
	private View mParentView;
	private Animation mFadeOut;
	private Animation mFadeIn;
	private YTSlidingDrawer mDrawer;
	/**
	 * Stays null until getFunctionSuccess builds the drawer; getUnReadNumber returns early while
	 * it is null.
	 */
	public static DrawerItemAdapter adapter;
	private TeacherInfo teacherInfo;
	private List<Function> functions;
	private List<MessageType> messageTypes;
	/**
	 * Read from the raw appinfo resource, and only on the first launch of a day; handleData
	 * compares it with the server version.
	 */
	private float currentVersion;
	private PreferencesHelper mHelper;
	/**
	 * Written by getLastestMessage, getMessageSuccess and the broadcast receiver, and read by
	 * clickNewReceiveMsg.
	 */
	private com.telnovik.teacher.bean.Message receiveMsg;
	private com.telnovik.teacher.bean.Message sendMsg;
	private String now_time;
	/**
	 * Created once in initData and appended to by initFourIcon; onItemSelected indexes it by the
	 * bottom-grid position.
	 */
	private List<Function> fourFunctions;
	/**
	 * Holds the SMessage function chosen before SelectTeacherActivity opens, so onActivityResult
	 * can forward it to PublishWorkActivity.
	 */
	private Function teacherFunction;
	private LinearLayout processLayout;
	private ImageView usr_img;
	private Bitmap photoBitmap;
	private GroupBiz groupBiz;
	private ShakeLayout teacherInfoShake;
	private ShakeLayout receviceShake;
	private ShakeLayout sendedShake;
	private TextView msg_sended_noData;
	private LinearLayout msg_sended_hasData;
	private TextView msg_new_noData;
	private LinearLayout msg_new_hasData;

	/**
	 * Matched in onActivityResult to recognise the reply from SelectTeacherActivity.
	 */
	public static final int REQUESTCODE_TOSELECT = 33;

	// 收到新消息广播后刷新最新接收消息视图
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 700 is the code the broadcast receiver posts after it stores receiveMsg, so the view
			// is redrawn through this Handler rather than from inside onReceive.
			if (msg.what == 700) {
				initNewMsgView(receiveMsg);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.main);

		// initLayout must run first, because the cache paths and getLastestMessage in initData
		// write straight into the views it looks up.
		initLayout();
		initData();

		// now_time holds the date of the last answered update check, so the check below runs at
		// most once a day; declining a forced upgrade clears it.
		now_time = mHelper.getString("now_time", "");
		if (!now_time.equals(DateUtil.getYearMonthDay())) { // 判断是否是同一天
			// Sent as the third parameter of the update request.
			String resolution = "480_800"; // 设置默认宽高
			Properties p = new Properties();
			try {
				InputStream in = getResources().openRawResource(R.raw.appinfo);
				p.load(in);
				in.close();
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// The raw resource needs an appVersion entry that parses as a float, for example 2.1;
			// the string concatenation below then sends "2.1".
			currentVersion = Float.parseFloat(p.getProperty("appVersion"));
			LogUtil.info("json", "当前版本:" + currentVersion);
			if (HttpUtil.isMobileConnected(this)) {
				doAsyncUpdateVersion("yjxx_teacher", currentVersion + "", resolution);
			}
		}
	}

	/**
	 * 初始化界面布局
	 */
	private void initLayout() {

		processLayout = (LinearLayout) findViewById(R.id.sms_info_process_ly);
		mParentView = findViewById(R.id.container);
		teacherInfoShake = (ShakeLayout) findViewById(R.id.main_paper_jobs_item);
		receviceShake = (ShakeLayout) findViewById(R.id.main_paper_new_msg_item);
		sendedShake = (ShakeLayout) findViewById(R.id.main_paper_sended_msg_item);
		msg_sended_noData = (TextView) findViewById(R.id.msg_sended_noData);
		msg_sended_hasData = (LinearLayout) findViewById(R.id.msg_sended_hasData);
		msg_new_noData = (TextView) findViewById(R.id.msg_new_noData);
		msg_new_hasData = (LinearLayout) findViewById(R.id.msg_new_hasData);

		usr_img = (ImageView) findViewById(R.id.usr_img);
		// These two fields are declared near the end of the class and are used by initNewMsgView;
		// initSendedMsgView looks up its own views each time.
		dateView = (TextView) findViewById(R.id.msg_new_date);
		msgView = (TextView) findViewById(R.id.msg_new_short);

		YTSlidingDrawer drawer = (YTSlidingDrawer) findViewById(R.id.drawer);
		mDrawer = drawer;
		// The open and close callbacks dim and restore the main container.
		drawer.setOnDrawerCloseListener(this);
		drawer.setOnDrawerOpenListener(this);

		// All three cards share onShake, which dispatches on the view id.
		teacherInfoShake.setOnShakeListener(this);
		receviceShake.setOnShakeListener(this);
		sendedShake.setOnShakeListener(this);
	}

	private void initNameView(String name, String job, String school) {
		TextView usrName = (TextView) findViewById(R.id.usr_name_jobs);
		setNameAndJobs(usrName, name, job);
		TextView schoolName = (TextView) findViewById(R.id.school_name);
		schoolName.setText(school);
	}

	/**
	 * 设置收到的消息视图数据
	 * 
	 * @param msg
	 */
	private void initNewMsgView(com.telnovik.teacher.bean.Message msg) {
		// With no message, the "no data" placeholder replaces the message block.
		if (msg != null) {
			msg_new_hasData.setVisibility(View.VISIBLE);
			msg_new_noData.setVisibility(View.GONE);
			dateView.setText(DateUtil.getStrByPattern(msg.getSendtime(), "yyyy年MM月dd日     HH:mm"));
			// A message without content shows "无内容" instead of failing.
			msgView.setText(msg.getContent() == null ? "无内容" : msg.getContent().getMsgcontent());
			// The card background reflects which attachments the message has.
			setShakeLayoutBack(msg, receviceShake);
		} else {
			msg_new_hasData.setVisibility(View.GONE);
			msg_new_noData.setVisibility(View.VISIBLE);
		}
	}

	private void initSendedMsgView(com.telnovik.teacher.bean.Message msg) {
		TextView dateView = (TextView) findViewById(R.id.msg_sended_date);
		MyTextView msgView = (MyTextView) findViewById(R.id.msg_sended_short);
		if (msg != null) {
			msg_sended_hasData.setVisibility(View.VISIBLE);
			msg_sended_noData.setVisibility(View.GONE);
			dateView.setText(DateUtil.getStrByPattern(msg.getSendtime(), "yyyy年MM月dd日     HH:mm"));
			msgView.setText(msg.getContent().getMsgcontent());
			setShakeLayoutBack(msg, sendedShake);
		} else {
			msg_sended_hasData.setVisibility(View.GONE);
			msg_sended_noData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 初始化bottom grid
	 */
	private void initOpertation(List<Function> data) {
		GridView gridview = (GridView) findViewById(R.id.operations);
		// The adapter reports taps back through onItemSelected, with the grid as parent.
		MainOperationAdapter madapter = new MainOperationAdapter(this, data);
		madapter.setOnItemSelectedListener(this);
		gridview.setAdapter(madapter);
	}

	/**
	 * 初始化drawer
	 */
	private void initDrawer(List<Function> data) {
		GridView gridview = (GridView) findViewById(R.id.content);
		// Assigns the static adapter, which enables the unread counter in getUnReadNumber.
		adapter = new DrawerItemAdapter(this, data);
		adapter.setOnItemSelectedListener(this);
		gridview.setAdapter(adapter);
	}

	private void setNameAndJobs(TextView name, String usrName, String jobs) {
		StringBuilder buffer = new StringBuilder(43);
		// Builds HTML with the name as a coloured h1 and the job as a black h3; a null name or job
		// becomes an empty string.
		buffer.append("<h1>").append("<font color=\"#C96406\">").append(usrName == null ? "" : usrName).append("</font>").append("</h1>").append("<h3>")
				.append("<font color=\"#000000\">").append(jobs == null ? "" : jobs).append("</font>").append("</h3>");
		name.setText(Html.fromHtml(buffer.toString()));
	}

	@Override
	public void onItemSelected(int position, ViewGroup parent) {
		Function function;
		// The parent id tells which grid was tapped, because each position indexes the list that
		// grid's adapter was built from: fourFunctions for the bottom grid, functions for the
		// drawer.
		switch (parent.getId()) {
		case R.id.operations:
			function = fourFunctions.get(position);
			GridViewClickEvent(function);
			break;
		case R.id.content:
			function = functions.get(position);
			GridViewClickEvent(function);
			break;
		}

	}

	@Override
	public void onDrawerClosed() {
		// Both animations are created on first use and reused; closing fades the container from
		// 0.3 back to full alpha.
		if (mFadeOut == null) {
			mFadeOut = createFadeAnim(0.3f, 1.0f);
		}
		mParentView.startAnimation(mFadeOut);
	}

	@Override
	public void onDrawerOpened() {
		if (mFadeIn == null) {
			mFadeIn = createFadeAnim(1.0f, 0.3f);
		}
		mParentView.startAnimation(mFadeIn);
	}

	private Animation createFadeAnim(float fromAlpha, float toAlpha) {
		AlphaAnimation anim = new AlphaAnimation(fromAlpha, toAlpha);
		anim.setDuration(500);
		// fillAfter keeps the final alpha, so the container stays dimmed while the drawer is open.
		anim.setFillAfter(true);
		return anim;
	}

	@Override
	public void onShake(View v) {
		switch (v.getId()) {
		case R.id.main_paper_jobs_item:
			toTeacherInfoDetail();
			break;
		case R.id.main_paper_new_msg_item:
			clickNewReceiveMsg();
			break;
		case R.id.main_paper_sended_msg_item:
			clickSendMsgEvent();
			break;
		}
	}

	/**
	 * 点击最新接收消息事件处理
	 */
	private void clickNewReceiveMsg() {
		// Does nothing until a received message exists.
		if (receiveMsg != null) {

			try {
				// Stores the full received list on the App before opening the detail screen; a
				// database failure is only logged.
				app.setInfos(mesDao.getAllReceiveData());
			} catch (SQLException e1) {
				e1.printStackTrace();
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("SMS", receiveMsg);
			// flag 1 marks a received message and flag 0 a sent one, the same convention used for
			// LetterBox and AlrerdySend below.
			bundle.putInt("flag", 1);
			bundle.putInt("what", 2);

			Intent intent = new Intent(this, SmsInfoActivity.class);
			intent.putExtras(bundle);

			// 如果点了消息，则移除通知
			nm.cancel(Integer.parseInt(receiveMsg.getMid()));

			// 如果没读点读一下
			if (receiveMsg.getStatus() == 0) {
				try {
					mesDao.updateStatus(receiveMsg, 1);
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			startActivity(intent);
		}
	}

	/**
	 * 点击最新发送消息事件处理
	 */
	private void clickSendMsgEvent() {
		if (sendMsg != null) {
			try {
				app.setInfos(mesDao.getAllSendData());
			} catch (SQLException e) {
				e.printStackTrace();
			}

			Bundle bundle = new Bundle();
			bundle.putSerializable("SMS", sendMsg);
			bundle.putInt("what", 2);
			bundle.putInt("flag", 0);
			Intent intent = new Intent(this, SmsInfoActivity.class);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 主界面点击事件处理
	 * 
	 * @param function
	 */
	private void GridViewClickEvent(Function function) {
		// Dispatches on the service key, which must not be null.
		String serviceName = function.getServiceKey();
		if (serviceName.equals("StudentInfo")) {// 个人信息
			toTeacherInfoDetail();
		} else if (serviceName.equals("SMessage")) {// 发布消息
			// For SMessage, teacher selection opens first with an empty selection and position -2;
			// the choice comes back in onActivityResult.
			teacherFunction = function;
			List<Teacher> selectedList = new ArrayList<Teacher>();
			Bundle bundle = new Bundle();
			bundle.putSerializable("function", function);
			bundle.putSerializable("selectedList", (Serializable) selectedList);
			bundle.putInt("position", -2);
			Intent intent = new Intent(this, SelectTeacherActivity.class);
			// Navigation needs the message types; if they are not loaded yet, a reload starts and
			// the user is asked to retry.
			if (messageTypes != null) {
				MessageType messageType = biz.getMessageTypeByFunctionId(messageTypes, function.getFunctionid());
				if (messageType != null) {
					bundle.putSerializable("messageType", messageType);
				}
				intent.putExtras(bundle);
				startActivityForResult(intent, REQUESTCODE_TOSELECT);
			} else {
				getMessageTypes();
				ToastUtil.showMessage(this, "正在初始中,请稍后操作..");
			}
		} else {
			Bundle bundle = new Bundle();
			bundle.putSerializable("function", function);
			// Every other key is mapped to its activity class by MainBiz.
			Intent intent = new Intent(this, biz.getClassByServiceKey(function.getServiceKey()));
			intent.putExtra("where", 0);
			// The AlrerdySend and LetterBox screens get the same flag values as the sent and
			// received detail views.
			if (function.getServiceKey().equals("AlrerdySend")) {
				bundle.putInt("flag", 0);
			} else if (function.getServiceKey().equals("LetterBox")) {
				bundle.putInt("flag", 1);
			}
			// Keys needing a message type return without navigating while the types are still
			// loading.
			if (serviceName.equalsIgnoreCase("SMessage") || serviceName.equalsIgnoreCase("TMessage")) {
				if (messageTypes == null) {
					getMessageTypes();
					ToastUtil.showMessage(this, "正在初始化中,请稍后操作..");
					return;
				}
				MessageType messageType = biz.getMessageTypeByFunctionId(messageTypes, function.getFunctionid());
				if (messageType != null) {
					bundle.putSerializable("messageType", messageType);
				}
			}
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Order matters here: mHelper must exist before login_url is read, and biz before the
		// loaders. Teacher info is requested before the functions, so on the cache path
		// teacherInfo is already set when initFourIcon chooses icons by position.
		app = ((App) getApplicationContext());
		groupBiz = new GroupBiz(this);
		ActivityManagerCommon.getScreenManager().pushActivity(this);
		nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mHelper = new PreferencesHelper(this);
		mesDao = new BoxBiz(this);
		fourFunctions = new ArrayList<Function>();
		Constant.Login.VISIT_URL = mHelper.getString("login_url", "");
		// The receiver registered here is unregistered in onDestroy.
		registerBoradcastReceiver(); // 注册广播

		biz = new MainBiz(this);
		downloadPhoto();
		getTeacherInfo(); // 获取个人信息数据

		getFunctions(); // 获取主界面数据
		getMessageTypes(); // 获取消息类型

		getGroupData(); // 获取群组信息

		getLastestMessage();// 获取最新消息

		startService(new Intent(this, MsgService.class));
	}

	/**
	 * 查询当前的没读消息条数
	 * 
	 * @param context
	 * @param isService
	 */
	private void getUnReadNumber(Context context, boolean isService) {
		// The drawer, and with it the adapter, exists only once the functions have loaded.
		if (adapter == null) {
			return;
		}
		// Created from the given context if missing.
		if (mesDao == null) {
			mesDao = new BoxBiz(context);
		}
		try {
			// The count is the size of the unread list; for 3 unread messages the drawer shows
			// "3".
			int number = mesDao.getAllNoReadMessage().size();
			if (isService) {
				adapter.setNumberText(number + "");
			} else {
				adapter.setNumberText(String.valueOf(number));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only refreshes the field; onRestart also redraws the sent card.
		sendMsg = mesDao.getLastestSend();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Retries the message-type load if it failed before, for example while offline.
		if (messageTypes == null) {
			getMessageTypes();
		}
		getUnReadNumber(this, false);
		sendMsg = mesDao.getLastestSend();
		initSendedMsgView(sendMsg);
	}

	/**
	 * 从消息表里获取邮箱的最新一条消息
	 */
	private void getLastestMessage() {
		receiveMsg = mesDao.getLastestReceive();
		initNewMsgView(receiveMsg);
		sendMsg = mesDao.getLastestSend();
		initSendedMsgView(sendMsg);
	}

	/**
	 * 获取消息类型
	 */
	private void getMessageTypes() {
		// Cache policy: if the getMessageTypes entry is stale per IsTimeOut and the device is
		// connected, it is reloaded and the reply arrives as GET_MESSAGETYPE. A stale entry while
		// offline, or a fresh one, is parsed directly. With no entry and no network, only a toast
		// is shown and messageTypes stays null.
		CacheData cacheDataTypes = biz.getCacheData("getMessageTypes");
		if (cacheDataTypes != null) {
			float reuqestTime = 0.5f;
			if (biz.IsTimeOut(cacheDataTypes.getDate(), reuqestTime)) {
				if (HttpUtil.isMobileConnected(this)) {
					biz.dosynGetMessageType(false, GET_MESSAGETYPE, this);
				} else {
					getMessageTypesFromCache(cacheDataTypes);
				}
			} else {
				getMessageTypesFromCache(cacheDataTypes);
			}
		} else {
			if (HttpUtil.isMobileConnected(this)) {
				biz.dosynGetMessageType(false, GET_MESSAGETYPE, this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}
	}

	private void getMessageTypesFromCache(CacheData cacheData) {
		MessageTypes messageTypes = null;
		if (cacheData != null) {
			messageTypes = GsonParser.getInstance().getMessageTypesEntity(cacheData.getJsonStr());
		}
		// A missing or unparseable entry leaves the previous list in place.
		if (messageTypes != null) {
			this.messageTypes = messageTypes.getMessagetype();
		}
	}

	/**
	 * 获取主界面数据
	 */
	private void getFunctions() {
		// Uses the same policy as getMessageTypes, with the get_functions key; on success the
		// drawer and the bottom grid are built.
		float requestTime = 0.5f;
		CacheData cacheDataSchoolOA = biz.getCacheData("get_functions");
		if (cacheDataSchoolOA != null) {
			if (biz.IsTimeOut(cacheDataSchoolOA.getDate(), requestTime)) {
				if (HttpUtil.isMobileConnected(this)) {
					biz.doSyncGetFunctions(true, GET_FUNCTIONS, this);
				} else {
					getFunctionsFromCache(cacheDataSchoolOA);
				}
			} else {
				getFunctionsFromCache(cacheDataSchoolOA);
			}
		} else {
			if (HttpUtil.isMobileConnected(this)) {
				biz.doSyncGetFunctions(true, GET_FUNCTIONS, this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}
	}

	private void getFunctionsFromCache(CacheData cacheData) {
		Functions func;
		// With no cache entry, neither the drawer nor the bottom grid is built.
		if (cacheData == null) {
			return;
		}
		func = GsonParser.getInstance().getFunctionsEntity(cacheData.getJsonStr());
		functions = func.getFunctions();
		getFunctionSuccess();
	}

	/**
	 * 获取老师个人信息
	 */
	private void getTeacherInfo() {
		CacheData cacheDataTeacherInfo = biz.getCacheData("get_teacherinfo");
		// Teacher info uses a 1.0 threshold for IsTimeOut, where the other loaders use 0.5.
		float reuqestTime = 1.0f;
		if (cacheDataTeacherInfo != null) {
			if (biz.IsTimeOut(cacheDataTeacherInfo.getDate(), reuqestTime)) {
				if (HttpUtil.isMobileConnected(this)) {
					biz.dosynGetPersonInfo(false, GET_TEACHERINFO, this);
				} else {
					getTeacherInfoFromCache(cacheDataTeacherInfo);
				}
			} else {
				getTeacherInfoFromCache(cacheDataTeacherInfo);
			}
		} else {
			if (HttpUtil.isMobileConnected(this)) {
				biz.dosynGetPersonInfo(false, GET_TEACHERINFO, this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		}
	}

	private void getTeacherInfoFromCache(CacheData cacheData) {
		// A null cache entry leaves teacherInfo null, and getInfoSuccess then shows the busy
		// toast.
		teacherInfo = cacheData == null ? null : GsonParser.getInstance().getTeacherInfoEntity(cacheData.getJsonStr());
		getInfoSuccess(teacherInfo);
	}

	private void getFunctionSuccess() {
		// MainBiz gets the list first, then the drawer and the bottom icons are built from it.
		biz.initData(functions);
		initDrawer(functions);
		initFourIcon();
	}

	private void initFourIcon() {
		// Picks icons by display name: a 校长 gets 校务监督, 校内通知, 发布通知 and 群组管理, everyone else gets
		// 布置作业, 发布通知, 在校表现 and 群组管理. fourFunctions is not cleared here, so each call appends to
		// it.
		if (functions != null && functions.size() > 0) {
			if (teacherInfo != null && teacherInfo.getPosition().equals("校长")) {
				for (Function f : functions) {
					String tName = f.getTfunctionname();
					if (tName.equals("校务监督") || tName.equals("校内通知") || tName.equals("发布通知") || tName.equals("群组管理")) {
						fourFunctions.add(f);
					}
				}
				initOpertation(fourFunctions);
			} else {
				for (Function f : functions) {
					String tName = f.getTfunctionname();
					if (tName.equals("布置作业") || tName.equals("发布通知") || tName.equals("在校表现") || tName.equals("群组管理")) {
						fourFunctions.add(f);
					}
				}
				initOpertation(fourFunctions);
			}
		}
	}

	private void getInfoSuccess(TeacherInfo teacherInfo) {
		if (teacherInfo != null) {
			initNameView(teacherInfo.getTname(), teacherInfo.getPosition(), teacherInfo.getSchoolname());
		} else {
			ToastUtil.showMessage(this, "服务器繁忙，请稍后重试.", 2000);
		}
	}

	private void downloadPhoto() {
		// An existing photo file is decoded at once. Otherwise, if connected, the parent folders
		// are created and the file is downloaded, with the spinner shown until a successful result
		// swaps in the image.
		String path = biz.getPhotoPath();
		if (!new File(path).exists()) {
			if (HttpUtil.isMobileConnected(this)) {
				String url = biz.getPhotoUrl();
				if (!new File(path).getParentFile().exists()) {
					new File(path).getParentFile().mkdirs();
				}
				NetUtility.download(url, path, new OnProgressListener() {

					@Override
					public void onProgressUpdate(long progress, long max) {

					}

					@Override
					public void onPreExecute() {
						processLayout.setVisibility(View.VISIBLE);
						usr_img.setVisibility(View.GONE);
					}

					@Override
					public void onPostExecute(boolean result) {
						// On a failed download the spinner stays visible and the image stays
						// hidden.
						if (result) {
							photoBitmap = BitmapUtil.readBitMap(path);
							usr_img.setImageBitmap(photoBitmap);
							processLayout.setVisibility(View.GONE);
							usr_img.setVisibility(View.VISIBLE);
						}

					}
				});
			}
		} else {
			photoBitmap = BitmapUtil.readBitMap(path);
			usr_img.setImageBitmap(photoBitmap);
		}
	}

	@Override
	protected void onDestroy() {
		LogUtil.info("json", "onDestroy----------------------");
		// The receiver is unregistered before super.onDestroy; the photo bitmap is recycled after
		// it.
		unregisterReceiver(myBroadcastReciver);
		super.onDestroy();
		BitmapUtil.recyleBitmap(photoBitmap);
	}

	@Override
	public void handleData(Message msg, Object object, int requestType) {
		// For each data request, a reply whose result equals RESULT_OK is used; a null reply or an
		// error result falls back to the cached JSON under the same key.
		CacheData cacheData = null;
		switch (requestType) {
		case GET_FUNCTIONS:
			if (object != null) {
				Functions func = (Functions) object;
				if (ResultCode.RESULT_OK.equals(func.getResult())) {
					functions = func.getFunctions();
					getFunctionSuccess();
				} else {
					cacheData = biz.getCacheData("get_functions");
					getFunctionsFromCache(cacheData);
				}
			} else {
				cacheData = biz.getCacheData("get_functions");
				getFunctionsFromCache(cacheData);
			}
			break;
		case GET_TEACHERINFO:
			if (object != null) {
				teacherInfo = (TeacherInfo) object;
				if (ResultCode.RESULT_OK.equals(teacherInfo.getResult())) {
					getInfoSuccess(teacherInfo);
				} else {
					cacheData = biz.getCacheData("get_teacherinfo");
					getTeacherInfoFromCache(cacheData);
				}
			} else {
				cacheData = biz.getCacheData("get_teacherinfo");
				getTeacherInfoFromCache(cacheData);
			}
			break;
		case GET_MESSAGETYPE:
			if (object != null) {
				MessageTypes realMessageTypes;
				realMessageTypes = (MessageTypes) object;
				if (ResultCode.RESULT_OK.equals(realMessageTypes.getResult())) {
					// A network success only replaces the list; nothing is redrawn, since the
					// types are read at tap time.
					messageTypes = realMessageTypes.getMessagetype();
				} else {
					cacheData = biz.getCacheData("getMessageTypes");
					getMessageTypesFromCache(cacheData);
				}
			} else {
				cacheData = biz.getCacheData("getMessageTypes");
				getMessageTypesFromCache(cacheData);
			}
			break;
		case UPDATE:
			if (object != null) {
				// Any non-null reply records today's date, so the day's check is done even when no
				// update exists.
				mHelper.setString("now_time", DateUtil.getYearMonthDay());
				AppInfo appInfo = (AppInfo) object;
				LogUtil.info("json", "服务器版本:" + appInfo.getVersion());
				if (appInfo != null && appInfo.getVersion() != null) {
					// The comparison is numeric: local 2.1 against server "2.2" shows the dialog,
					// while server "2.10" parses to 2.1 and does not.
					if (currentVersion < Float.parseFloat(appInfo.getVersion())) {
						getAppInfoSuccess(this, appInfo);
					}
				}
			}
			break;
		}
	}

	/**
	 * Static so that any Activity can show it. need "1" marks a forced upgrade and changes the
	 * title.
	 */
	public static void getAppInfoSuccess(final Activity activity, final AppInfo appInfo) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		if (appInfo.getNeed().equals("1")) {
			builder.setTitle("您的版本我们不再维护，只有升级后才能继续使用。是否升级？");
		} else {
			builder.setTitle("已有新版本，是否升级？");
		}
		if (!TextUtils.isEmpty(appInfo.getRemark())) {
			builder.setMessage(Html.fromHtml(appInfo.getRemark()));
		}
		builder.setPositiveButton("现在更新", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The update button opens the apk URL with ACTION_VIEW.
				Uri uri = Uri.parse(appInfo.getApkurl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(intent);
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Declining a forced upgrade clears now_time so the next launch checks again. It
				// then broadcasts the exit action, which makes the receiver here finish the home
				// screen, and finishes the calling activity.
				if (appInfo.getNeed().equals("1")) {
					new PreferencesHelper(activity).setString("now_time", "");
					Intent mIntent = new Intent("android.intent.action.yx.exit");
					activity.sendBroadcast(mIntent);
					activity.finish();
				}
			}
		});
		builder.show();
	}

	/**
	 * 跳转到个人信息界面
	 */
	private void toTeacherInfoDetail() {
		Intent intent = new Intent(this, PersonInfoActivity.class);
		Bundle bundle = new Bundle();
		// teacherInfo may still be null if neither the cache nor the network supplied it.
		bundle.putSerializable("teacherInfo", teacherInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Exit finishes this activity. The receive action stores the broadcast message and
			// posts 700, so the Handler redraws the received card.
			if (action.equals("android.intent.action.yx.exit")) {
				finish();
			} else if (action.equals("android.intent.action.yx.receive")) {
				String mid = intent.getStringExtra("mid");
				System.out.println("主页收到广播mid=" + mid);
				receiveMsg = (com.telnovik.teacher.bean.Message) intent.getSerializableExtra("receiveMsg");
				System.out.println("接收到广播内容=" + receiveMsg);
				handler.sendEmptyMessage(700);
			}
		}
	}

	/**
	 * 注册广播接收器
	 */
	private void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction("android.intent.action.yx.exit"); // 广播接收器
		// Both actions go to one receiver, which tells them apart by action string.
		myIntentFilter.addAction("android.intent.action.yx.receive");
		myBroadcastReciver = new MyBroadcastReciver();// 创建广播接收器实例
		registerReceiver(myBroadcastReciver, myIntentFilter);// 注册广播接收器
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 抽屉打开时先关闭抽屉
			if (mDrawer != null && mDrawer.isOpened()) {
				mDrawer.animateClose();
				return true;
			}
			// 甩出后台
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取群组信息
	 */
	private void getGroupData() {
		// Two requests with distinct request types: "0" for the student groups and "1" for the
		// teacher groups. Nothing is requested while offline.
		if (HttpUtil.isMobileConnected(this)) {
			// 获取学生群组信息
			groupBiz.doAsyncGetCustomGroup(GET_STUDENTGROUP, false, "0", this);
			// 获取老师群组信息
			groupBiz.doAsyncGetCustomGroup(GET_TEACHERGROUP, false, "1", this);
		}
	}

	/**
	 * 接受消息
	 */
	public void getInboxSMS(final Context context) {
		// Fetches the messages newer than the time stored in the msgRequest preferences. Each one
		// is stored and announced, the server is told which mids arrived, the server's curtime is
		// saved as the next starting point, and the unread count is refreshed. It builds its own
		// helpers from the given context instead of using this activity's fields.
		PreferencesHelper mHelper = new PreferencesHelper(context);
		String url = mHelper.getString("login_url", "");
		if (HttpUtil.isMobileConnected(context)) {
			final App app = ((App) context.getApplicationContext());
			final SharedPreferences msgRequest = context.getSharedPreferences(
					"msgRequest", Context.MODE_PRIVATE);
			final BoxBiz mesDao = new BoxBiz(context);
			// On the first run the empty string is sent as the time.
			String time = msgRequest.getString("time", "");
			mesDao.doSyncgetTeacherMsg(time, 2, false,
					new AsyncDataLoader.ICallBackData() {

						@Override
						public void handleData(Message msg, Object object,
								int requestType) {
							if (object != null) {
								TeacherMsg teacherMsg = (TeacherMsg) object;
								if (teacherMsg.getResult().equals(ResultCode.RESULT_OK)) {
									for (com.telnovik.teacher.bean.Message m : teacherMsg
											.getMessages()) {
										getMessageSuccess(m, context, mesDao,
												app);
									}
									// Received mids are acknowledged only after every message has
									// been stored, and the time is advanced after that.
									setMsgReceived(getMids(teacherMsg), mesDao);
									SharedPreferences.Editor editor = msgRequest.edit();
									editor.putString("time",
											teacherMsg.getCurtime());
									editor.commit();
									getUnReadNumber(
											context.getApplicationContext(),
											true);
								}
							}

						}
					}, context, url);
		}
	}

	/**
	 * 获取单条消息
	 * @param m
	 * @param context
	 * @param mesDao
	 * @param app
	 */
	private void getMessageSuccess(com.telnovik.teacher.bean.Message m,
			Context context, BoxBiz mesDao, App app) {
		// Marks the message with type "1" and the logged-in tid as receiver before inserting it.
		m.setType("1");
		PreferencesHelper mHelper = new PreferencesHelper(context);
		String tid = mHelper.getString("login_tid", "");
		m.setReceiveIds(tid);
		try {
			mesDao.insertData(m);
		} catch (SQLException e) {
			e.printStackTrace();
		}

		String content;
		if (m.getContent() == null) {
			content = "无内容";
		} else {
			content = m.getContent().getMsgcontent();
		}
		try {
			app.setInfos(mesDao.getAllReceiveData());
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		// Updates receiveMsg, posts a notification, then broadcasts within this package only. That
		// broadcast is how the home card refreshes, through MyBroadcastReciver and the Handler.
		receiveMsg = m;
		// 通知一下消息来了...
		CommUtils.noti(context, m.getTname(), content, m, mesDao);
		Intent msgIntent = new Intent("android.intent.action.yx.receive");
		msgIntent.setPackage(context.getPackageName());
		msgIntent.putExtra("mid", m.getMid());
		Bundle bundle = new Bundle();
		bundle.putSerializable("receiveMsg", receiveMsg);
		msgIntent.putExtras(bundle);
		context.sendBroadcast(msgIntent);
	}

	/**
	 * 通知服务器消息已收到
	 * @param mid
	 * @param mesDao
	 */
	private void setMsgReceived(String mid, BoxBiz mesDao) {
		// Sends the comma-separated mid list built by getMids; the reply does not change any state
		// here.
		mesDao.doSyncSetMessageReceive(mid, 123,
				false, new AsyncDataLoader.ICallBackData() {

					@Override
					public void handleData(Message msg, Object object,
							int requestType) {
						BaseEntity baseEntity = (BaseEntity) object;
						if (baseEntity != null) {
							baseEntity.getResult().equals(ResultCode.RESULT_OK);
						}
					}
				});
	}

	/**
	 * 获取已收到消息的mid
	 * @param teacherMsg
	 * @return
	 */
	private String getMids(TeacherMsg teacherMsg) {
		// Joins the mids with commas and drops the last comma: mids 5, 7 and 9 give "5,7,9", and
		// no messages give an empty string.
		StringBuffer stringBuffer = new StringBuffer();
		for (com.telnovik.teacher.bean.Message m : teacherMsg.getMessages()) {
			stringBuffer.append(m.getMid() + ",");
		}
		if (stringBuffer.length() > 0) {
			stringBuffer.delete(stringBuffer.length() - 1, stringBuffer.length());
		}
		return stringBuffer.toString();
	}

	private void doAsyncUpdateVersion(final String type,
			final String appVersion, final String resolution) {
		// The parameter order is type, version, resolution for the update_version call; the UPDATE
		// tag routes the reply to handleData.
		List<Object> params = new ArrayList<Object>();
		params.add(type);
		params.add(appVersion);
		params.add(resolution);
		AsyncDataLoader asyncDataLoader = new AsyncDataLoader();
		asyncDataLoader.execute(this, "update_version", params, UPDATE);
		asyncDataLoader.setCallBack(this);
	}

	/**
	 * 当用户按home键到主界面后显示未读消息数
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Each time focus is gained, a new thread waits 2 s and then refreshes the unread count on
		// the UI thread; the count stays unchanged until the drawer adapter exists.
		if (hasFocus) {
			new Thread() {
				public void run() {
					super.run();
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							getUnReadNumber(FamilyActivity.this, false);
						}
					});
				}
			}.start();
		}
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Looked up in initLayout and used only by initNewMsgView.
	 */
	TextView dateView = null;
	TextView msgView = null;

	/**
	 * 设置ShakeLayout视图
	 * @param msg
	 * @param shake
	 */
	private void setShakeLayoutBack(com.telnovik.teacher.bean.Message msg,
			ShakeLayout shake) {
		String voicePath = msg.getVoiceLocationPath();
		String picPath = msg.getPicLocationPath();
		// Background by attachment: voice only gives paper4, picture only paper3, both paper2, and
		// neither the plain paper.
		if (!TextUtils.isEmpty(voicePath) && TextUtils.isEmpty(picPath)) {
			shake.setBackgroundResource(R.drawable.main_bg_paper4);
		} else if (TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)) {
			shake.setBackgroundResource(R.drawable.main_bg_paper3);
		} else if (!TextUtils.isEmpty(voicePath) && !TextUtils.isEmpty(picPath)) {
			shake.setBackgroundResource(R.drawable.main_bg_paper2);
		} else {
			shake.setBackgroundResource(R.drawable.main_bg_paper);
		}
	}

	// 选择老师回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Only the teacher-selection reply with the TO_SELECT_TEACHER result code is handled;
		// anything else is ignored.
		if (requestCode == REQUESTCODE_TOSELECT && resultCode == SelectTeacherActivity.TO_SELECT_TEACHER) {
			if (data != null) {
				List<Teacher> selectData = (List<Teacher>) data.getSerializableExtra("customData");
				StringBuilder tname = new StringBuilder();
				// Teacher names are joined with ";" and the trailing separator is removed, so A
				// and B give "A;B"; the string is only logged.
				if (selectData != null && selectData.size() > 0) {
					for (Teacher s : selectData) {
						tname.append(s.Tname).append(";");
					}
					tname.deleteCharAt(tname.length() - 1);
				}
				System.out.println("回来了老师列表=" + tname);

				// 发布消息回来
				Function function = teacherFunction;
				Bundle bundle = new Bundle();
				bundle.putSerializable("function", function);
				bundle.putSerializable("selectedList",
						(Serializable) selectData);
				bundle.putInt("position", -2);
				Intent intent = new Intent(this, PublishWorkActivity.class);
				if (messageTypes != null) {
					MessageType messageType = biz
							.getMessageTypeByFunctionId(messageTypes,
									function.getFunctionid());
					if (messageType != null) {
						bundle.putSerializable("messageType", messageType);
					}
					intent.putExtras(bundle);
					startActivity(intent);
				} else {
					// Without message types, the selection is dropped, a reload starts and the
					// user is told to wait.
					getMessageTypes();
					ToastUtil.showMessage(this, "正在初始中,请稍后操作..");
				}

			}
		}

	}
}
