package com.prirotor.api.model.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Cost center a campaign is set for, matched by title.
 */
public class CostCenter implements Parcelable {

	public String title;
	
	public CostCenter() {
		super();
	}
	
	public CostCenter(Parcel in) {
		title = in.readString();
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(title);
	}
	
	public static final Parcelable.Creator<CostCenter> CREATOR = new Parcelable.Creator<CostCenter>() {
		
		@Override
		public CostCenter[] newArray(int size) {
			return new CostCenter[size];
		}
		
		@Override
		public CostCenter createFromParcel(Parcel source) {
			return new CostCenter(source);
		}
		
	};
	
}
