/*
 * Builds a two-row grid of tap-to-select tiles, one per StudentItems entry, each showing its
 * Classname beside a check image. Tiles with an index below count / 2 fill the top row and the
 * rest fill the bottom row. A tap flips isSelect on the entry in the caller's own list, which the
 * view holds by reference, so the caller reads the selection back from that list.
 */
package com.telnovik.teacher.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnovik.teacher.R;
import com.telnovik.teacher.group.bean.StudentItems;

import java.util.List;

public class ButtonView extends LinearLayout {
	private int count = 4;
	private List<StudentItems> data;
	private LinearLayout layout1, layout2;

	public ButtonView(Context context,int count,List<StudentItems> data) {
		super(context);
		this.data=data;
		setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		setGravity(Gravity.CENTER_HORIZONTAL);
		setOrientation(LinearLayout.VERTICAL);

		layout1 = new LinearLayout(context);
		layout1.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams vp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vp.setMargins(0, 10, 0, 5);
		layout1.setLayoutParams(vp);

		layout2 = new LinearLayout(context);
		layout2.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams vp1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		vp1.setMargins(0, 0, 0, 0);
		layout2.setLayoutParams(vp1);

		// The context must be an Activity, because it is cast to one to read the display width.
		dWidth = ((Activity) context).getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		// The tiles split one row's width, less 20 px of margin each: a 1080 px display with count
		// 4 gives 1080 / 2 - 20 = 520 px per tile.
		int width = (dWidth / (count / 2)) - 20;
		this.count = count;
		for (int i = 0; i < count; i++) {
			final int ii=i;
			final LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams pp = new LayoutParams(width, LayoutParams.WRAP_CONTENT);
			pp.setMargins(10, 0, 0, 0);
			layout.setLayoutParams(pp);
			layout.setGravity(Gravity.CENTER_VERTICAL);
			
			final ImageView iv=new ImageView(context);
			LinearLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp.setMargins(5, 0, 0, 0);
			iv.setBackgroundResource(R.drawable.table_opt_s2);
			
			
			final TextView button = new TextView(context);
			LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			lp2.setMargins(15, 0, 0, 0);
			lp2.gravity=Gravity.CENTER_VERTICAL;
			button.setLayoutParams(lp2);
			button.setTextColor(Color.WHITE);
			
			layout.addView(iv);
			layout.addView(button);
			// Slots past the end of the data are hidden but keep their space, so with count 4 and
			// three entries the fourth tile is an empty gap.
			if(i<data.size()){
				if(!data.get(i).isSelect){
					layout.setBackgroundResource(R.drawable.send1_bg_text);
					iv.setVisibility(View.INVISIBLE);
				}else{
					layout.setBackgroundResource(R.drawable.send1_bg_text_s);
					iv.setVisibility(View.VISIBLE);
				}
				
				button.setText(data.get(i).Classname);
				layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The flag, the background and the check image change together, so the
						// tile keeps showing the entry's state.
						if(data.get(ii).isSelect){
							data.get(ii).isSelect=false;
							layout.setBackgroundResource(R.drawable.send1_bg_text);
							iv.setVisibility(View.INVISIBLE);
						}else{
							data.get(ii).isSelect=true;
							iv.setVisibility(View.VISIBLE);
							layout.setBackgroundResource(R.drawable.send1_bg_text_s);
						}
					}
				});
			}else{
				layout.setBackgroundResource(R.drawable.send1_bg_text_s);
				layout.setVisibility(View.INVISIBLE);
			}
			

			// Integer division sets the split: with count 5 the top row holds indexes 0 and 1, and
			// the bottom row holds 2 to 4.
			if (i < count / 2){
				layout1.addView(layout);
				}
			else{
				layout2.addView(layout);
				}
		}
		addView(layout1);
		addView(layout2);
	}

	private int dWidth;
}
