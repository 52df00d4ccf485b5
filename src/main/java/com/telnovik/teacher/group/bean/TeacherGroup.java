/*
 * Parcelable group of Teacher entries; Groupname, Groupid and Items are written, then read back in
 * that same order.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.telnovik.teacher.bean.Teacher;

import java.util.List;

public class TeacherGroup implements Parcelable {
	public String Groupname;
	public String Groupid;
	public List<Teacher> Items;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Groupname);
		dest.writeString(Groupid);
		// writeList stores each element with its class, so each Teacher must be a value a Parcel
		// can hold, such as a Parcelable.
		dest.writeList(Items);

	}

	public static final Parcelable.Creator<TeacherGroup> CREATOR = new Parcelable.Creator<TeacherGroup>() {

		@Override
		public TeacherGroup[] newArray(int size) {

			return null;
		}

		@Override
		public TeacherGroup createFromParcel(Parcel source) {
			TeacherGroup tgroup = new TeacherGroup();
			tgroup.Groupname = source.readString();
			tgroup.Groupid = source.readString();
			// The Teacher class loader lets readArrayList find the element class.
			tgroup.Items = source.readArrayList(Teacher.class.getClassLoader());

			return tgroup;
		}
	};
}
