/*
 * Parcelable response holding a result code, a message and a list of student groups; the creator
 * rebuilds it by reading the fields in the same order writeToParcel writes them.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 学生分组
 *
 */
public class StudentGroups  implements Parcelable{
	public String Result;
	public String Message;
	public List<Studentgroup> Studentgroup;
	
	
	@Override
	public int describeContents() {
		
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Result);
		dest.writeString(Message);
		dest.writeList(Studentgroup);
		
		
	}
	
	public static final Parcelable.Creator<StudentGroups> CREATOR = new Parcelable.Creator<StudentGroups>() {

		@Override
		public StudentGroups createFromParcel(Parcel source) {
			StudentGroups sgs = new StudentGroups();
			sgs.Result = source.readString();
			sgs.Message = source.readString();
			// Nested Studentgroup entries are rebuilt with that class's loader; the writes and
			// reads must stay in step, or later fields are read from the wrong place.
			sgs.Studentgroup =source.readArrayList(Studentgroup.class.getClassLoader()); 
			
			return sgs;
		}

		@Override
		public StudentGroups[] newArray(int size) {
			
			return null;
		}
	};
}
