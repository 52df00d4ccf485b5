/*
 * Lays out a two-row grid of selectable tiles, one per Studentlist entry, each labelled with its
 * Sname next to a check image. The first count / 2 tiles go to the upper row and the remainder to
 * the lower row. Tapping a tile toggles isSelect on the matching entry of the list passed in,
 * which is kept by reference, so the selection is read afterwards from that same list.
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
import com.telnovik.teacher.group.bean.Studentlist;

import java.util.List;

public class ButtonView2 extends LinearLayout {
	private int count = 4;
	private List<Studentlist> data;
	private LinearLayout layout1, layout2;

	public ButtonView2(Context context,int count,List<Studentlist> data) {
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

		// The context must be an Activity, because it is cast to one to obtain the display width.
		dWidth = ((Activity) context).getWindow().getWindowManager()
				.getDefaultDisplay().getWidth();
		// Each tile takes an equal share of one row minus 20 px: a 720 px display with count 6
		// gives 720 / 3 - 20 = 220 px.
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
			lp2.setMargins(7, 0, 0, 0);
			lp2.gravity=Gravity.CENTER_VERTICAL;
			button.setLayoutParams(lp2);
			button.setTextColor(Color.WHITE);
			
			layout.addView(iv);
			layout.addView(button);
			// Indexes beyond the data get an invisible tile that still takes room, so the rows
			// stay aligned when the list is shorter than count.
			if(i<data.size()){
				if(!data.get(i).isSelect){
					layout.setBackgroundResource(R.drawable.send1_bg_text);
					iv.setVisibility(View.INVISIBLE);
				}else{
					layout.setBackgroundResource(R.drawable.send1_bg_text_s);
					iv.setVisibility(View.VISIBLE);
				}
				
				button.setText(data.get(i).Sname);
				layout.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The flag is updated together with the background and the image, so what
						// is shown always matches the entry.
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
			

			// Because of integer division, count 3 puts only index 0 in the upper row and indexes
			// 1 and 2 in the lower row.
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
