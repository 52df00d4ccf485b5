/*
 * Dialog in the NotiDialog style with the selectlist_dialog layout; the menu labels come from
 * getData, not from the layout.
 */
package com.telnovik.teacher.view;

import android.app.Dialog;
import android.content.Context;

import com.telnovik.teacher.R;

/**
 * 分组操作菜单, 列表 sel_list 由 GroupManagerActivity 填入 getData().
 */
public class SelectListDialog extends Dialog {

	public SelectListDialog(Context context) {
		super(context, R.style.NotiDialog);
		setContentView(R.layout.selectlist_dialog);
	}

	/**
	 * 顺序即 GroupManagerActivity 的菜单下标: 0 编辑成员, 1 重命名, 2 删除
	 */
	public String[] getData() {
		// A new array per call, so a caller's edits stay local.
		return new String[] { "编辑成员", "重命名", "删除" };
	}
}
