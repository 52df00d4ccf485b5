/*
 * Groups the app's fixed values into nested holder classes: broadcast action strings, login
 * endpoint and login type codes, local storage directories, string codes exchanged with the
 * backend, the main feature keys, group types, an upload size limit and timing settings. None of
 * it holds behaviour; other classes read the fields directly, and the directory paths are computed
 * once, when Common is first loaded.
 */
package com.telnovik.teacher.utils;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Constant {
	public static class Service
	{
		public static final String GET_TOKEN = "android.net.conn.GET_TOKEN";
	}
	
	public static class YXBroadcast{
		
		public static final String EXITINTENT = "android.intent.action.yx.exit";
		public static final String MSGINTENT = "android.intent.action.yx.receive";
		
	}

	/**
	 * 登录地址
	 * @{LOGIN_URL}
	 */
	public static class Login {
		public static final String LOGIN_URL = "http://app.example/interface/HttpHandler.ashx";
		public static final String LOGIN_TYPE_PARENT = "1";
		public static final String LOGIN_TYPE_TEACHER = "2";
		// 通信地址 
		public static String VISIT_URL = "";
	}
	/**
	 * 公共参数
	 * @{TELNOVIK_PATH} 			    	优校本地路径
	 * @{YOUJIAOPIC_PATH}				图片存储本地路径
	 * @{ROM_PATH}						获取本地存储数据路径
	 * @{SEX_MALE}						学生性别
	 * @{SEX_FEMALE}					学生性别
	 */
	public static class  Common{
		/**
		 * Read from Environment once, when Common is initialised; each path below appends
		 * File.separator and a folder name to the one before, so a root of /sdcard gives
		 * TELNOVIK_PATH /sdcard/telnovik and YOUJIAOPIC_PATH /sdcard/telnovik/xxt_teacher/pic.
		 */
		public static final String SDCARD_Path = Environment.getExternalStorageDirectory().getAbsolutePath(); // SD卡路径
		public static final String TELNOVIK_PATH = Common.SDCARD_Path + File.separator + "telnovik";	    // 优校根目录
		public static final String YOUXING_PATH = Common.TELNOVIK_PATH + File.separator + "xxt_teacher"; // 项目根目录
		public static final String YOUJIAOPIC_PATH = Common.YOUXING_PATH + File.separator +"pic";		// 图片存储根路径
		public static final String YOUJIAOSOUND_PATH = Common.YOUXING_PATH +File.separator+"sound";		// 录音存储根路径		
		public static final String ROM_PATH = Environment.getDataDirectory().getAbsolutePath();		//  ROM 存储路径
		public static final String ROM_PIC_PATH=Common.ROM_PATH + File.separator + "pic";				// 保存头像图片
		public static final String ROM_SOUND_PATH=Common.ROM_PATH + File.separator + "sound";			// 保存录音文件	
		public static final String PIC_EXTEND = "yjxx";			 										// 保存图片扩展名								
		public static final String SEX_MALE = "1";			 											// 表示男生(从后台获取的sex参数)
		public static final String SEX_FEMALE = "0";			 										// 表示女生(从后台获取的sex参数)		
		public static final String IS_TRUE = "1";			 											// 布尔参数转换true
		public static final String IS_FALSE = "0";			 											// 布尔参数转换false
		/**
		 * Request codes that choose which classes a class-info query returns; like the other codes
		 * here they are strings, not ints.
		 */
		public static final String GETCLASSINFO_ALL_TYPE="0";				// 获取所有班级
		public static final String GETCLASSINFO_GID_Type="1";				// 根据GID获取班级
		public static final String GETCLASSINFO_PROFRESSER_TYPE="2";		// 获取带课所有班级
		
	}

	public static class Main {

		/**
		 * Filled by the static block below even though the constants it adds are declared after
		 * it: they are compile-time String constants, so their values are inlined and the list
		 * never receives null. COMMONCLASS, STUDNETINFO and FAMILYSMS are left out of it.
		 */
		public static final List<String> serviceKeys = new ArrayList<String>();
		static {
			serviceKeys.add(Main.TMESSAGE);
			serviceKeys.add(Main.SMESSAGE);
			serviceKeys.add(Main.GROUPMANAGER);
			serviceKeys.add(Main.ALREADYSEND);
			serviceKeys.add(Main.SYSTEMSETTING);
			serviceKeys.add(Main.LETTERBOX);

		}

		public static final String TMESSAGE = "TMessage";
		public static final String SMESSAGE = "SMessage";
		public static final String GROUPMANAGER = "GroupManager";
		public static final String ALREADYSEND = "AlrerdySend";
		public static final String SYSTEMSETTING = "SystemSetting";
		public static final String LETTERBOX = "LetterBox";
		public static final String COMMONCLASS = "CMCLASS";

		// 下边为家校功能
		public static final String STUDNETINFO = "StudentInfo";
		public static final String FAMILYSMS = "FamilySMS";
	}

	/**
	 * @{GROUPTYPE_SCHOOL} 				学校分组类型
	 *                                  
	 * @{GROUPTYPE_FAMILY} 	      		家庭分组类型
	 */
	public static class Group{
		public static final String GROUPTYPE_SCHOOL="1";
		public static final String GROUPTYPE_FAMILY="0";
		
	}
	
	/**
	 * 发表参数
	 * @{MAX_PIC_SIZE} 					图片大小上限
	 * 
	 */
	public static class Publish {
		/**
		 * Integer arithmetic 5 × 1024 × 1024 = 5,242,880, stored as a long.
		 */
		public static final long MAX_PIC_SIZE = 5 * 1024 * 1024;
	}
	
	/**
	 * 相关配置设置
	 * @{APP_KEY} 					 	应用标识
	 * @{GETTOKEN_PERTIME}				相隔多少时间请求token
	 * 
	 */
	public static class Setting {
		public static final String APP_KEY="yjxx_teacher";
		public static final int GETTOKEN_PERTIME = 1500000;
		public static final int SMSSecoud = 60;
	}
}
