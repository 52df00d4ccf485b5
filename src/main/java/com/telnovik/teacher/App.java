/*
 * Holds process-wide state that screens share through the Application object. onCreate copies the
 * display's pixel width, height and density into static fields once. The instance fields for image
 * paths, a voice length and a message list are set and read by other screens through the getters
 * and setters.
 */
package com.telnovik.teacher;

import android.app.Application;
import android.util.DisplayMetrics;

import com.telnovik.teacher.bean.Message;

import java.util.List;

public class App extends Application {

	/**
	 * 是否打印log的开关
	 */
	private static final boolean isLog = false;

	/**
	 * Starts as null, so getInfos returns null until setInfos has been called.
	 */
	private List<Message> infos = null;

	private String imgpath;
	private String newimgpath;
	private int voiceLenght;// 语音时长

	/**
	 * These static fields stay zero until onCreate has run. They are not updated later, for
	 * example after a rotation.
	 */
	public static int WIDTH, HEIGHT;
	public static float PIXEL_DENSITY;

	public int getVoiceLenght() {
		return voiceLenght;
	}

	public void setVoiceLenght(int voiceLenght) {
		this.voiceLenght = voiceLenght;
	}

	public String getNewimgpath() {
		return newimgpath;
	}

	public void setNewimgpath(String newimgpath) {
		this.newimgpath = newimgpath;
	}

	public String getImgpath() {
		return imgpath;
	}

	public void setImgpath(String imgpath) {
		this.imgpath = imgpath;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DisplayMetrics dm = getResources().getDisplayMetrics();
		WIDTH = dm.widthPixels;
		HEIGHT = dm.heightPixels;
		PIXEL_DENSITY = dm.density;

	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public List<Message> getInfos() {
		return infos;
	}

	public void setInfos(List<Message> infos) {
		this.infos = infos;
	}
}
