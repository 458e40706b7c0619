/*
 * Defines a customer stop as the map and the database see it. It holds a map marker, coordinates,
 * contact and address text, two delivery time windows and a service time kept as strings, a
 * database id and a status value. Implementations turn themselves into ContentValues for database
 * writes. They can also be cloned, compared with another customer, tested for usable coordinates,
 * and matched through a search string. Status is changed through updateFlags and clearFlag, using
 * the bit constants below.
 */
package com.prirotor.mobile.commons.model;

import android.content.ContentValues;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public interface CustomerInterface {

  /**
   * FLAG_DEFAULT sets no bit.
   */
  public static final int FLAG_DEFAULT = 0x0;
  /**
   * Each flag is a distinct power of two, so flags can be OR-ed together and tested separately.
   */
  public static final int FLAG_REMOVED = 0x1;
  public static final int FLAG_SAVED = 0x2;
  public static final int FLAG_IN_ROUTE = 0x4;
  /**
   * A long value, the same type as getDatabaseID, used as a marker for a customer with no stored
   * row.
   */
  public static final long STATUS_NOT_SAVED_IN_DB = -1;

  public Marker getMarker();
  public void setMarker(Marker marker);
  public LatLng getCoordinates();
  public void setCoordinates(LatLng coordinates);
  public int getStatus();
  public void setStatus(int status);
  public long getDatabaseID();
  public void setDatabaseID(long databaseID);
  public String getAlias();
  public void setAlias(String alias);
  public String getContactName();
  public void setContactName(String contactName);
  public String getContactNumber();
  public void setContactNumber(String contactNumber);
  public String getAddress();
  public void setAddress(String address);
  public void setInRoute(boolean inRoute);
  public boolean isInRoute();
  public long getPrirotorId();
  public void setPrirotorId(long prirotorId);
  public String getFirstDeliveryIntervalStart();
  public void setFirstDeliveryIntervalStart(String intervalStart);
  public String getFirstDeliveryIntervalStop();
  public void setFirstDeliveryIntervalStop(String intervalStop);
  public String getSecondDeliveryIntervalStart();
  public void setSecondDeliveryIntervalStart(String intervalStart);
  public String getSecondDeliveryIntervalStop();
  public void setSecondDeliveryIntervalStop(String intervalStop);
  public String getServiceTime();
  public void setServiceTime(String serviceTime);

  /**
   * Compares two customers by a rule each implementation defines, which may differ from equals.
   */
  public boolean isSameAs(CustomerInterface customer);
  public boolean hasValidCoordinates();

  public ContentValues toContentValues();
  
  public CustomerInterface cloneCustomer();
  
  public void updateFlags(int flags);
  public void clearFlag(int flag);
  public String searchString();
  public boolean isRemoved();
}
