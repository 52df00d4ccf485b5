/*
 * Maps one saved bold title to the highlightDb table; the id is generated on insert and the title
 * may be null.
 */
package com.telnovik.teacher.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 加粗标题. PublishBiz reads "select *" rows as [0] title, [1] _id, so title is declared first.
 */
@DatabaseTable(tableName = "highlightDb")
public class HighLightDb {

	@DatabaseField
	private String title;
	@DatabaseField(generatedId = true)
	private int _id;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void set_id(int _id) {
		this._id = _id;
	}
}
