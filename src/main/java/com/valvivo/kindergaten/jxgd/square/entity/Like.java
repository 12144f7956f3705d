/*
 * Parcelable holder for one user who liked a post. writeToParcel and CREATOR must keep the same
 * field order: userid, nickname, headpic.
 */
package com.valvivo.kindergaten.jxgd.square.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 点赞用户
 */
public class Like implements Parcelable {

	private int userid;
	private String nickname;
	private String headpic;

	public Like(int userid, String nickname, String headpic) {
		this.userid = userid;
		this.nickname = nickname;
		this.headpic = headpic;
	}

	public int getUserid() {
		return userid;
	}

	public String getNickname() {
		return nickname;
	}

	public String getHeadpic() {
		return headpic;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(userid);
		dest.writeString(nickname);
		dest.writeString(headpic);
	}

	public static final Creator<Like> CREATOR = new Creator<Like>() {
		@Override
		public Like createFromParcel(Parcel in) {
			// Java evaluates arguments left to right, so the three reads come back in the order
			// they were written.
			return new Like(in.readInt(), in.readString(), in.readString());
		}

		@Override
		public Like[] newArray(int size) {
			return new Like[size];
		}
	};
}
