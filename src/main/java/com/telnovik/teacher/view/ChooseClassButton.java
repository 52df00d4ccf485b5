/*
 * A horizontal button with a white 20 sp label set to a default caption, followed by an arrow
 * image. The arrow's direction is kept in the image view's tag, which switchArrow reads to swap
 * between the down and up drawables.
 */
package com.telnovik.teacher.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;

public class ChooseClassButton extends LinearLayout {

	private static final String TAG="AllClassButton";
	private static final boolean DEBUG=true;

	private TextView mTextView;
	private ImageView mImageView;

	public ChooseClassButton(Context context){
		this(context, null);
	}

	public ChooseClassButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Both constructors reach this call, so the child views exist before setText or
		// switchArrow can be used.
		this.bindView();
	}

	/**
	 * 执行子view绑定
	 */
	private void bindView( ){

		mTextView=new TextView(getContext());
		mTextView.setText("全部分类");
		mTextView.setTextColor(Color.WHITE);
		mTextView.setTextSize(20.0f);

		mImageView = new ImageView(getContext());
		mImageView.setBackgroundResource(R.drawable.choose_class_rows_down);
		// The tag starts at DOWN to match the drawable, because switchArrow decides the next
		// direction from the tag, not from the image.
		mImageView.setTag(ArrowDirection.DOWN);

		this.addView(mTextView);

		LayoutParams params=new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		params.gravity=Gravity.CENTER_VERTICAL;
		this.addView(mImageView,params);


	}

	/**
	 * 修改文本信息
	 * @param text
	 */
	public void setText(String text){
		mTextView.setText(text);
	}

	/**
	 * 转换按钮的箭头方向
	 */
	public void switchArrow(){
		// Enum constants are single instances, so comparing the tag by identity works, and any
		// other tag leaves the arrow unchanged.
		if(mImageView.getTag()==ArrowDirection.UP){
			mImageView.setBackgroundResource(R.drawable.choose_class_rows_down);
			mImageView.setTag(ArrowDirection.DOWN);
		}else if(mImageView.getTag()==ArrowDirection.DOWN){
			mImageView.setBackgroundResource(R.drawable.choose_class_rows_up);
			mImageView.setTag(ArrowDirection.UP);
		}
	}

	/**
	 * 箭头方向枚举
	 */
	private enum ArrowDirection{UP,DOWN}
}
