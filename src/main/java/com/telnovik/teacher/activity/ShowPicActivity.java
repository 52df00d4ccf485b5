/*
 * Shows the picture whose file path arrives in the intent extra "picPath" and lets the user
 * discard it. onCreate inflates the layout, wires both buttons in initView, then decodes the file
 * in initData, and a file that cannot be decoded closes the screen at once. The delete button
 * clears both image paths held by App and returns DELETE_PIC to the caller, while the top-left
 * button only closes. The decoded bitmap is passed to BitmapUtil.recyleBitmap in onDestroy.
 */
package com.telnovik.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.telnovik.teacher.App;
import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.utils.LogUtil;

/**
 * Description:显示选中图片
 */
public class ShowPicActivity extends BaseActivity implements
		View.OnClickListener {
	private ImageView look_pic;
	private ImageButton look_delete;
	private Bitmap selectBitmap;
	private App app;
	private Button top_left_btn;
	private String path;
	/**
	 * Result code set just before finishing on delete, for the calling screen to compare in its
	 * result handling.
	 */
	public static final int DELETE_PIC = 5;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		initView();
		initData();
    }

	private void initView() {
		top_left_btn = (Button) findViewById(R.id.top_left_btn);
		look_pic = (ImageView) findViewById(R.id.look_pic);
		look_delete = (ImageButton) findViewById(R.id.look_delete);
		look_delete.setOnClickListener(this);
		top_left_btn.setOnClickListener(this);
	}
	private void initData() {
		app = (App) getApplicationContext();
		path=getIntent().getStringExtra("picPath");
		// decodeFile yields null for a missing or undecodable file, and the branch below then
		// finishes instead of showing an empty view.
		selectBitmap = BitmapFactory.decodeFile(path);
		LogUtil.info("json", "sadfsadfsda"+path);
		if (selectBitmap != null) {
			look_pic.setImageBitmap(selectBitmap);
		} else {
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.look_delete:		
			app.setImgpath("");
			app.setNewimgpath("");			
			this.setResult(DELETE_PIC);
			this.finish();
			break;
		case R.id.top_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BitmapUtil.recyleBitmap(selectBitmap);
	}

	@Override
	public void finish() {
		super.finish();
		System.exit(0);
	}
}
