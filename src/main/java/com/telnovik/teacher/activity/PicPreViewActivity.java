/*
 * Shows a full-size picture whose file path arrives in the picPath extra, decoding it on a
 * background thread while a progress bar spins. The thread stores the result in mBitmap and
 * signals handler. The handler hides the progress bar and either shows the bitmap in the
 * ZoomImageView or closes the screen when decoding returned null.
 */
package com.telnovik.teacher.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.telnovik.teacher.BaseActivity;
import com.telnovik.teacher.R;
import com.telnovik.teacher.utils.BitmapUtil;
import com.telnovik.teacher.view.ZoomImageView;

/**
 * @名称：PicPreViewActivity
 * @描述：查看图片大图
 *  
 */
public class PicPreViewActivity extends BaseActivity implements View.OnClickListener {

    /**返回按钮* */
    private Button top_left_btn;
    /**查看大图* */
    private ZoomImageView look_pic;
    /**删除照片* */
    public static final int DELETE_PIC = 5;
    private Bitmap mBitmap;
    private ProgressBar progressBar;

    /**
     * Created while the activity is constructed on the main thread, so handleMessage runs there
     * and may touch the views. The message content is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            progressBar.setVisibility(View.GONE);
            if (mBitmap != null) {
                look_pic.setImageBitmap(mBitmap);
            } else {
                finish();
            }
        };
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        initView();
        initData();
    }

    private void initView() {
        top_left_btn = (Button) findViewById(R.id.top_left_btn);
        look_pic = (ZoomImageView) findViewById(R.id.look_pic);

        top_left_btn.setOnClickListener(this);
        progressBar = (ProgressBar) findViewById(R.id.progress_large);
        progressBar.setVisibility(View.VISIBLE);

    }

    private void initData() {
        final String path = getIntent().getStringExtra("picPath");
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                // decodeFile returns null for a missing or unreadable file, which makes the
                // handler close the screen.
                mBitmap = BitmapFactory.decodeFile(path);
                handler.sendEmptyMessage(0);
            }
        });
        t.start();

    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any click here closes the
        // preview.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Finishing also ends the whole process through System.exit(0), right after the activity
        // is marked as finishing.
        System.exit(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BitmapUtil.recyleBitmap(mBitmap);
    }

}
