/*
 * Shows one message in detail, lets the user page through the App's message list, play the
 * message's voice recording with a countdown, open its picture, or resend it. onCreate reads the
 * message, flag and what from the intent and binds the views; setViewContent then fills the screen
 * for one message, and the up/down buttons move currentMsgIndex within infos and call it again.
 * Voice and picture files are looked up in a local cache folder under a name taken from the URL
 * and downloaded when absent. Playback state (the animation, accountTimer and seconds) is shared
 * by onClick, the Handler and playStop, which restores the button and the shown length.
 */
package com.telnovik.teacher.send;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.App;
import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.activity.PicPreViewActivity;
import com.telnovik.teacher.activity.PublishWorkActivity;
import com.telnovik.teacher.bean.CacheData;
import com.telnovik.teacher.bean.Function;
import com.telnovik.teacher.bean.MessageType;
import com.telnovik.teacher.bean.MessageTypes;
import com.telnovik.teacher.biz.BoxBiz;
import com.telnovik.teacher.biz.MainBiz;
import com.telnovik.teacher.json.GsonParser;
import com.telnovik.teacher.net.NetUtility;
import com.telnovik.teacher.net.OnProgressListener;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.utils.Constant;
import com.telnovik.teacher.utils.DateUtil;
import com.telnovik.teacher.utils.FileUtil;
import com.telnovik.teacher.utils.MediaManager;
import com.telnovik.teacher.utils.ToastUtil;
import com.telnovik.teacher.view.MyTextView;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SmsInfoActivity extends BaseActivity implements View.OnClickListener, MediaPlayer.OnCompletionListener{
	private static final String TAG = SmsInfoActivity.class.getSimpleName();
	private Button mTopLeftBtn = null;
	private TextView mTitleTv = null;
	private Button mTopRightBtn = null;
	private Button mTopBtnUp = null;
	private Button mTopBtnDown = null;
	private LinearLayout mTopLayout = null;
	private TextView sms_info_time_tv = null;
	private ImageView mSoundBtn = null;
	private ImageView mSMSInfoPic = null;
	private Button mSendBtn = null;
	private TextView sms_info_time = null;
	private TextView sms_info_name = null;
	private TextView sms_info_flag = null;
	private MyTextView sms_info_content = null;
	private LinearLayout sms_info_sound_ly = null;
	private TextView sms_info_men = null;
	
	private int flag = 0;	//标志：0是发件箱过来的，1是收件箱
	private int what = 0;	//what不为2 直接关闭，what =2时跳到收件箱
	/**
	 * 当前的所有符合条件的消息数据,
	 */
	private List<com.telnovik.teacher.bean.Message> infos = null;
	/**
	 * 数据工具类,在短信收件箱里面要用到
	 */
	private BoxBiz mesDao = null;
	/**
	 * 当前的短信
	 */
	private com.telnovik.teacher.bean.Message currentM = null;
	/**
	 * 当前短信的索引位置
	 */
	private int currentMsgIndex = 0;
	/**
	 * 语音URL
	 */
	private String voiceUrl = null;
	/**
	 * 下载成功后 语音的本地路径
	 */
	private String voicePath = null;
	/**
	 * 图片URL
	 */
	private String picUrl = null;
	/**
	 * 语音播放器
	 */
	private MediaManager voicePlayer = null;
	/**
	 * 语音播放动画
	 */
	private AnimationDrawable animDance;
	/**
	 * 显示图片加载
	 */
	private LinearLayout ShowPicProcess = null;
	
	private MainBiz mainBiz;
	private List<Function> functions;
	private List<MessageType> messageTypes;
	private App app = null;
	private NotificationManager nm = null;
	

	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_info);
		app = (App) getApplicationContext();
		nm = (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// Removes the notification that was posted with id 1 as soon as the detail screen opens.
		nm.cancel(1);
		mTopLeftBtn = (Button) findViewById(R.id.top_bar_left_btn);
		mTitleTv = (TextView) findViewById(R.id.top_bar_tv);
		mTopRightBtn = (Button) findViewById(R.id.top_bar_right_btn);
		mTopLayout = (LinearLayout) findViewById(R.id.top_bar_layout);

		sms_info_time = (TextView) findViewById(R.id.sms_info_time);
		sms_info_name = (TextView) findViewById(R.id.sms_info_name);
		sms_info_men = (TextView) findViewById(R.id.sms_info_men);
		sms_info_content = (MyTextView) findViewById(R.id.sms_info_content);
		// Disabling the view and hiding its cursor keeps the message text display-only.
		sms_info_content.setEnabled(false);
		sms_info_content.setCursorVisible(false);

		mTopBtnDown = (Button) findViewById(R.id.top_bar_btn_down);
		mTopBtnUp = (Button) findViewById(R.id.top_bar_btn_up);
		sms_info_flag = (TextView) findViewById(R.id.sms_info_flag);
		mSoundBtn = (ImageView) findViewById(R.id.sms_info_sound_btn);
		// The background must be this animation resource before getBackground is cast to
		// AnimationDrawable below, or the cast would fail.
		mSoundBtn.setBackgroundResource(R.anim.play_animaiton);
		mSMSInfoPic = (ImageView) findViewById(R.id.sms_info_pic);
		mSendBtn = (Button) findViewById(R.id.sms_info_again_send);
		sms_info_sound_ly = (LinearLayout) findViewById(R.id.sms_info_sound_ly);
		sms_info_time_tv = (TextView) findViewById(R.id.sms_info_time_tv);
		// 得到 AnimationDrawable 对象
		animDance = (AnimationDrawable)mSoundBtn.getBackground();
		ShowPicProcess = (LinearLayout) findViewById(R.id.sms_info_process_ly);

		mTopLayout.setVisibility(View.VISIBLE);
		mTitleTv.setText("详情");
		mTopRightBtn.setVisibility(View.GONE);
		mTopLeftBtn.setOnClickListener(this);
		mTopBtnDown.setOnClickListener(this);
		mTopBtnUp.setOnClickListener(this);
		mSendBtn.setOnClickListener(this);
		mSMSInfoPic.setOnClickListener(this);
		mSoundBtn.setOnClickListener(this);

		currentM = (com.telnovik.teacher.bean.Message) this.getIntent().getSerializableExtra("SMS");// 当前的短信
		// Bundle.getInt returns 0 for an absent key, so a missing flag means outbox mode and a
		// missing what means a plain finish on back.
		flag = this.getIntent().getExtras().getInt("flag");
		what = this.getIntent().getExtras().getInt("what");
		
		mainBiz = new MainBiz(this);
		


		infos = new ArrayList<com.telnovik.teacher.bean.Message>();
		// The list comes from the App, and onDestroy clears it and resets the App's reference, so
		// it is only valid while this screen is open.
		infos = app.getInfos();// 短信列表
		mesDao = new BoxBiz(this);
		voicePlayer = new MediaManager();
		voicePlayer.setOnCompetionListener(this);
		// The view is filled before the index search, so the shown message comes from the intent
		// even if it is absent from infos, in which case the index falls back to 0.
		setViewContent(currentM);
		if (flag == 0) {
			sms_info_men.setText("收件人:");
		} else {
			sms_info_men.setText("发件人:");
			mSendBtn.setVisibility(View.GONE);
		}
		currentMsgIndex = searchIndexByThisMsg(currentM);
	}

    private Timer accountTimer;
    private int seconds = 0;

	      /**
	       * Created on the main thread, so countdown ticks posted from the Timer thread update the
	       * label there. Each message 100 lowers seconds by one, floored at 0, and shows it as
	       * "00:SS": seconds 5 becomes 4 and shows "00:04".
	       */
	      private Handler handler = new Handler(){
	          @Override
	          public void handleMessage(Message msg) {
	              
	              super.handleMessage(msg);
	              if(msg.what == 100){
	          		if(seconds > 0){
	          			seconds--;
	          			sms_info_time_tv.setText(String.format("00:%02d", seconds));
	          		}
	              }
	          }
	      };
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.top_bar_left_btn:
			// With what 2 the user is sent back to InboxActivity with the same flag; otherwise the
			// screen just closes.
			if (what ==2) {
				Intent intent = new Intent(
						SmsInfoActivity.this, InboxActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
		
			break;
		case R.id.sms_info_again_send:// 再次发送
				againSend();
			break;
		case R.id.sms_info_sound_btn:// 播放声音
			// The button stays disabled until playStop re-enables it, so a second tap cannot start
			// a second playback and a second Timer.
			mSoundBtn.setEnabled(false);
			
			try {
				if(voicePlayer!=null) {
					voicePlayer.playRecord(voicePath);
					animDance.start();
					// 计时间隔秒
					accountTimer = new Timer(true);
					accountTimer.schedule(new TimerTask() {
						
						@Override
						public void run() {
							handler.sendEmptyMessage(100);
							
						}
					}, 1000, 1000);
					
					
				} else {
					ToastUtil.showMessage(this, "录音文件出错");
				}
			
			} catch (IOException e) {
				e.printStackTrace();
				// A failed start resets the button, animation, timer and label just as a normal
				// stop does.
				playStop();
			}

			break;
		case R.id.sms_info_pic:// 查看图片
			Intent intent = new Intent(SmsInfoActivity.this,
					PicPreViewActivity.class);
			// Inbox pictures live in the cache folder under the URL's last segment, as
			// setViewContent stores them: ".../x/b.jpg" gives YOUJIAOPIC_PATH + separator +
			// "b.jpg". Outbox pictures use the message's own local path.
			if (flag == 1) {
				String picUrl = currentM.getContent().getPhotourl();
				String picName = picUrl.substring(picUrl.lastIndexOf("/") + 1,
						picUrl.length());
				String path = Constant.Common.YOUJIAOPIC_PATH + File.separator
						+ picName;
				intent.putExtra("picPath", path);
			} else if (flag == 0) {
				intent.putExtra("picPath", currentM.getPicLocationPath());
			}
			startActivity(intent);
			break;
		case R.id.top_bar_btn_up:

			// Before the previous message is shown, the text is cleared and any playback is
			// stopped and reset, so the old recording's timer and label do not carry over.
			if ((currentMsgIndex - 1) >= 0) {
				currentMsgIndex = currentMsgIndex - 1;
				sms_info_content.setText("");
				if(voicePlayer!=null) {
					if(voicePlayer.isPlaying) {
						voicePlayer.stopPlayRecord();
					}
				}
				playStop();
				setViewContent(infos.get(currentMsgIndex));
			} else {
				ToastUtil.showMessage(this, "没有上一页");
			}
			break;
		case R.id.top_bar_btn_down:
			// The last valid index is infos.size() - 1, so paging stops there with a toast.
			if ((currentMsgIndex + 1) <= (infos.size() - 1)) {
				currentMsgIndex = currentMsgIndex + 1;
				sms_info_content.setText("");
				if(voicePlayer!=null) {
					if(voicePlayer.isPlaying) {
						voicePlayer.stopPlayRecord();
					}
				}
				playStop();
				setViewContent(infos.get(currentMsgIndex));
			} else {
				ToastUtil.showMessage(this, "没有下一页");
			}
			break;

		default:
			break;
		}

	}

	
	/**
	 * Rebuilds the publishing inputs from cached JSON stored under "get_functions" and
	 * "getMessageTypes", so it expects both cache entries to exist. It finds the function and
	 * message type matching this message's functionid and opens PublishWorkActivity with where 2
	 * plus the function, message type and message.
	 */
	private void againSend() {

		CacheData data = mainBiz.getCacheData("get_functions");
		functions = GsonParser.getInstance().getFunctionsEntity(data.getJsonStr()).getFunctions();
			Function function = mainBiz.getFunctionById(
					functions, currentM.getFunctionid());
			data = mainBiz.getCacheData("getMessageTypes");
			MessageTypes messageTypes = GsonParser.getInstance().getMessageTypesEntity(data.getJsonStr());
			this.messageTypes = messageTypes.getMessagetype();
            MessageType messageType = mainBiz.getMessageTypeByFunctionId(this.messageTypes, currentM.getFunctionid());
            Intent intent = new Intent(this, PublishWorkActivity.class);
            Bundle bundle = new Bundle();
            intent.putExtra("where", 2);
            bundle.putSerializable("function", function);
            bundle.putSerializable("messageType", messageType);
            bundle.putSerializable("message", currentM);
            intent.putExtras(bundle);
            startActivity(intent);
    	
	}

	// 搜索出当前的短信在查询出infos里面的索引位置
	private int searchIndexByThisMsg(com.telnovik.teacher.bean.Message m) {
		// The loop does not stop at a match, so the last message with an equal mid gives the
		// index. A NullPointerException ends the search and keeps whatever index was found so far,
		// 0 if none.
		int index = 0;
		try{
			for (int y = 0; y < infos.size(); y++) 
			{ // 找到 mid 相同的消息
				if (infos.get(y).getMid().equals(m.getMid())) {
					index = y;
				}
			}
		}catch(NullPointerException exception){
			
		}
		return index;
	}

	@Override
	protected void onDestroy() {
		
		// Releases the shared message list, stops any playback and cancels the countdown timer so
		// no tick reaches the handler after the screen is gone.
		app.setInfos(null);
		currentM = null;
		mesDao = null;
		voicePlayer.stopPlayRecord();
		voicePlayer = null;
		if(infos!=null) {
			infos.clear();
		}
		if(accountTimer!=null) {
			accountTimer.cancel();
		}
		System.gc();
		super.onDestroy();
	}

	/**
	 * 设置控件内容
	 * 
	 * @param currentM
	 *            消息
	 */
	private void setViewContent(com.telnovik.teacher.bean.Message currentM) {
		System.out.println("显示秒数="+(currentM.getContent() != null ? currentM.getContent().getVoicelength() : null));
		//对比 收件箱和发件箱
		this.currentM = currentM;
		long timeLong = DateUtil.getTimeByLong(currentM.getSendtime());
		String timeString = DateUtil.GetDateStringMethod(timeLong);
		sms_info_time.setText(timeString);
		sms_info_name.setText(currentM.getTname());
		// For flag 0 the recipients are shown. For flag 1 the sender is shown and the message's
		// status is set to 1 in the local store, with a SQLException only printed.
		if (flag == 0) {
			sms_info_name.setText(currentM.getReceiveNames());
		} else if (flag == 1) {
			sms_info_name.setText(currentM.getTname());
			try {
				mesDao.updateStatus(currentM, 1);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		// With no content there is nothing to strip, title, play or show, so the placeholder text
		// is set and the method returns before voiceUrl and picUrl are read.
		if (currentM.getContent() == null) {
			sms_info_content.setText("无内容");
			sms_info_sound_ly.setVisibility(View.GONE);
			mSMSInfoPic.setVisibility(View.GONE);
			return;
		}
		
		//将内容末尾的“!][!”标记去掉
		String content = currentM.getContent().getMsgcontent();	//内容
		String aString="";	//内容里倒数第一个字符到第四个字符
		String bString=content;	//删除之后的内容
		// Strips a trailing "!][!" marker: "Hello!][!" becomes "Hello". Text under four characters
		// gets a placeholder that never equals the marker, so it is shown unchanged.
		if (content.length()>=4) {
			aString=content.substring(content.length()-4, content.length());
		}else {
			aString="随便一个字符";
		}
		if (aString.equals("!][!")) {
			bString= content.substring(0, content.length()-4);
		}
		sms_info_content.setText(bString);
			
		String titleString = currentM.getContent().getTitle();
		String subTitleString = currentM.getContent().getSubtitle();
		// The header is "title_subtitle" when both are present, whichever one exists when only one
		// is, and "无标题" when neither is.
		if (titleString==null||titleString.length()==0) {
			if (subTitleString==null||subTitleString.length()==0) {
				sms_info_flag.setText("无标题");
			}else {
				sms_info_flag.setText(subTitleString);
			}
		}else {
			if (subTitleString==null||subTitleString.length()==0) {
				sms_info_flag.setText(titleString);
			}else {
				sms_info_flag.setText(titleString+"_"+subTitleString);
			}
		}
		
		voiceUrl = currentM.getContent().getVoiceurl();// 声音URL
		picUrl = currentM.getContent().getPhotourl();// 图片URl
		if (voiceUrl != null && !voiceUrl.equals("")) {
			
			sms_info_sound_ly.setVisibility(View.VISIBLE);
			sms_info_time_tv.setText(currentM.getContent().getVoicelength());
			System.out.println("声音长度="+currentM.getContent().getVoicelength());
			String voiceName = voiceUrl.substring(voiceUrl.lastIndexOf("/"),
					voiceUrl.length());
			String s=currentM.getContent().getVoicelength();
			
			// Only the part after the first colon is parsed, giving 15 for "0:15". With no colon,
			// indexOf gives -1 and the whole string is parsed.
			seconds = Integer.parseInt(s.substring(s.indexOf(":") + 1, s.length()));
			final String path = Constant.Common.YOUJIAOPIC_PATH + File.separator
					+ voiceName;
			// A recording already in the cache is reused without downloading; otherwise voicePath
			// is set only when the download succeeds.
			if (new File(path).exists()) {
				voicePath = path;
			} else {
				NetUtility.download(voiceUrl, path, new OnProgressListener() {

					@Override
					public void onProgressUpdate(long progress, long max) {

					}

					@Override
					public void onPreExecute() {
						// The sound row stays hidden while the recording downloads, so it cannot
						// be played before the file exists.
						sms_info_sound_ly.setVisibility(View.GONE);
					}

					@Override
					public void onPostExecute(boolean succeed) {
						// A download that ends after the user paged to another message leaves
						// that message's sound row and voicePath alone.
						boolean shown = SmsInfoActivity.this.currentM == currentM;
						if (succeed && shown) {
							sms_info_sound_ly.setVisibility(View.VISIBLE);
							System.out.println("下载声音ok");
							voicePath = path;
						} else if (!succeed) {
							if (shown) {
								voicePath = null;
							}
							try {
								// Deletes the failed download so the exists() check does not
								// later take a partial file for the recording.
								FileUtil.delFile(path);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				});
			}

		} else {
			sms_info_sound_ly.setVisibility(View.GONE);
		}
		
		// 收件箱：显示或下载网络图片；发件箱：显示本地图片
		if (flag == 1) {
			// The picture is shown only when the message has a non-empty photo URL; otherwise the
			// image view is hidden.
			if (picUrl != null && !picUrl.equals("")) {
				mSMSInfoPic.setVisibility(View.VISIBLE);
				String picName = picUrl.substring(
						picUrl.lastIndexOf("/") + 1, picUrl.length());
				final String path = Constant.Common.YOUJIAOPIC_PATH
						+ File.separator + picName;
				// A cached picture is loaded and scaled by BitmapUtil right away, without a
				// download.
				if (new File(path).exists()) {
					Bitmap bitmap =
							BitmapUtil.fitSizeImgDip(path);
					mSMSInfoPic.setImageBitmap(bitmap);
				} else {
					NetUtility.download(picUrl, path,
							new OnProgressListener() {

								@Override
								public void onProgressUpdate(long progress,
										long max) {

								}

								@Override
								public void onPreExecute() {
									// While the picture downloads, the paging buttons are hidden
									// so the user cannot move to another message mid-download, and
									// onPostExecute shows them again whether or not the download
									// succeeded.
									mSMSInfoPic.setVisibility(View.GONE);
									ShowPicProcess.setVisibility(View.VISIBLE);
									mTopBtnDown.setVisibility(View.GONE);
									mTopBtnUp.setVisibility(View.GONE);
								}

								@Override
								public void onPostExecute(boolean succeed) {
									if (succeed) {
										mSMSInfoPic.setVisibility(View.VISIBLE);
										Bitmap bitmap = 
												BitmapUtil.fitSizeImgDip(path);
										mSMSInfoPic.setImageBitmap(bitmap);
										ShowPicProcess.setVisibility(View.GONE);
									} else {
										ShowPicProcess.setVisibility(View.GONE);
										try {
											// Deletes the failed file so a later visit does not
											// find a partial picture through the exists() check.
											FileUtil.delFile(path);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
									mTopBtnDown.setVisibility(View.VISIBLE);
									mTopBtnUp.setVisibility(View.VISIBLE);
								}

							});
				}

			} else {
				mSMSInfoPic.setVisibility(View.GONE);
			}
		} else if (flag == 0) {
			ShowPicProcess.setVisibility(View.GONE);
			mSMSInfoPic.setVisibility(View.VISIBLE);
			// Outbox messages show the picture from their stored local path, and the image view is
			// hidden when there is none.
			if(currentM.getPicLocationPath()!=null){
				Bitmap bitmap = 
						BitmapUtil.fitSizeImgDip(currentM.getPicLocationPath());
				mSMSInfoPic.setImageBitmap(bitmap);
			}else{
				ShowPicProcess.setVisibility(View.GONE);
				mSMSInfoPic.setVisibility(View.GONE);
			}
			
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
 
		// Back is handled the same way as the top-left button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (what==2) {
				Intent intent = new Intent(
						SmsInfoActivity.this, InboxActivity.class);
				intent.putExtra("flag", flag);
				startActivity(intent);
				finish();
			}else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onStop() {
		// Leaving the screen stops playback and resets the button, animation, timer and label.
		if(voicePlayer!=null) {
			voicePlayer.stopPlayRecord();
		}
		playStop();
		super.onStop();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Called when the player finishes, so the countdown and animation stop with the sound.
		playStop();
	}
	
	/**
	 * 播放完毕或停止播放之后 对界面的信息处理
	 */
	private void playStop(){
		// Re-enables the sound button that onClick disabled.
		mSoundBtn.setEnabled(true);
		if(animDance!=null){
			animDance.stop();
		}
		if(accountTimer!=null) {
			// A cancelled Timer cannot be rescheduled, which is why onClick creates a new one for
			// each playback.
			accountTimer.cancel();
		}
		if(currentM!=null && currentM.getContent()!=null){
			String s=currentM.getContent().getVoicelength();
			if(s!=null&&!"".equals(s)){
				// Restores seconds and the label to the recording's full length, so the next
				// playback counts down from the start.
				seconds = Integer.parseInt(s.substring(s.indexOf(":") + 1, s.length()));
				
	    		sms_info_time_tv.setText(s);
			}
		}
	}
}
