/*
 * Parcelable class entry with names, an id and a student list; writeToParcel and createFromParcel
 * share one field order: Classname, Classid, Gradename, then the list.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class StudentItems implements Parcelable{
	
	public String Classname;
	public String Classid;
	public String Gradename;
	/**
	 * isSelect is not written to the Parcel, so a copy read back from one starts with false.
	 */
	public boolean isSelect;
	public List<Studentlist> Studentlist;
	
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Classname);
		dest.writeString(Classid);
		dest.writeString(Gradename);
		dest.writeList(Studentlist);
		
		
	}
	
	
	
public static final Parcelable.Creator<StudentItems> CREATOR = new Parcelable.Creator<StudentItems>() {
		
		@Override
		public StudentItems[] newArray(int size) {
			return null;
		}
		
		@Override
		public StudentItems createFromParcel(Parcel source) {
			StudentItems sitem = new StudentItems();	
			sitem.Classname = source.readString();
			sitem.Classid = source.readString();
			sitem.Gradename = source.readString();
			// List elements are rebuilt through the Studentlist class loader.
			sitem.Studentlist = source.readArrayList(Studentlist.class.getClassLoader());
			return sitem;
		}
	};

	
}
