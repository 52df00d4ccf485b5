/*
 * Parcelable student entry carrying an id and a name, written and read as Sid then Sname.
 */
package com.telnovik.teacher.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Studentlist implements Parcelable {

	public String Sid;
	public String Sname;
	/**
	 * Only Sid and Sname travel through the Parcel; isSelect comes back false on a rebuilt copy.
	 */
	public boolean isSelect;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(Sid);
		dest.writeString(Sname);

	}

	public static final Parcelable.Creator<Studentlist> CREATOR = new Parcelable.Creator<Studentlist>() {

		@Override
		public Studentlist[] newArray(int size) {

			return null;
		}

		@Override
		public Studentlist createFromParcel(Parcel source) {
			Studentlist slist = new Studentlist();
			slist.Sid = source.readString();
			slist.Sname = source.readString();
			return slist;
		}
	};

}
