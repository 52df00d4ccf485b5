/*
 * Parcelable response wrapping a result code, a message and a list of teacher groups, with the
 * read order mirroring the write order.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TeacherGroups implements Parcelable {
	public String Result;
	public String Message;
	public List<TeacherGroup> Teachergroup;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Result);
		dest.writeString(Message);
		// writeList writes each TeacherGroup through its own writeToParcel.
		dest.writeList(Teachergroup);

	}

	public static final Parcelable.Creator<TeacherGroups> CREATOR = new Parcelable.Creator<TeacherGroups>() {

		@Override
		public TeacherGroups[] newArray(int size) {

			return null;
		}

		@Override
		public TeacherGroups createFromParcel(Parcel source) {
			TeacherGroups tgroups = new TeacherGroups();
			tgroups.Result = source.readString();
			tgroups.Message = source.readString();
			// Reading uses the TeacherGroup loader, so the nested groups can be recreated.
			tgroups.Teachergroup = source.readArrayList(TeacherGroup.class
					.getClassLoader());

			return tgroups;
		}
	};
}
