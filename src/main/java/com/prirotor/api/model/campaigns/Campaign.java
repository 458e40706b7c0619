/*
 * Models a campaign that can be passed between Android components as a Parcelable, and answers
 * whether it is running now and whether it applies to a cost center. The Parcel constructor must
 * read fields in exactly the order writeToParcel writes them.
 */
package com.prirotor.api.model.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;

import com.prirotor.api.model.surveys.Question;

public class Campaign implements Parcelable {

	public String id;
	public String name;
	public String type;
	public String start_date;
	public String end_date;
	
	public List<CostCenter> cost_centers = new ArrayList<CostCenter>();
	public List<Product> products = new ArrayList<Product>();
	public List<Question> questions;
	
	public Campaign() {
		super();
	}
	
	public Campaign(Parcel in) {
		
		id = in.readString();
		name = in.readString();
		type = in.readString();
		start_date = in.readString();
		end_date = in.readString();
		// readTypedList fills the existing lists, which is why cost_centers and products are
		// initialized at declaration.
		in.readTypedList(cost_centers, CostCenter.CREATOR);
		in.readTypedList(products, Product.CREATOR);
		questions = in.createTypedArrayList(Question.CREATOR);
		
	}
	
	public boolean isActive() {
		
		// Parses both dates in the device's default time zone; the interval includes its start but
		// not its end. Interval throws when end precedes start, which the catch also turns into
		// false.
		try {
			
			DateTime start = new DateTime(start_date, DateTimeZone.getDefault());
			DateTime end = new DateTime(end_date, DateTimeZone.getDefault());
			
			return new Interval(start, end).containsNow();
			
		} catch (Exception e) {
			
			// dates that cannot be read leave the campaign inactive
			return false;
			
		}
		
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		
		dest.writeString(id);
		dest.writeString(name);
		dest.writeString(type);
		dest.writeString(start_date);
		dest.writeString(end_date);
		dest.writeTypedList(cost_centers);
		dest.writeTypedList(products);
		dest.writeTypedList(questions);
		
	}
	
    public static final Parcelable.Creator<Campaign> CREATOR
    = new Parcelable.Creator<Campaign>() {
		
		@Override
		public Campaign[] newArray(int size) {
			
			return new Campaign[size];
			
		}
		
		@Override
		public Campaign createFromParcel(Parcel source) {
			
			return new Campaign(source);
			
		}
		
	};
	
	/*
		A campaign may be set for distinct cost centers.
		If the campaign is left on every cost center, none will be defined.
	*/
	public boolean availableForCostCenterNamed(String costCenterName) {
		
		if (cost_centers == null || cost_centers.size() == 0) {
			
			return true;
			
		}
		
		// Titles must equal the name exactly; an entry or title that is null is skipped through
		// the caught NullPointerException, and a null name matches nothing.
		for (CostCenter costCenter : cost_centers) {
			
			try {
				
				if (costCenter.title.equals(costCenterName)) {
					
					return true;
					
				}
				
			} catch (NullPointerException e) { }
			
		}
		
		return false;
		
	}
	
}
