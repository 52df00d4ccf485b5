/*
 * Composes one message and sends it to students, teachers or address-book contacts; normalCome
 * picks which from the function's service key and stores it in sendType, and most later branches
 * read that value. onCreate builds the views, then initData reads the intent (messageType,
 * function, preselected recipients and, for a resend, the earlier message) and sets up the toolbar
 * and the subtitle gallery. The user edits text, inserts faces or bold titles, attaches a picture
 * from the gallery or camera, and records a voice clip in the record dialog. Recipients are picked
 * in separate activities started for a result, and updateRecipientLabel shows them. doSend builds
 * the MessageContent, hands it to PublishBiz, and the answer comes back through handleData. The
 * isShowFace, isShowPic and isShowTitle flags keep the bottom panels exclusive through
 * closeAllLayout, and picture paths and voice length are shared with the App object.
 */
package com.telnovik.teacher.activity;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.FloatMath;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telnovik.teacher.App;
import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.adapter.Click;
import com.telnovik.teacher.adapter.FaceAdapter;
import com.telnovik.teacher.adapter.FlowTitleAdapter;
import com.telnovik.teacher.adapter.HighLightAdapter;
import com.telnovik.teacher.adapter.PopuListAdapter;
import com.telnovik.teacher.bean.BaseEntity;
import com.telnovik.teacher.bean.Contact;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.HighLightDb;
import com.telnovik.teacher.bean.MessageContent;
import com.telnovik.teacher.bean.MessageType;
import com.telnovik.teacher.bean.Teacher;
import com.telnovik.teacher.biz.GroupBiz;
import com.telnovik.teacher.biz.PublishBiz;
import com.telnovik.teacher.group.SelectContactActivity;
import com.telnovik.teacher.group.SelectTeacherActivity;
import com.telnovik.teacher.group.bean.StudentGroups;
import com.telnovik.teacher.group.bean.StudentItems;
import com.telnovik.teacher.group.bean.Studentgroup;
import com.telnovik.teacher.group.bean.Studentlist;
import com.telnovik.teacher.group.bean.TeacherGroup;
import com.telnovik.teacher.group.bean.TeacherGroups;
import com.telnovik.teacher.net.AsyncDataLoader;
import com.telnovik.teacher.net.HttpUtil;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.utils.CommUtils;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.FileUtil;
import com.telnovik.teacher.utils.LogUtil;
import com.telnovik.teacher.utils.LogUtils;
import com.telnovik.teacher.utils.MediaManager;
import com.telnovik.teacher.utils.ResultCode;
import com.telnovik.teacher.utils.SendUtiles;
import com.telnovik.teacher.utils.ToastUtil;
import com.telnovik.teacher.view.ButtonView3;
import com.telnovik.teacher.view.FaceEditText;
import com.telnovik.teacher.view.ImageScroller2;
import com.telnovik.teacher.view.IndicatorView;
import com.telnovik.teacher.view.NotiDialog;
import com.telnovik.teacher.view.RecordDailog;
import com.telnovik.teacher.widget.DownScrollView;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PublishWorkActivity.java<br>
 * <p>
 * 类描述：发布作业
 */
public class PublishWorkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		TextWatcher, MediaPlayer.OnCompletionListener, AsyncDataLoader.ICallBackData, Click,
		AdapterView.OnItemSelectedListener, View.OnFocusChangeListener {

	/**
	 * Request code that toSelectStudentByClass uses for each recipient picker (student, teacher or
	 * contact), so one branch of onActivityResult handles all three.
	 */
	public static final int REQUESTCODE_TOSELECT = 33;

	/** 从外部传值知道当前选中的类型和集合 **/
	private int selectIndex = 0;

	/**
	 * Student groups picked when selectIndex is 0. Of the three student lists, selectIndex decides
	 * which one is read, sent and saved.
	 */
	private List<Studentgroup> selectedGroups;

	/**
	 * Classes picked when selectIndex is 1.
	 */
	private List<StudentItems> selectedClasses;

	/**
	 * Individual students picked when selectIndex is 2. doSend also builds ids from this list for
	 * any selectIndex other than 0 or 1.
	 */
	private List<Studentlist> selectedStudents;

	// 布局和控件
	private Button mTopLeftBtn;
	/**
	 * topBarTitle shows the function name. top_bar_tv shows the chosen teacher group's name.
	 */
	private TextView topBarTitle, top_bar_tv;
	/**
	 * Tapping this opens the recipient picker, the same as tapping publish_head2.
	 */
	private ImageView publish_Addcustom;
	/**
	 * publish_titleEt is the one-line message title. publish_highLightEt is the filter and input
	 * for bold titles.
	 */
	private EditText publish_titleEt, publish_highLightEt;
	/**
	 * Grid of faces, filled by FaceAdapter; onItemClick maps the tapped position into
	 * FaceEditText.symbols.
	 */
	private GridView face_gridview;
	private LayoutInflater inflater;
	private LinearLayout picBottom, faceBottom,
			/** 语音按钮 **/
			voiceBottom,
			/** 加粗标题按钮 **/
			titleBottom,
			/** 加粗标题布局 **/
			highLightlayout,
			/** 表情布局 图片布局 **/
			publish_faceLayout, publish_PicLayout,
			/** 下载图片按钮 拍照按钮 **/
			mImportPicLayout, mCasmerLayout, publish_head1;

	/** 标题布局 **/
	private LinearLayout titleLayout;

	/**
	 * publish_head2 holds the custom-recipient label. record1, record2 and record3 are the start,
	 * recording and playback panes of the record dialog, and only one of them is visible at a
	 * time.
	 */
	private RelativeLayout publish_head2, publish_headTitle, mTopLayout, publish_bottom2, record1, record2;

	/**
	 * Playback pane, shown when a saved clip exists.
	 */
	private LinearLayout record3;

	/**
	 * Drop-down list of recipient groups, anchored under mTopLayout by showClassChoiceList.
	 */
	private PopupWindow popupWindow;

	/** 第一层 选择班级布局 **/
	private GridView mChooseListView;

	/**
	 * Suggestions of bold titles from PublishBiz, refreshed as publish_highLightEt changes.
	 */
	private ListView highListView;

	/**
	 * mSendBtn is the top-bar right button that triggers doSend.
	 */
	private Button mSendBtn,
			/** 加粗体 **/
			insertButton,
			/** 开始录音 **/
			beginButton,
			/** 删除录音 **/
			deleteButton,
			/** 保存录音 **/
			saveButton,
			/** 取消录音 **/
			cancelButton, record3Cancel;

	/** 面表情显示适配器 **/
	private FaceAdapter faceAdapter;

	/** 订制发送添加接受着列表 **/
	private List<Contact> contactList;

	/**
	 * Teachers who receive the message when sendType is 1. selectTeacherGroup and onclick clear it
	 * and refill it in place.
	 */
	private List<Teacher> teacherList;

	/** 学生分组 **/
	private List<Studentgroup> studentGroup;

	/**
	 * Teacher groups from the cache or the server, with a custom entry appended last. onclick
	 * treats the last index as that custom entry.
	 */
	private List<TeacherGroup> teacherGroup;

	/**
	 * publish_head2SendTo shows recipient names joined by semicolons. recordTime is the live
	 * recording clock, and record3Time is the playback countdown.
	 */
	private TextView publish_head2SendTo, recordTime, record3Time;

	/**
	 * Moved to the focused field's window y coordinate in onFocusChange.
	 */
	private DownScrollView downScrollView;

	/**
	 * Reads cached student and teacher groups and fetches custom groups from the server. onDestroy
	 * releases its DAO.
	 */
	private GroupBiz groupBiz;

	/**
	 * Stores and queries bold titles, builds recipient id strings, sends the message and saves it
	 * locally once the send succeeds.
	 */
	private PublishBiz biz;

	/**
	 * Record dialog. Its cancel, show and dismiss listeners in initView keep the voice button icon
	 * matched to isExistVoice.
	 */
	private RecordDailog dialog;

	/**
	 * Holds pages of ButtonView3, six teachers to a page, built by selectTeacherGroup.
	 */
	private ImageScroller2 viewScroller;

	/**
	 * Currently selected cell of the subtitle gallery. Its text becomes the message subtitle in
	 * doSend.
	 */
	private View mTitleSelectedView;

	/**
	 * Page dots for viewScroller, hidden when there are zero pages or one.
	 */
	private IndicatorView pagerIndicator;

	/**
	 * Passed into PublishBiz. handleData dismisses it when the send result arrives.
	 */
	private ProgressDialog loadingDialog;

	/**
	 * Gallery of the subtitles listed in messageType. Its selection starts in the middle of the
	 * int range.
	 */
	private Gallery mFlowTitleView;

	/** 录音动画 **/
	private AnimationDrawable animation;

	/**
	 * Remaining-character counter, computed in afterTextChanged.
	 */
	private TextView publish_count;

	/** 选择的图片地址路径 **/
	private String selectPicPath, voicePath;

	/**
	 * Content editor that inserts face symbols and bold text and keeps a count of the faces it
	 * holds.
	 */
	private FaceEditText publish_content;

	/**
	 * Clears the content, but only after the confirmation dialog in clearContent.
	 */
	private ImageButton publish_clear;

	/**
	 * Holds the picture paths and the voice length. setToCamera, onActivityResult, doSend and the
	 * instance-state methods read and write them.
	 */
	private App app;

	/**
	 * Wraps recording and playback. Its isRecord and isPlaying flags are read here and also by the
	 * recording timer thread.
	 */
	private MediaManager mediaManager;

	/** 偏移动画 **/
	private TranslateAnimation translate;

	/**
	 * recordAnim's background is the AnimationDrawable run while recording. publish_record_image1
	 * toggles play and pause.
	 */
	private ImageView recordAnim, publish_record_image1, publish_titleIv;

	/**
	 * Scaled preview shown as the picture button's icon. It is saved as a Parcelable across
	 * activity recreation.
	 */
	private Bitmap selectBitmap;

	/** 最大录音时间是一分钟 **/
	public static final int MAX_RECORD_TIME = 60;

	/** 填写限制的高亮标题 **/
	private HighLightAdapter highAdapter;

	/** 标识是否选中面表情 was clicked **/
	private boolean isShowFace = false,
			/** 标识是否选中图片 was clicked **/
			isShowPic = false,
			/** 标识是否选中标题 was clicked **/
			isShowTitle = false, isExistVoice = false;

	/**
	 * Entry mode from the intent. Only 2, a resend of an earlier message, changes behaviour, in
	 * initAgainSend.
	 */
	private int where = 1;

	/** 录音时长（秒） 播放剩余时间 **/
	private int recordSeconds = 0, remainingSeconds;

	/**
	 * Playback progress in seconds, with its maximum set to recordSeconds. The user cannot drag
	 * it.
	 */
	private SeekBar mySeekBar;

	/** 保存的就是图片 **/
	private String newFile;

	/** 类型 **/
	public static final int GET_CUSTOM_GROUPTYPE = 0x00;

	/** 发消息 **/
	public static final int SEND_MESSAGE = 0x02;

	/** 定时器 **/
	private Timer palyTimer;

	/** 类型 0-学生，1-老师，2-通讯录 **/
	private int sendType = -1;

	/**
	 * Says which toolbar features are enabled, each as "0" or "1", and lists the subtitles
	 * separated by "|". It may be null.
	 */
	private MessageType messageType;

	/**
	 * Supplies the top-bar title, the service key that decides sendType, and the function id sent
	 * with the message.
	 */
	private Function function;

	/** 拍照图片路径 **/
	private String imageFilePath = "";

	/** 图片的uri **/
	private Uri photoUri;

	/** 是否已选择图片 **/
	private boolean isSelectPic;

	/** 录音播放是否暂停 是否结束 **/
	private boolean pause = false, end = true;

	/** 接收者的ID **/
	private String ids = "";

	/** 线程通信 **/
	private Handler handler = new Handler() {

		// Runs on the main thread. Message 0 pauses playback. Message 1 is the once-a-second tick
		// that playRecord's timer posts from its background thread.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				stopPlayRecord();
			} else if (msg.what == 1) {
				System.out.println("what=1");
				System.out.println("remainingSeconds=" + remainingSeconds);
				// Ticks still arrive while paused but are ignored, so the countdown resumes from
				// where it stopped.
				if (pause != true) {
					System.out.println("mediamanager is playing");
					remainingSeconds--;// 倒计时
					// Below zero nothing is updated; onCompletion later resets the bar and the
					// label.
					if (remainingSeconds >= 0) {
						// Progress is the elapsed seconds. With recordSeconds 10 and remainingSeconds
						// 7, the bar is at 3 and the label shows 00:00:07. The timer's first tick
						// fires at delay 0, so the countdown starts one below recordSeconds.
						mySeekBar.setProgress(recordSeconds - remainingSeconds);
						String time = "00:00:" + String.format("%02d", remainingSeconds);
						record3Time.setText(time);
					}
				}
			}
		}
	};

	/**
	 * Set once any bold text is inserted. doSend then turns bold spans into "[!" and "!]" markers
	 * instead of sending the trimmed plain text.
	 */
	private boolean isBold = false;
	/**
	 * Caret offsets, stored as strings, taken before and after each bold insertion, so each
	 * insertion adds two entries. clearContent empties the list.
	 */
	private List<String> descrTextStyle = new ArrayList<String>();

	/**
	 * initView must run before initData, because initData sets adapters and visibility on the
	 * views that initView looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_publishwork);
		// Locks the screen to portrait.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initView();
		initData();
	}

	private void initView() {
		publish_headTitle = (RelativeLayout) findViewById(R.id.publish_headTitle);
		downScrollView = (DownScrollView) findViewById(R.id.myDownScrollView);
		publish_titleIv = (ImageView) findViewById(R.id.publish_titleIv);
		publish_titleEt = (EditText) findViewById(R.id.publish_titleEt);
		top_bar_tv = (TextView) findViewById(R.id.top_bar_tv);
		publish_bottom2 = (RelativeLayout) findViewById(R.id.publish_bottom2);

		publish_bottom1 = (LinearLayout) findViewById(R.id.publish_bottom1);
		pagerIndicator = (IndicatorView) findViewById(R.id.publish_viewIndicator);

		viewScroller = (ImageScroller2) findViewById(R.id.publish_viewScroller);
		// Links the indicator so that moving between pages updates the dots.
		viewScroller.setPageIndicator(pagerIndicator);

		publish_head2SendTo = (TextView) findViewById(R.id.publish_head2SendTo);
		// Long recipient lists are cut off with an ellipsis at the end.
		publish_head2SendTo.setEllipsize(TextUtils.TruncateAt.valueOf("END"));
		publish_Addcustom = (ImageView) findViewById(R.id.publish_Addcustom);
		publish_head1 = (LinearLayout) findViewById(R.id.publish_head1);
		publish_head2 = (RelativeLayout) findViewById(R.id.publish_head2);
		topBarTitle = (TextView) findViewById(R.id.top_bar_functionName);
		insertButton = (Button) findViewById(R.id.publish_highLightBt);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);

		faceBottom = (LinearLayout) findViewById(R.id.publish_bottom_face);
		voiceBottom = (LinearLayout) findViewById(R.id.publish_bottom_voice);
		picBottom = (LinearLayout) findViewById(R.id.publish_bottom_picture);
		titleBottom = (LinearLayout) findViewById(R.id.publish_bottom_title);

		face_gridview = (GridView) findViewById(R.id.face_gridview);
		publish_count = (TextView) findViewById(R.id.publish_count);
		publish_highLightEt = (EditText) findViewById(R.id.publish_highLightEt);
		publish_faceLayout = (LinearLayout) findViewById(R.id.publish_faceLayout);
		publish_PicLayout = (LinearLayout) findViewById(R.id.publish_PicLayout);

		publish_content = (FaceEditText) findViewById(R.id.publish_content);
		publish_clear = (ImageButton) findViewById(R.id.publish_clear);

		mImportPicLayout = (LinearLayout) findViewById(R.id.publish_picImport);
		mCasmerLayout = (LinearLayout) findViewById(R.id.publish_picCasmer);

		mTopLayout = (RelativeLayout) findViewById(R.id.publish_work_layout);

		highLightlayout = (LinearLayout) findViewById(R.id.publish_highLightlayout);
		titleLayout = (LinearLayout) findViewById(R.id.publish_titleLayout);
		highListView = (ListView) findViewById(R.id.publish_highListView);
		mSendBtn = (Button) findViewById(R.id.top_bar_right_btn);

		inflater = LayoutInflater.from(this);
		View chooseView = inflater.inflate(R.layout.choose_popu_view, null);
		mChooseListView = (GridView) chooseView.findViewById(R.id.choose_popu_list);
		// The popup is as wide as the screen (App.WIDTH) and 240 dp tall, for example 480 px at a
		// density of 2.0.
		popupWindow = new PopupWindow(chooseView, App.WIDTH, (int) (App.PIXEL_DENSITY * 240));

		// 录音
		recordView = inflater.inflate(R.layout.publish_record_begin, null);
		// The record dialog's views come from a separately inflated layout, so they are looked up
		// on recordView and not on the activity.
		record1 = (RelativeLayout) recordView.findViewById(R.id.record1);
		record2 = (RelativeLayout) recordView.findViewById(R.id.record2);
		record3 = (LinearLayout) recordView.findViewById(R.id.record3);

		beginButton = (Button) recordView.findViewById(R.id.publish_record_begin);
		deleteButton = (Button) recordView.findViewById(R.id.publish_record_delete);
		cancelButton = (Button) recordView.findViewById(R.id.publish_record_cancel);
		saveButton = (Button) recordView.findViewById(R.id.publish_record_save);
		mySeekBar = (SeekBar) recordView.findViewById(R.id.publish_progressBar);
		recordTime = (TextView) recordView.findViewById(R.id.publish_record_time);
		recordAnim = (ImageView) recordView.findViewById(R.id.publish_record_anim);
		publish_record_image1 = (ImageView) recordView.findViewById(R.id.publish_record_image1);
		record3Time = (TextView) recordView.findViewById(R.id.publish_record_time1);
		record3Cancel = (Button) recordView.findViewById(R.id.publish_record3_cancel);

		dialog = new RecordDailog(this, recordView);
		// Cancelling the dialog, by the back key or by an outside touch when that is allowed, goes
		// to cancelRecord, which stops and deletes a recording in progress.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancelRecord();
			}
		});
		// On show, the other panels close and the voice button shows its pressed icon. The variant
		// depends on whether a clip already exists.
		dialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface arg0) {
				closeAllLayout();
				if (!isExistVoice) {
					voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_s);
				} else {
					voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_3_s);
				}
				voiceBottom.setBackgroundResource(R.drawable.send1_bg_button_s);
			}
		});

		// On dismiss, the unpressed icon comes back, again picked by isExistVoice.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				voiceBottom.setBackgroundColor(Color.TRANSPARENT);
				if (!isExistVoice) {
					voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3);
				} else {
					voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_3);
				}
			}
		});

		publish_titleEt.setOnClickListener(this);

		// Consumes Enter on key down so the title stays on a single line. Other keys pass through.
		publish_titleEt.setOnKeyListener(new View.OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (KeyEvent.KEYCODE_ENTER == keyCode && event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				return false;
			}
		});

		publish_head2.setOnClickListener(this);

		publish_titleEt.setOnFocusChangeListener(this);

		publish_content.setOnClickListener(this);
		publish_content.setOnFocusChangeListener(this);
		publish_Addcustom.setOnClickListener(this);
		publish_record_image1.setOnClickListener(this);
		record3Cancel.setOnClickListener(this);
		beginButton.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		saveButton.setOnClickListener(this);

		face_gridview.setCacheColorHint(R.color.transparent);
		face_gridview.setSelector(android.R.color.transparent);

		picBottom.setOnClickListener(this);
		publish_PicLayout.setOnClickListener(this);
		faceBottom.setOnClickListener(this);
		titleBottom.setOnClickListener(this);
		voiceBottom.setOnClickListener(this);

		face_gridview.setOnItemClickListener(this);
		publish_clear.setOnClickListener(this);
		publish_content.addTextChangedListener(this);
		mSendBtn.setOnClickListener(this);

		mImportPicLayout.setOnClickListener(this);
		mCasmerLayout.setOnClickListener(this);

		mTopLeftBtn.setOnClickListener(this);

		insertButton.setOnClickListener(this);

		mySeekBar.setPressed(false);
		mySeekBar.setClickable(false);

		// Each edit of the bold-title field queries PublishBiz with the typed text and rebuilds
		// the suggestion list.
		publish_highLightEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				String text = publish_highLightEt.getText().toString();
				List<HighLightDb> list = biz.getDataByTitle(text);
				highAdapter.setList(list, text);
				highListView.setAdapter(highAdapter);
			}
		});

		// Picking a suggestion inserts it in bold at the caret. The steps are the same as
		// insertBoldText, except the title is not stored again.
		highListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Caret offset before the insertion.
				descrTextStyle.add(publish_content.getSelectionStart() + "");
				HighLightDb db = (HighLightDb) highListView.getItemAtPosition(position);
				highLightlayout.setVisibility(View.GONE);
				publish_content.insertBoldText("<b>" + db.getTitle() + "</b>", publish_content.getEditableText());
				isShowTitle = false;
				titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1);
				// Caret offset after the insertion. Together with the entry before it, it brackets
				// the bold span.
				descrTextStyle.add(publish_content.getSelectionEnd() + "");
				isBold = true;
			}
		});

	}

	/**
	 * 初始化一些数据
	 */
	private void initData() {
		// Most of what follows dereferences intent data without checks, so the caller must pass
		// "function" and at least one extra.
		Intent intent = getIntent();
		app = (App) getApplication();
		loadingDialog = CommUtils.getDialog(this, "请稍等，正在发送中.....");
		groupBiz = new GroupBiz(this);
		biz = new PublishBiz(getApplicationContext(), loadingDialog);
		highAdapter = new HighLightAdapter(this);
		mediaManager = new MediaManager();
		faceAdapter = new FaceAdapter(this);
		face_gridview.setAdapter(faceAdapter);
		teacherList = new ArrayList<Teacher>();
		messageType = (MessageType) intent.getExtras().getSerializable("messageType");

		function = (Function) intent.getSerializableExtra("function");

		// function is dereferenced at once, so an intent without it fails here.
		topBarTitle.setText(function.getTfunctionname());

		publish_headTitle.setVisibility(View.GONE);

		mFlowTitleView = (Gallery) findViewById(R.id.flow_title_item);

		// Without a messageType, the toolbar keeps its layout defaults and the subtitle bar is
		// hidden.
		if (messageType != null) {
			doSetLayout(faceBottom, messageType.getIsface());
			doSetLayout(picBottom, messageType.getIspic());
			doSetLayout(voiceBottom, messageType.getIssound());
			doSetLayout(titleLayout, messageType.getIstitle());// 标题 层
			doSetLayout(titleBottom, messageType.getIsbigcolor());
			initFlowTitle(messageType);
		} else {
			RelativeLayout parent = (RelativeLayout) findViewById(R.id.flow_title);
			hideFlowTitle(parent);
		}
		// 正常来
		normalCome();
		// 第一次来
		initFirstCome(intent);
		// 再次发送过来的
		initAgainSend(intent);
		// 语音按钮位置的偏移动画
		int[] positon = new int[2];
		// The translate animation runs for one second from its own place to the voice button's
		// absolute window coordinates, and fillAfter keeps it at the end point.
		voiceBottom.getChildAt(0).getLocationInWindow(positon);
		translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, positon[0],
												Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, positon[1]);
		translate.setDuration(1000);
		translate.setFillAfter(true);
	}

	/**
	 * 再次发送过来的 包括数据库和接收到的数据
	 */
	private void initAgainSend(Intent intent) {
		where = intent.getIntExtra("where", 1);
		// For a resend, this restores the voice clip, the picture, the text and the subtitle from
		// the earlier Message.
		if (where == 2) {
			com.telnovik.teacher.bean.Message msg = (com.telnovik.teacher.bean.Message) intent
					.getSerializableExtra("message");
			String voicePath = msg.getVoiceLocationPath();
			MessageContent mc = msg.getContent();
			if (!TextUtils.isEmpty(voicePath)) {
				isExistVoice = true;
				this.voicePath = voicePath;
				voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_3);
				// The length is stored as "00:ss". Splitting on ":" and taking index 1 gives the
				// seconds, for example "00:07" gives 7. doSend writes it in the same format.
				recordSeconds = Integer.parseInt(mc.getVoicelength().split(":")[1]);
				app.setVoiceLenght(recordSeconds);
			}
			if (!TextUtils.isEmpty(msg.getPicLocationPath())) {
				isShowPic = true;
				// Passing type 1 takes the same path as a camera photo in selectedPicture, which
				// also opens DealPicActivity.
				selectedPicture(1, msg.getPicLocationPath());
			}
			publish_content.setText(mc.getMsgcontent());
			String subTitle = mc.getSubtitle();
			if (!TextUtils.isEmpty(subTitle)) {
				int position = getPositionBySubtitle(subTitle);
				if (position != -1) {
					// The selection is set to the raw index of the subtitle, for example "a|b|c"
					// with "b" gives 1.
					mFlowTitleView.setSelection(position);
				}
			}
		}
	}

	/**
	 * 根据字符串得到在流水条上面标题的数据位置
	 * 
	 * @param subTitle
	 */
	private int getPositionBySubtitle(String subTitle) {
		// The "|" is escaped because split takes a regex. Returns the index of the first exact
		// match, or -1 when the list is empty or has no match.
		String titles = messageType.getSubtitle();
		if (!TextUtils.isEmpty(titles)) {
			String[] subTitles = titles.split("\\|");
			for (int i = 0; i < subTitles.length; i++) {
				if (subTitles[i].equals(subTitle)) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 正常情况下进入的
	 */
	private void normalCome() {
		// The service key sets the mode: "TMessage" is students (0), "SMessage" is teachers (1),
		// and any other key is contacts (2). Cached groups load here so the group popup can open
		// without a network call.
		if ("TMessage".equals(function.getServiceKey())) {// 发信息——>给学生
			sendType = 0;
			getStudentGroup();
		} else if ("SMessage".equals(function.getServiceKey())) {// 发信息——>给老师
			sendType = 1;
			getTeacherGroup();
			// For teachers, the initial recipients come from the intent's "selectedList" and
			// replace the empty list made in initData; a resend passes none and keeps that list.
			if (getIntent().hasExtra("selectedList"))
				teacherList = (List<Teacher>) getIntent().getSerializableExtra("selectedList");
			updateRecipientLabel();
		} else {// 订制 发给通讯录联系人
			// Contact mode hides the title, the group header and the first toolbar row, and shows
			// publish_bottom2 instead.
			sendType = 2;
			titleLayout.setVisibility(View.GONE);
			mTopLayout.setClickable(false);
			// An empty BitmapDrawable clears the header's background.
			mTopLayout.setBackgroundDrawable(new BitmapDrawable());
			top_bar_tv.setVisibility(View.GONE);
			publish_bottom1.setVisibility(View.GONE);
			publish_bottom2.setVisibility(View.VISIBLE);
			publish_titleIv.setVisibility(View.GONE);
		}
	}

	private void initFirstCome(Intent intent) {// 如果有选中该Index则显示该值
		// Relies on normalCome having already set sendType, because updateRecipientLabel branches on
		// it.
		// Teachers start on the custom recipient view, which selectIndex -1 stands for.
		selectIndex = intent.getIntExtra("selectIndex", sendType == 1 ? -1 : 0);
		Serializable serializable = intent.getSerializableExtra("selectedData");
		// selectedData is cast to the list type that selectIndex implies. Any other index, such as
		// -1 for teachers, leaves all three student lists null.
		if (selectIndex == 0) {
			selectedGroups = (List<Studentgroup>) serializable;
		} else if (selectIndex == 1) {
			selectedClasses = (List<StudentItems>) serializable;
		} else if (selectIndex == 2) {
			selectedStudents = (List<Studentlist>) serializable;
		}
		updateRecipientLabel();
	}

	/**
	 * 
	 * 像流水条一样的标题，去掉标题栏
	 * 
	 * @param type
	 */
	private void initFlowTitle(MessageType type) {
		// Builds the subtitle gallery from messageType's "|"-separated list and puts a highlight
		// box behind its centre cell.
		String tmp = type.getSubtitle();
		RelativeLayout parent = (RelativeLayout) findViewById(R.id.flow_title);
		if (!TextUtils.isEmpty(tmp)) {
			String[] titles = tmp.split("\\|");
			// split never returns null. A string made only of separators, such as "||", yields
			// length 0 and hides the bar.
			if (titles != null && titles.length != 0) {
				FlowTitleAdapter adapter = new FlowTitleAdapter(this, titles);
				mFlowTitleView.setAdapter(adapter);
				mFlowTitleView.setOnItemSelectedListener(this);
				// Selection starts in the middle of the int range so the gallery can be scrolled
				// far in either direction.
				mFlowTitleView.setSelection(Integer.MAX_VALUE / 2);
				mFlowTitleView.setUnselectedAlpha(1.0F);
				ImageView imageView = new ImageView(this);
				imageView.setBackgroundResource(R.drawable.flow_title_bg_selected);
				// The highlight box is a quarter of the screen wide and 35 dp tall rounded up, for
				// example 53 px at a density of 1.5 (52.5 rounds up). Index 0 places it beneath
				// the gallery.
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(App.WIDTH / 4, (int) FloatMath
										.ceil(App.PIXEL_DENSITY * 35));
				lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
				parent.addView(imageView, 0, lp);
			} else {
				hideFlowTitle(parent);
			}
		} else {
			hideFlowTitle(parent);
		}
	}

	/**
	 * 
	 * 隐藏流水条标题
	 * 
	 * @param parent
	 */
	private void hideFlowTitle(ViewGroup parent) {
		parent.setVisibility(View.GONE);
		mFlowTitleView.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 得到流水条下面选中标题所对应的文字内容
	 * 
	 * 
	 */
	private String getSelectedFlowTitleText() {
		// Returns an empty string until a gallery cell has been selected, as when the bar is
		// hidden.
		String s = "";
		if (mTitleSelectedView != null)
			s = ((TextView) mTitleSelectedView).getText().toString();
		return s;
	}

	/**
	 * 
	 * 设置流水条下面标题的文字颜色
	 * 
	 * 
	 */
	private void changeTitleStyle(View v, int color) {
		TextView view = (TextView) v;
		view.setTextColor(color);
	}

	/**
	 * 
	 * 从value的一半开始，找到第一个除以length余数为mod的值
	 * 
	 * 
	 */
	private int getHalfValue(int value, int length, int mod) {
		// Starts at value / 2 and steps up until the remainder modulo length equals mod. Example:
		// value 20, length 3, mod 0: 10 has remainder 1, 11 has 2, and 12 has 0, so the result is
		// 12.
		int half = value >> 1;
		while (half <= value && half % length != mod)
			half++;
		return half;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// The newly selected cell turns white and the previous one black.
		if (view != null) {
			if (mTitleSelectedView != null) {
				changeTitleStyle(mTitleSelectedView, Color.BLACK);
			}
			changeTitleStyle(view, Color.WHITE);
			mTitleSelectedView = view;
			// Within 20 of either end of the range, the selection jumps back to the middle
			// position that has the same remainder modulo the number of laid-out children.
			// Example: 5 children at position 20 gives remainder 0, and the jump goes to
			// 1073741825.
			if (((position + 20) == Integer.MAX_VALUE) || ((position - 20) == 0)) {
				int count = mFlowTitleView.getChildCount();
				mFlowTitleView.setSelection(getHalfValue(Integer.MAX_VALUE, count, position % count));
			}
		}

	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/**
	 * 判断那些布局是显示的
	 * 
	 * @param view
	 * @param flag
	 *            0--不能显示 1--能够显示
	 */
	private void doSetLayout(View view, String flag) {
		// flag must not be null. Values other than "0" and "1" leave visibility as it was.
		if (flag.equals("0")) {
			view.setVisibility(View.GONE);
		} else if (flag.equals("1")) {
			view.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 
	 * 按钮的点击事件<br>
	 * 
	 */
	@Override
	public void onClick(View v) {
		// Dispatches by view id. One handler serves the activity's views and the record dialog's
		// buttons.
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			confirmExit();
			break;
		case R.id.top_bar_right_btn:
			doSend();
			break;
		case R.id.publish_work_layout:
			doClickChooseButton(true);
			break;
		case R.id.publish_bottom_title:// 加粗标题显示
			openTitleLayout();
			break;
		case R.id.publish_bottom_picture:// 图片显示
			openPicDialog();
			break;
		case R.id.publish_bottom_voice:
			openRecoredDailog();// 声音显示
			break;

		case R.id.publish_bottom_face: // 脸谱
			openFaceDialog();
			break;
		case R.id.publish_head2:// 选择收件人
		case R.id.publish_Addcustom:// 选择收件人
			// publish_head2 and publish_Addcustom both lead here.
			toSelectStudentByClass();
			break;
		case R.id.publish_titleEt: // 当点击输入框的时候，就要隐藏掉图片，表情的布置界面 --标题
			closeAllLayout();
			break;
		case R.id.publish_content: // 当点击输入框的时候，就要隐藏掉图片，表情的布置界面 --内容
			closeAllLayout();
			break;
		case R.id.publish_clear:
			clearContent();

			break;
		case R.id.publish_picImport:// 从相册中选取
			getPicForSDCard();
			break;
		case R.id.publish_picCasmer: // 拍摄图片
			setToCamera();
			break;
		case R.id.publish_highLightBt:
			isBold = true;
			insertBoldText();
			break;
		case R.id.publish_record_begin:
			beginRecordDialog();
			break;
		case R.id.publish_record_cancel:
			cancelRecord();
			break;
		case R.id.publish_record_save:
			saveRecord();
			break;
		case R.id.publish_record_image1:
			playOrStopRecord();
			break;
		case R.id.publish_record_delete:
			deleteRecord();
			break;
		case R.id.publish_record3_cancel:
			cancelRecord3();
			break;
		}
	}

	/**
	 * 
	 * 去选择接受者 该页面能够进行接收者的选择<br>
	 * 
	 */
	private void toSelectStudentByClass() {
		// Hides the keyboard and the panels, then starts the picker that matches sendType, passing
		// the current selection.
		CommUtils.hintKb(this, publish_content);
		closeAllLayout();
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (sendType == 0) {// 发送到学生
			intent.setClass(this, AddContactActivity.class);
			// For students, only the list that matches selectIndex is passed. With any other
			// index, no list is put in the bundle.
			if (selectIndex == 0) {
				bundle.putSerializable("selectList", (Serializable) selectedGroups);
			} else if (selectIndex == 1) {
				bundle.putSerializable("selectList", (Serializable) selectedClasses);
			} else if (selectIndex == 2) {
				bundle.putSerializable("selectList", (Serializable) selectedStudents);
			}
			bundle.putInt("selectIndex", selectIndex);

			intent.putExtras(bundle);
		} else if (sendType == 1) {// 发送给老师
			intent.setClass(this, SelectTeacherActivity.class);
			bundle.putSerializable("selectedList", (Serializable) teacherList);
			bundle.putInt("position", -2);// 负数与下标相区分
			intent.putExtras(bundle);
		} else if (sendType == 2) {
			intent.setClass(this, SelectContactActivity.class);
			bundle.putSerializable("selectedList", (Serializable) contactList);
			intent.putExtras(bundle);
		}
		// sendType goes as its own extra in every mode, alongside the bundle.
		intent.putExtra("sendType", sendType);
		startActivityForResult(intent, REQUESTCODE_TOSELECT);
	}

	/**
	 * 
	 * 暂停和播放 <br>
	 * 
	 */
	private void playOrStopRecord() {
		// Three states: paused resumes from the current position, ended starts again through
		// playRecord, and playing pauses. Both of the first two clear pause.
		if (pause || end) {
			if (pause) {
				mediaManager.reStartPlaying();
				publish_record_image1.setBackgroundResource(R.drawable.record_pause_selector);
			} else if (end) {
				playRecord();
			}
			pause = false;
		} else {
			stopPlayRecord();
			pause = true;
		}
	}

	/**
	 * 
	 * 删除录音 <br>
	 * 
	 */
	private void deleteRecord() {
		// Acts only when a clip exists. It stops playback, deletes the file, zeroes the stored
		// length and dismisses the dialog, whose listener restores the plain voice icon.
		if (isExistVoice) {
			if (mediaManager.isPlaying) {
				mediaManager.stopPlayRecord();
			}
			// The deleted path is mediaManager's current output file, not the earlier value of
			// voicePath.
			voicePath = mediaManager.getOutPutFile();
			FileUtil.deleteFile(voicePath);
			app.setVoiceLenght(0);
			isExistVoice = false;
			dialog.dismiss();
		}

	}

	/**
	 * 
	 * 插入加粗的输入内容到输入框里面 <br>
	 * 
	 */
	private void insertBoldText() {
		// An empty title only shows a toast. Otherwise the title is wrapped in <b> tags, inserted
		// at the caret with offsets recorded around it, stored for later suggestions, and the
		// keyboard is hidden.
		String text = publish_highLightEt.getText().toString();
		if (TextUtils.isEmpty(text)) {
			ToastUtil.showMessage(this, "请填写要增加粗体的内容", 2000);
		} else {
			descrTextStyle.add(publish_content.getSelectionStart() + "");
			isShowTitle = false;
			titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1);
			highLightlayout.setVisibility(View.GONE);
			publish_content.insertBoldText("<b>" + text + "</b>", publish_content.getEditableText());
			// 插入到本地数据库
			biz.insertTitleToDataBase(text);
			descrTextStyle.add(publish_content.getSelectionEnd() + "");
			CommUtils.hintKb(this, publish_highLightEt);
		}
	}

	/**
	 * 
	 * 打开标题的布局 <br>
	 * 
	 */
	private void openTitleLayout() {
		// Toggles the bold-title panel. Opening it hides the picture and face panels, clears the
		// filter and lists every stored title.
		if (isShowTitle) {
			isShowTitle = false;
			titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1);
			highLightlayout.setVisibility(View.GONE);
		} else {
			isShowTitle = true;
			publish_PicLayout.setVisibility(View.GONE);
			((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
			publish_faceLayout.setVisibility(View.GONE);
			faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4);
			publish_highLightEt.setText("");
			highAdapter.setList(biz.getAllData(), "");
			highListView.setAdapter(highAdapter);
			titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1_s);
			highLightlayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 
	 * 打开录音对话框 <br>
	 * 
	 */
	private void openRecoredDailog() {
		closeAllLayout();
		dialog.show();
		if (isExistVoice) {// 如果录音文件存在 则首先播放
			// While a clip exists, an outside touch cannot cancel the dialog. Without one it can,
			// and cancelling runs cancelRecord.
			dialog.setCanceledOnTouchOutside(false);
			record1.setVisibility(View.GONE);
			record2.setVisibility(View.GONE);
			record3.setVisibility(View.VISIBLE);
			// 进行播放
			playRecord();
		} else {
			voiceBottom.setBackgroundResource(R.drawable.send1_bg_button_s);
			voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_s);
			dialog.setCanceledOnTouchOutside(true);
			record1.setVisibility(View.VISIBLE);
			record2.setVisibility(View.GONE);
			record3.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * 关闭所有的布局 <br>
	 * 
	 */
	private void closeAllLayout() {
		// Hides all three panels and clears their flags. The picture icon is kept while a picture
		// is selected, because it shows the preview bitmap.
		highLightlayout.setVisibility(View.GONE);
		isShowTitle = false;
		titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1);
		titleBottom.setBackgroundColor(Color.TRANSPARENT);
		publish_PicLayout.setVisibility(View.GONE);
		isShowPic = false;
		if (!isSelectPic) {
			((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
		}
		picBottom.setBackgroundColor(Color.TRANSPARENT);
		publish_faceLayout.setVisibility(View.GONE);
		isShowFace = false;
		faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4);
		faceBottom.setBackgroundColor(Color.TRANSPARENT);
	}

	/**
	 * 
	 * 开始播放录音 <br>
	 * 
	 */
	private void playRecord() {
		try {
			end = false;
			pause = false;
			// The countdown starts from the full clip length.
			remainingSeconds = recordSeconds;
			publish_record_image1.setBackgroundResource(R.drawable.record_pause_selector);
			mediaManager.playRecord(voicePath);
			// When playback completes, onCompletion cancels the timer and marks end.
			mediaManager.setOnCompetionListener(this);
			mySeekBar.setMax(recordSeconds);
			// Only one playback timer may tick at a time. Otherwise remainingSeconds would be
			// decremented more than once per second.
			if (palyTimer != null) {
				palyTimer.cancel();
			}
			// Daemon timer with its first tick at delay 0 and one every 1000 ms after that. Each
			// tick only posts message 1 to the handler.
			palyTimer = new Timer(true);
			palyTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(1);
				}
			}, 0, 1000);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 
	 * 暂停播放录音 <br>
	 * 
	 */
	private void stopPlayRecord() {
		// Pauses rather than stops, so reStartPlaying can resume it. The timer keeps running, and
		// the handler skips ticks while pause is true.
		mediaManager.pausePlayRecord();
		publish_record_image1.setBackgroundResource(R.drawable.record_play_selector);

	}

	/**
	 * 
	 * 打开本地指定的图片 <br>
	 * 
	 */
	private void getPicForSDCard() {
		publish_PicLayout.setVisibility(View.GONE);
		isShowPic = false;
		picBottom.setBackgroundColor(Color.TRANSPARENT);
		Intent intent = new Intent();
		// Picks any image type. The result returns with request code 0 to onActivityResult.
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(Intent.createChooser(intent, "选择图片"), 0);

	}

	private void getStudentGroup() {
		// 从缓存获取
		StudentGroups groups = groupBiz.getStudentGroupFromCache();
		// When the cache has groups, a custom entry is appended last. When it is empty,
		// studentGroup stays null, so doClickChooseButton fetches from the server.
		if (groups != null) {
			studentGroup = groups.Studentgroup;
			Studentgroup custom = new Studentgroup();
			custom.Groupname = "自定义联系人";
			studentGroup.add(custom);
		}
	}

	private void getTeacherGroup() {
		// 从缓存获取
		TeacherGroups groups = groupBiz.getTeacherGroupFromCache();
		// Same as getStudentGroup. onclick relies on the custom entry being the last element.
		if (groups != null) {
			teacherGroup = groups.Teachergroup;
			TeacherGroup custom = new TeacherGroup();
			custom.Groupname = "自定义联系人";
			teacherGroup.add(custom);
		}
	}

	/**
	 * 拍照设置 跳转到相机
	 */
	private void setToCamera() {
		((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
		picBottom.setBackgroundColor(Color.TRANSPARENT);
		isShowPic = false;
		publish_PicLayout.setVisibility(View.GONE);
		// 如果有SD卡，则进行图片的拍摄
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Builds two paths from the clock: the camera writes to the first, and the second is
			// the target passed to DealPicActivity.
			imageFilePath = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + ".jpg";
			// Both paths are kept in App, and onActivityResult reads them back for request code 1
			// instead of taking them from the result intent.
			app.setImgpath(imageFilePath);
			// 新图路径在时间戳后多一个0
			newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + "0" + ".jpg";
			app.setNewimgpath(newFile);
			System.out.println("点击时候的路径=" + imageFilePath);
			System.out.println("点击时候新图的路径=" + newFile);
			File imageFile = new File(imageFilePath);
			photoUri = Uri.fromFile(imageFile);
			// EXTRA_OUTPUT tells the camera to write the full image to this file. Request code 1
			// marks the result.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
			startActivityForResult(intent, 1);
		} // 如果不存在提示错误
		else {
			Toast.makeText(this, "SD卡不存在,不能进行拍照功能..", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 点击选择按钮进行班级的选择
	 */
	private void doClickChooseButton(boolean isShow) {
		// Moves focus off the text fields first.
		publish_titleIv.requestFocus();
		closeAllLayout();
		// Fetches only while neither group list is loaded. The fetch runs asynchronously, and
		// handleData opens the popup for teachers when it succeeds.
		if (studentGroup == null && teacherGroup == null) {
			if (HttpUtil.isMobileConnected(this)) {
				groupBiz.doAsyncGetCustomGroup(GET_CUSTOM_GROUPTYPE, true, sendType + "", this);
			} else {
				ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
			}
		} else {
			PopuListAdapter adapter = null;
			if (sendType == 0) {
				adapter = new PopuListAdapter(this, studentGroup, this);
			} else {
				adapter = new PopuListAdapter(this, this, teacherGroup);
			}
			// With isShow false, the adapter is built but the popup is not shown.
			// onRestoreInstanceState calls it that way.
			if (isShow)
				showClassChoiceList(adapter);
		}
	}

	/**
	 * 点击图片显示图片布局
	 */
	private void openPicDialog() {
		if (isShowPic) {
			isShowPic = false;
			((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
			picBottom.setBackgroundColor(Color.TRANSPARENT);
			// 关闭图片选择对话框
			publish_PicLayout.setVisibility(View.GONE);
		} else {
			// Once a picture is selected, tapping previews it in ShowPicActivity with request code
			// 5. Returning DELETE_PIC removes the picture.
			if (isSelectPic) {// 如果已经选择的话 点击，则预览
				Intent intent = new Intent(this, ShowPicActivity.class);
				// The preview shows App's original image path.
				selectPicPath = app.getImgpath();
				intent.putExtra("picPath", selectPicPath);
				startActivityForResult(intent, 5);
			} else {
				closeAllLayout();
				isShowPic = true;
				picBottom.setBackgroundResource(R.drawable.send1_bg_button_s);
				((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2_s);
				publish_PicLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 开始录音 <br>
	 * 
	 */
	private void beginRecordDialog() {
		// Switches to the recording pane, blocks cancelling by an outside touch, and records to a
		// new .mp3 named by the clock. mkdir creates only the last directory level.
		recordSeconds = 0;
		recordTime.setText("00:00:00");
		record1.setVisibility(View.GONE);
		record2.setVisibility(View.VISIBLE);
		record3.setVisibility(View.GONE);
		dialog.setCanceledOnTouchOutside(false);
		File file = new File(Constant.Common.YOUJIAOSOUND_PATH);
		if (!file.exists()) {
			file.mkdir();
		}
		String fileName = Constant.Common.YOUJIAOSOUND_PATH + "/" + System.currentTimeMillis() + ".mp3";
		try {
			mediaManager.beginRecord(fileName);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Starting the animation is posted to the image view's queue instead of running inline.
		animation = (AnimationDrawable) recordAnim.getBackground();
		recordAnim.post(new Runnable() {
			@Override
			public void run() {
				animation.start();
			}
		});
		// The counter thread loops while MediaManager reports recording, so a stopRecord from save
		// or cancel ends it at its next check.
		new Thread() {// 录音计时
			@Override
			public void run() {
				int i = 0;
				while (mediaManager.isRecord) {
					i += 1;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The counter goes up before each one-second sleep. Recording stops on the
					// pass where i reaches MAX_RECORD_TIME + 1 = 61, which leaves recordSeconds at
					// 59.
					if (i == MAX_RECORD_TIME + 1) {
						mediaManager.stopRecord();
						animation.stop();
					} else {
						// recordSeconds is one behind the displayed seconds. After 4 seconds the
						// label reads 00:00:04 and recordSeconds is 3, which is the lowest value
						// saveRecord accepts.
						recordSeconds = i - 1;
						final String time = "00:00:" + String.format("%02d", i);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								recordTime.setText(time);
							}
						});
					}
				}
			}
		}.start();
	}

	/**
	 * 取消录制 <br>
	 * 
	 */
	private void cancelRecord() {
		// A recording in progress is stopped and its partial file deleted. The counters, the clock
		// label and the animation reset in every case.
		if (mediaManager.isRecord) {
			mediaManager.stopRecord();
			FileUtil.deleteFile(mediaManager.getOutPutFile());
		}
		recordSeconds = 0;
		recordTime.setText("00:00:00");
		if (animation != null) {
			animation.stop();
		}
		dialog.dismiss();
	}

	/**
	 * 播放录音界面的取消 <br>
	 * 
	 */
	private void cancelRecord3() {
		// Leaving the playback pane keeps the clip; only playback and the timer stop. It resets
		// recordTime, not record3Time.
		if (mediaManager.isPlaying)
			mediaManager.stopPlayRecord();
		// 定时器
		if (palyTimer != null)
			palyTimer.cancel();
		dialog.dismiss();
		recordTime.setText("00:00:00");
	}

	/**
	 * 保存录音 完成后的录音 <br>
	 * 
	 */
	private void saveRecord() {
		// Below three seconds the dialog stays open and the counter thread keeps recording.
		if (recordSeconds < 3) {
			ToastUtil.showMessage(this, "录音时间不能少于3秒..");
		} else {
			if (mediaManager.isRecord)
				mediaManager.stopRecord();
			// The length goes into App, where doSend reads it back.
			app.setVoiceLenght(recordSeconds);
			voicePath = mediaManager.getOutPutFile();
			animation.stop();
			isExistVoice = true;
			dialog.dismiss();
		}
	}

	/**
	 * 
	 * 清空内容<br>
	 * 
	 */
	private void clearContent() {
		// Nothing changes until the user confirms. The negative button gets no listener of its
		// own.
		NotiDialog nDialog = new NotiDialog(this, R.style.NotiDialog, "清除所有内容？");
		nDialog.show();
		nDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Resets the counter, the text, the face count and the bold offsets together.
				publish_count.setText("140");
				publish_content.setText("");
				publish_content.setFaceCount(0);
				if (descrTextStyle != null)
					descrTextStyle.clear();
			}
		}).setNegativeListener(null);
	}

	/**
	 * 打开表情显示框 设置成可见
	 */
	private void openFaceDialog() {
		// Toggles the face panel. Opening it first closes the other panels.
		if (isShowFace) {
			isShowFace = false;
			faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4);
			faceBottom.setBackgroundColor(Color.TRANSPARENT);
			// 关闭表情对话框
			publish_faceLayout.setVisibility(View.GONE);
		} else {
			closeAllLayout();
			isShowFace = true;
			faceBottom.setBackgroundResource(R.drawable.send1_bg_button_s);
			faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4_s);
			publish_faceLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Each tap inserts one face at the caret and closes the panel.
		faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4);
		isShowFace = false;
		publish_faceLayout.setVisibility(View.GONE);
		publish_content.insertFace(FaceEditText.symbols[position], publish_content.getEditableText());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes whichever panel is open, checking face, then picture, then title. Only
		// when none is open does it go to confirmExit. The key is consumed either way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 等于系统的返回键
			if (isShowFace) {
				isShowFace = false;// 关闭对话框及隐藏标志位
				faceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button4);
				// 关闭表情对话框
				publish_faceLayout.setVisibility(View.GONE);
				return true;
			}
			if (isShowPic) {
				isShowPic = false;// 关闭对话框及隐藏标志位
				((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
				// 关闭图片对话框
				publish_PicLayout.setVisibility(View.GONE);
				return true;
			}
			if (isShowTitle) {
				isShowTitle = false;// 关闭对话框及隐藏标志位
				titleBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button1);
				highLightlayout.setVisibility(View.GONE);
				return true;
			}
			confirmExit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 左上角一退出按钮
	 * 
	 */
	private void confirmExit() {
		String content = publish_content.getText().toString();
		// Only the content text decides this. The title, picture and voice do not trigger the
		// confirmation.
		if (TextUtils.isEmpty(content)) {
			CommUtils.hintKb(PublishWorkActivity.this, publish_content);
			finish();
		} else {
			NotiDialog nDialog = new NotiDialog(this, R.style.NotiDialog, "处于编辑状态,确定要退出吗？");
			nDialog.show();
			nDialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CommUtils.hintKb(PublishWorkActivity.this, publish_content);
					finish();
				}
			}).setNegativeListener(null);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Counter = 140 minus (length minus 5 per face). Example: 20 characters including 2 faces
		// gives 140 - (20 - 10) = 130.
		publish_count.setText((140 - (publish_content.getText().toString().length() - publish_content.getFaceCount() * 5))
								+ "");
		System.out.println("afterTextChanged");
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	/**
	 * 选择图片、拍照、预览及选择接收者返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("onActivityResult");
		// Gallery result: the URI is resolved to a file path, and a new target path built from the
		// clock keeps the source extension. Both go into App.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK && null != data) {
				Uri uri = data.getData();
				ContentResolver cr = this.getContentResolver();
				String path = CommUtils.getPathFromUri(cr, uri);
				System.out.println("选择目录=" + path);
				if (path != null) {
					String extendName = FileUtil.getExtend(path);
					newFile = Constant.Common.YOUJIAOPIC_PATH + File.separator + System.currentTimeMillis() + extendName;
					app.setNewimgpath(newFile);
					app.setImgpath(path);
					selectedPicture(0, path);
				} else {
					ToastUtil.showMessage(this, "图片获取失败，请尝试其他图片");
				}
			}
		} else if (requestCode == 1) { // 拍摄图片
			// Reads back the paths that setToCamera stored in App.
			if (resultCode == RESULT_OK) {
				imageFilePath = app.getImgpath();
				newFile = app.getNewimgpath();
				System.out.println("拍照返回目录=" + imageFilePath);
				System.out.println("拍照返回新图目录=" + newFile);
				selectedPicture(1, imageFilePath);
			}
		} else if (requestCode == 5) {// 删除图片
			// Only DELETE_PIC removes the picture; other results keep it.
			if (resultCode == ShowPicActivity.DELETE_PIC) {
				removePicture();
			}
		} else if (requestCode == REQUESTCODE_TOSELECT) {
			// Whatever the result code, even a cancelled pick, updateRecipientLabel runs afterwards
			// and refreshes the recipient label.
			if (resultCode == 200) {// 学生来的数据
				if (data != null) {
					selectIndex = data.getIntExtra("selectIndex", 0);
					Serializable serializable = data.getSerializableExtra("selectedData");
					if (selectIndex == 0) {
						selectedGroups = (List<Studentgroup>) serializable;
					} else if (selectIndex == 1) {
						selectedClasses = (List<StudentItems>) serializable;
					} else if (selectIndex == 2) {
						selectedStudents = (List<Studentlist>) serializable;
					}
				}
			} else if (resultCode == SelectTeacherActivity.TO_SELECT_TEACHER) {// 老师来的数据
				if (data != null)
					teacherList = (List<Teacher>) data.getSerializableExtra("customData");
			} else if (resultCode == SelectContactActivity.SELECT_CONTACT) {// 联系人来的数据
				if (data != null) {
					contactList = (List<Contact>) data.getSerializableExtra("backData");
				}
			}
			// 更新结果
			updateRecipientLabel();
		}
	}

	/**
	 * 更新发送给谁？
	 */
	private void updateRecipientLabel() {
		StringBuilder builder = new StringBuilder();
		// Joins the names from the list that matches sendType and selectIndex, with ";" between
		// them, for example groups A and B give "A;B". No names gives "无".
		if (sendType == 0) {// 选择给学生什么群
			if (selectIndex == 0) {
				if (selectedGroups != null && selectedGroups.size() > 0) {
					for (Studentgroup s : selectedGroups) {
						builder.append(s.Groupname).append(";");
					}
					// Drops the trailing separator, so "A;B;" becomes "A;B".
					builder.deleteCharAt(builder.length() - 1);
				} else {
					publish_head2SendTo.setText("无");
				}
			} else if (selectIndex == 1) {
				if (selectedClasses != null && selectedClasses.size() > 0) {
					for (StudentItems s : selectedClasses) {
						builder.append(s.Classname).append(";");
					}
					builder.deleteCharAt(builder.length() - 1);
				} else {
					publish_head2SendTo.setText("无");
				}
			} else if (selectIndex == 2) {
				if (selectedStudents != null && selectedStudents.size() > 0) {
					for (Studentlist s : selectedStudents) {
						builder.append(s.Sname).append(";");
					}
					builder.deleteCharAt(builder.length() - 1);
				} else {
					publish_head2SendTo.setText("无");
				}
			}
		} else if (sendType == 1) {// 发给老师
			if (teacherList != null && teacherList.size() > 0) {
				for (Teacher s : teacherList) {
					builder.append(s.Tname).append(";");
				}
				builder.deleteCharAt(builder.length() - 1);
			} else {
				publish_head2SendTo.setText("无");
			}
		} else {// 订制发送
			if (contactList != null && contactList.size() > 0) {
				for (Contact s : contactList) {
					builder.append(s.getDisplayName()).append(";");
				}
				builder.deleteCharAt(builder.length() - 1);
			} else {
				publish_head2SendTo.setText("无");
			}
		}
		// These last statements settle the label. The "无" set in the empty branches above is
		// written again here.
		publish_head2SendTo.setText(builder.toString());
		if (builder.length() == 0)
			publish_head2SendTo.setText("无");
	}

	/**
	 * Rejects a missing path or a file over MAX_PIC_SIZE. For files over 204,800 bytes the path to
	 * send is App's new image path, otherwise it is the original, for example 150 KB sends the
	 * original and 300 KB the new path. type changes only the log output.
	 */
	private void selectedPicture(int type, String path) {
		if (path != null && !TextUtils.isEmpty(path)) {
			File file = new File(path);
			long size = CommUtils.getFileSize(file);
			if (size > Constant.Publish.MAX_PIC_SIZE) {
				ToastUtil.showMessage(this, "图片大小不能超过5M,请重新选择..");
			} else {
				LogUtil.info("json", "图片大小:" + size);
				LogUtil.info("json", "图片文件 :" + path);
				LogUtil.info("json", "新图片文件 :" + newFile);
				if (type == 0) {
					if (size > 200 * 1024) {
						selectPicPath = app.getNewimgpath();
						selectBitmap = BitmapUtil.fitSizeImgDip(path);
					} else {//如果小于200K就用原图
						selectPicPath = path;
						selectBitmap = BitmapUtil.fitSizeImgDip(path);
					}
				} else {
					if (size > 200 * 1024) {// 取新图显示出来
						System.out.println("走新图");
						selectBitmap = BitmapUtil.fitSizeImgDip(path);
						selectPicPath = app.getNewimgpath();
					} else {
						System.out.println("走原图");
						selectPicPath = path;
						selectBitmap = BitmapUtil.fitSizeImgDip(path);
					}
				}
				// Marks the picture as selected and shows the scaled bitmap on the picture button.
				isSelectPic = true;
				isShowPic = false;
				((ImageView) picBottom.getChildAt(0)).setImageBitmap(selectBitmap);
				// DealPicActivity is started without waiting for a result, and gets the source
				// path and the new target path.
				Intent i = new Intent(this, DealPicActivity.class);
				i.putExtra("picPath", path);
				i.putExtra("newFile", app.getNewimgpath());
				startActivity(i);
			}
		} else {
			ToastUtil.showMessage(this, "你选择的照片已经不存在..");
		}
	}

	/**
	 * 删除图片
	 */
	private void removePicture() {
		// Clearing App's paths means onSaveInstanceState saves an empty path, so a restore skips
		// reloading. isSelectPic false makes doSend send an empty photo URL.
		app.setImgpath("");
		app.setNewimgpath("");
		isSelectPic = false;
		((ImageView) picBottom.getChildAt(0)).setImageResource(R.drawable.send1_down_button2);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Resets the button, the bar and the label to the full length, stops the timer, and sets
		// end so the next tap plays from the start.
		publish_record_image1.setBackgroundResource(R.drawable.record_play_selector);
		mySeekBar.setProgress(0);
		record3Time.setText("00:00:" + String.format("%02d", recordSeconds));
		pause = false;
		remainingSeconds = 0;
		if (palyTimer != null) {
			palyTimer.cancel();
		}
		end = true;
	}

	@Override
	protected void onDestroy() {
		LogUtil.info("json", "onDestroy===============");
		// Releases both DAOs, then stops the timer and any playback before the superclass call.
		groupBiz.finishDao();
		biz.finishDao();
		groupBiz = null;
		biz = null;
		teacherGroup = null;
		teacherList = null;
		studentGroup = null;
		if (palyTimer != null) {
			palyTimer.cancel();
		}
		if (mediaManager.isPlaying)
			mediaManager.stopPlayRecord();
		super.onDestroy();

	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleData(Message msg, Object result, int type) {
		// Async callback. type is GET_CUSTOM_GROUPTYPE for the group fetch or SEND_MESSAGE for the
		// send.
		switch (type) {
		case GET_CUSTOM_GROUPTYPE:// 获取教师制定的list
			if (result != null) {
				// Student groups are stored without opening the popup. Teacher groups get the
				// custom entry appended and open the popup at once.
				if (sendType == 0) {
					StudentGroups main = (StudentGroups) result;
					if (main.Result.equals(ResultCode.RESULT_OK)) {
						studentGroup = main.Studentgroup;
					} else {
						ToastUtil.showMessage(this, R.string.comm_exception_text);
					}
				} else if (sendType == 1) {
					TeacherGroups main = (TeacherGroups) result;
					if (main.Result.equals(ResultCode.RESULT_OK)) {
						teacherGroup = main.Teachergroup;
						TeacherGroup group = new TeacherGroup();
						group.Groupname = "自定义联系人";
						teacherGroup.add(group);

						PopuListAdapter adapter = new PopuListAdapter(this, this, teacherGroup);
						showClassChoiceList(adapter);
					} else {
						ToastUtil.showMessage(this, R.string.comm_exception_text);
					}
				}
			} else {
				ToastUtil.showMessage(this, R.string.comm_exception_text);
			}
			break;
		case SEND_MESSAGE:
			// The loading dialog is dismissed before the result is examined, whatever it is.
			loadingDialog.dismiss();
			if (result != null) {
				BaseEntity entity = (BaseEntity) result;
				LogUtil.info("json", entity.getMessage());
				if (entity.getResult().equals(ResultCode.RESULT_OK)) {
					ToastUtil.showMessage(this, "发送成功..");
					try {
						// The local record keeps the ids and only the attachments actually in use.
						// The activity finishes even if this save fails, after its toast.
						biz.saveMessageIntoDataBase(ids, function, isSelectPic ? selectPicPath : "", isExistVoice ? voicePath : "");
					} catch (SQLException e) {
						ToastUtil.showMessage(this, "发送失败,请重新发送..服务器繁忙");
						e.printStackTrace();
					}
					finish();
				} else {
					ToastUtil.showMessage(this, "发送失败,请重新发送..服务器繁忙");
				}
			} else {
				ToastUtil.showMessage(this, "发送失败,请重新发送..网络不稳定或无网络");
			}
			break;
		}
	}

	/**
	 * 
	 * 选班级列表显示 <br>
	 * 
	 */
	private void showClassChoiceList(PopuListAdapter adapter) {
		mChooseListView.setAdapter(adapter);
		// Focusable with outside touch enabled, plus a background drawable, so a touch outside
		// closes the popup.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.showAsDropDown(mTopLayout, 0, 0);
	}

	private View recordView;

	private LinearLayout publish_bottom1;

	@Override
	public void onclick(View v, int position) {
		// Group tap from PopuListAdapter; only teacher mode reacts. The last index is the appended
		// custom entry: it empties the recipients, sets selectIndex to -1 and shows the custom
		// header.
		if (sendType == 1) {// 发送给老师
			if (position == teacherGroup.size() - 1) {
				teacherList.clear();
				selectIndex = -1;
				selectCustomRecipients();
			} else {
				selectIndex = position;
				selectTeacherGroup(position);
			}
		}

	}

	/**
	 * 
	 * 选择老师分组发送 <br>
	 * 
	 */
	@SuppressWarnings("deprecation")
	private void selectTeacherGroup(int position) {
		// Replaces the recipients with every teacher in the group, each checked, laid out six to a
		// page. Example: 13 teachers give ceil(13 / 6) = 3 pages holding 0–5, 6–11 and 12.
		viewScroller.removeAllViews();
		publish_head1.setVisibility(View.VISIBLE);
		publish_head2.setVisibility(View.GONE);
		int count = 6;
		teacherList.clear();
		teacherList.addAll(teacherGroup.get(position).Items);
		for (Teacher t : teacherList) {
			t.setCheck(true);
		}
		int size = teacherList.size();
		int pageCount = (int) Math.ceil(size * 1.0f / count);
		if (pageCount == 1 || pageCount == 0) {
			pagerIndicator.setVisibility(View.GONE);
		} else {
			pagerIndicator.setVisibility(View.VISIBLE);
		}

		if (teacherList != null && size > 0) {
			for (int i = 0; i <= pageCount - 1; i++) {
				ButtonView3 buttonView;
				// The last page takes what is left; full pages take exactly count.
				if (size < (i + 1) * count) {
					buttonView = new ButtonView3(this, count, teacherList.subList(i * count, size));
				} else {
					buttonView = new ButtonView3(this, count, teacherList.subList(i * count, (i + 1) * count));
				}
				viewScroller.addView(buttonView);
			}
			viewScroller.scrollToScreen(0);
			pagerIndicator.setTotalItems(pageCount);
			pagerIndicator.setCurrentItem(0);
		}
		popupWindow.dismiss();
		// Closes the popup and shows the group's name in the top bar.
		top_bar_tv.setText(teacherGroup.get(position).Groupname);
	}

	/**
	 * 
	 * 选择自定义发送 <br>
	 * 
	 */
	private void selectCustomRecipients() {
		// Switches to the custom-recipient header and refreshes its label from teacherList.
		popupWindow.dismiss();
		publish_head1.setVisibility(View.GONE);
		publish_head2.setVisibility(View.VISIBLE);
		updateRecipientLabel();
	}

	/**
	 * 
	 * 提交信息 <br>
	 * 
	 */
	private void doSend() {
		System.out.println("最后发送出去的图片地址=" + selectPicPath);
		CommUtils.hintKb(this, publish_content);
		// Network is checked here and again just before submitting.
		if (!HttpUtil.isMobileConnected(this)) {
			ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
		} else {
			String string = publish_content.getText().toString().trim();
			String sendText = "";
			// Bold path: renders the content as HTML with spans and without, lets SendUtiles
			// combine the two, swaps <b> and </b> for "[!" and "!]", then strips the rest of the
			// HTML. Example: "a" then bold "T" becomes "a[!T!]".
			if (isBold) {
				try {
					SpannableString s = new SpannableString(publish_content.getText().toString());
					String plainHtml = Html.toHtml(s);
					String markedHtml = SendUtiles.setRightText(Html.toHtml(publish_content.getText()).toString(), plainHtml);
					markedHtml = markedHtml.replaceAll("<b>", "[!");
					markedHtml = markedHtml.replaceAll("</b>", "!]");
					String content = Html.fromHtml(markedHtml).toString();
					// A trailing "!][!", four characters long, is cut off.
					if (content.endsWith("!][!")) {
						sendText = content.substring(0, content.length() - 4);
					} else {
						sendText = content;
					}
				} catch (Exception e) {
					LogUtils.write(sendText, "error", e, true);
				}
			} else {
				sendText = string;
			}
			MessageContent msgContent = new MessageContent();
			String subTitle = getSelectedFlowTitleText();// 标题
			String title = publish_titleEt.getText().toString();// 标题
			msgContent.setSubtitle(subTitle);
			msgContent.setTitle(title);
			msgContent.setMsgcontent(sendText.trim());
			if (isSelectPic) {
				msgContent.setPhotourl(selectPicPath);
			} else {
				msgContent.setPhotourl("");
			}
			if (isExistVoice) {
				msgContent.setVoiceurl(voicePath);
				recordSeconds = app.getVoiceLenght();
				// Formatted as "00:ss", for example 7 becomes "00:07", which initAgainSend parses
				// back.
				msgContent.setVoicelength(String.format("00:%02d", recordSeconds));
				System.out.println("录音长度=" + recordSeconds);
			} else {
				msgContent.setVoiceurl("");
				msgContent.setVoicelength("");
			}

			// Builds the recipient ids for the mode. An empty selection stops here with a toast,
			// before the content check.
			if (sendType == 0) {
				if (selectIndex == 0) {// 群
					ids = biz.buildGroupUserId(selectedGroups);
				} else if (selectIndex == 1) {
					ids = biz.buildSelectedClassId(selectedClasses);
				} else {
					ids = biz.buildSelectedStudentId(selectedStudents);
				}
				if (TextUtils.isEmpty(ids)) {
					ToastUtil.showToast(this, "接收人不能为空.");
					return;
				}
			} else if (sendType == 1) {
				if (teacherList != null && teacherList.size() > 0) {
					ids = biz.buildSelectedTeacherId(teacherList);
				} else {
					ToastUtil.showToast(this, "接收人不能为空.");
					return;
				}
			} else if (sendType == 2) {// 订制
				if (contactList != null && contactList.size() > 0) {
					ids = biz.buildContactIds(contactList);
				} else {
					ToastUtil.showToast(this, "接收人不能为空.");
					return;
				}
			}
			// Needs at least one of: non-blank text, a picture or a voice clip.
			if (TextUtils.isEmpty(publish_content.getText().toString().trim()) && (!isSelectPic) && !isExistVoice) {
				ToastUtil.showToast(this, "内容不能为空.");
			} else {
				if (HttpUtil.isMobileConnected(this)) {
					// 订制的
					if (sendType == 2) {
						// Contact mode submits only the ids and the text with index 0; title,
						// subtitle, picture and voice are not sent.
						biz.submitForm(ids, sendText.trim(), function.getFunctionid(), SEND_MESSAGE, this, sendType, 0);
					} else {
						biz.send(ids, msgContent, function.getFunctionid(), SEND_MESSAGE, this, sendType, selectIndex);
					}
				} else {
					ToastUtil.showMessage(this, R.string.comm_noNetwork_text);
				}
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the preview bitmap, selectIndex, App's picture paths, the recipient list for the
		// current mode (all under one key), and the voice state.
		super.onSaveInstanceState(outState);
		System.out.println("onSaveInstanceState");
		// 选择图片
		outState.putParcelable("selectBitmap", selectBitmap);
		// 选择的哪一个list
		outState.putInt("selectIndex", selectIndex);
		outState.putString("imgpath", app.getImgpath());
		outState.putString("newimgpath", app.getNewimgpath());
		// 选择接收者
		// 根据类型来区分
		if (sendType == 0) {
			if (selectIndex == 0) {
				outState.putSerializable("selectedList", (Serializable) selectedGroups);
			} else if (selectIndex == 1) {
				outState.putSerializable("selectedList", (Serializable) selectedClasses);
			} else if (selectIndex == 2) {
				outState.putSerializable("selectedList", (Serializable) selectedStudents);
			}
		} else if (sendType == 1) {
			outState.putSerializable("selectedList", (Serializable) teacherList);
		} else {
			outState.putSerializable("selectedList", (Serializable) contactList);
		}
		// 录音是否存在
		outState.putBoolean("isExistVoice", isExistVoice);
		// Path and length are saved only when a clip exists.
		if (isExistVoice) {
			outState.putString("voicePath", voicePath);
			outState.putInt("voiceTime", recordSeconds);

		}

	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate, so sendType was already set by normalCome. The list under
		// "selectedList" is cast by mode and selectIndex in the same way it was saved.
		super.onRestoreInstanceState(savedInstanceState);// 恢复图片
		selectBitmap = savedInstanceState.getParcelable("selectBitmap");
		if (selectBitmap != null) {
			((ImageView) picBottom.getChildAt(0)).setImageBitmap(selectBitmap);
		}
		// 恢复第几个
		selectIndex = savedInstanceState.getInt("selectIndex");
		// 恢复Serialabel
		Serializable ser = savedInstanceState.getSerializable("selectedList");
		// 根据类型来区分
		if (sendType == 0) {
			if (selectIndex == 0) {
				selectedGroups = (List<Studentgroup>) ser;
			} else if (selectIndex == 1) {
				selectedClasses = (List<StudentItems>) ser;
			} else if (selectIndex == 2) {
				selectedStudents = (List<Studentlist>) ser;
			}
		} else if (sendType == 1) {
			teacherList = (List<Teacher>) ser;
		} else {
			contactList = (List<Contact>) ser;
		}
		// Teacher mode rebuilds its header: -1 means custom recipients. Otherwise the group list
		// is rebuilt without showing the popup, and then the saved group is selected again.
		if (sendType == 1) {// 给老师发送
			if (selectIndex == -1) {// 默认的-1
				selectCustomRecipients();
			} else {// 其他的
				doClickChooseButton(false);
				selectTeacherGroup(selectIndex);
			}
		}
		// 录音
		isExistVoice = savedInstanceState.getBoolean("isExistVoice");
		if (isExistVoice) {
			voicePath = savedInstanceState.getString("voicePath");
			recordSeconds = savedInstanceState.getInt("voiceTime");
			app.setVoiceLenght(recordSeconds);
			// After a restore, the voice button uses the "3_2" icon variant.
			voiceBottom.getChildAt(0).setBackgroundResource(R.drawable.send1_down_button3_2);
		}
		// Reloads the saved picture through selectedPicture, which repeats the size checks and
		// opens DealPicActivity again. A removed picture left an empty path.
		String imgpath = savedInstanceState.getString("imgpath");
		if (!TextUtils.isEmpty(imgpath)) {
			app.setImgpath(imgpath);
			app.setNewimgpath(savedInstanceState.getString("newimgpath"));
			imageFilePath = imgpath;
			selectedPicture(1, imgpath);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Any focus change closes the panels. On gaining focus, the scroll view moves to the
		// focused view's window y coordinate.
		LogUtil.info("json2", "获得了焦点 ");
		int[] location = new int[2];
		closeAllLayout();
		if (hasFocus) {
			v.getLocationInWindow(location);
			downScrollView.setY(location[1]);
		}
	}
}
