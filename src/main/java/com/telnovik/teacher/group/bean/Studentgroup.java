/*
 * Parcelable named group holding class entries; the fields are written as Groupname, Groupid, then
 * Items, and are read back in that order.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class Studentgroup implements Parcelable {
	public String Groupname;
	public String Groupid;
	/**
	 * The selection flag stays out of the Parcel, so a rebuilt group has isSelect false.
	 */
	public boolean isSelect;
	public List<StudentItems> Items;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Groupname);
		dest.writeString(Groupid);
		dest.writeList(Items);

	}

	public static final Parcelable.Creator<Studentgroup> CREATOR = new Parcelable.Creator<Studentgroup>() {

		@Override
		public Studentgroup[] newArray(int size) {

			return null;
		}

		@Override
		public Studentgroup createFromParcel(Parcel source) {
			Studentgroup sgroup = new Studentgroup();
			sgroup.Groupname = source.readString();
			sgroup.Groupid = source.readString();
			// Items uses the StudentItems loader to rebuild each entry.
			sgroup.Items = source.readArrayList(StudentItems.class
					.getClassLoader());

			return sgroup;
		}
	};

}
