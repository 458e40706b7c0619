/*
 * Plain data record for one location as exchanged with the sync server: it is read from replies
 * and sent as the body of create-or-update requests.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

public class MsrLocation {
	/*
	 * The UUID is required to delete a location.
	 */
	public String uuid;
	public String name;
	public String street;
	public double[] loc;
	public String city;
	public String stateRegion;
	public String postalCode;
	public String countryCode;
	public int serviceTime;
	public String contactName;
	public String deleted;
	public String updated;
	public int usn;
	public String notes;
	public String mobileNumber;
	public String userUuid;
}
