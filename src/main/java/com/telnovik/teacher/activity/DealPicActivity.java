/*
 * Screenless step that reads the "picPath" and "newFile" extras and stores both paths on App. It
 * writes a resized copy of the source image to the new path, then frees the bitmap and closes.
 */
package com.telnovik.teacher.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.telnovik.teacher.App;
import com.telnovik.teacher.R;
import com.telnovik.teacher.utils.BitmapUtil;

public class DealPicActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		App app = (App) getApplicationContext();
		setContentView(R.layout.activity_dealpic);

		Intent intent = getIntent();// 获取已有的intent对象
		String path = intent.getStringExtra("picPath");
		System.out.println("处理图片界面-------原图目录=" + path);
		String file = intent.getStringExtra("newFile");
		System.out.println("处理图片界面-------新图目录=" + file);

		app.setImgpath(path);
		app.setNewimgpath(file);

		// The source is decoded with the helper's size factor, and the result is saved straight to
		// the new file.
		Bitmap selectBitmap = BitmapUtil.fitSizeImg(path, 2);
		BitmapUtil.saveBitmapToSDCard(selectBitmap, file);

		// The bitmap is recycled once it is saved, so it must not be used after this line.
		BitmapUtil.recyleBitmap(selectBitmap);
		finish();
		// Ends the whole process, not just this activity.
		System.exit(0);
	}
}
