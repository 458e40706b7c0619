package com.prirotor.api.model.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Product of a campaign; it carries no field that is read, so it parcels as nothing.
 */
public class Product implements Parcelable {

	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
	
	public static final Parcelable.Creator<Product> CREATOR = new Parcelable.Creator<Product>() {
		
		@Override
		public Product[] newArray(int size) {
			return new Product[size];
		}
		
		@Override
		public Product createFromParcel(Parcel source) {
			return new Product();
		}
		
	};
	
}
