/*
 * Holds one customer or delivery location: its name, address parts, contact, service time, two
 * delivery time windows, coordinates and the sync state for the mysmartroute server (uuid, usn,
 * dirty flag, deletion time, conflict markers). It converts that state to and from three forms: a
 * database row (toContentValues and fromCursor), a server object (toMsrLocation and
 * updateFromServerObject), and an Android Parcel (writeToParcel and CREATOR). Each pair must keep
 * the same encoding: coordinates as integer microdegrees in the row and as [longitude, latitude]
 * on the server, and a missing deletion as an absent column, null or 0. A status bitmask records
 * removed, saved and in-route flags.
 */
package com.prirotor.mobile.commons.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.prirotor.mobile.commons.sync.mysmartroute.MsrLocation;
import com.prirotor.mobile.commons.util.UiUtils;

import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.DateTime;

/**
 * Extends Location but keeps its own coordinates field; setCoordinates does not update the
 * latitude and longitude held by the superclass, which are copied only by the constructor that
 * takes a Location.
 */
public class PrirotorLocation extends Location implements CustomerInterface, Parcelable {

    public static final String TAG = "PrirotorLocation";

    public static final String CONFLICT_NAME       = "conflict_name";
    public static final String CONFLICT_DEFAULT    = "conflict";

    /**
     * Each flag is a separate bit, so several can be held in status at once and combined or
     * cleared with updateFlags and clearFlag.
     */
    public static final int    FLAG_DEFAULT   = 0x00;
    public static final int    FLAG_REMOVED   = 0x01;
    public static final int    FLAG_SAVED     = 0x02;
    public static final int    FLAG_IN_ROUTE  = 0x04;

    /**
     * Sentinel databaseID for an instance that has no row yet; isSavedInDB compares against it.
     */
    public static final long STATUS_NOT_SAVED_IN_DB = -1L;

    private String alias; //location nickname
    private String address;
    private String mCity;
    private String mStateRegion;
    private String mPostalCode;
    private String contactName;
    private String contactNumber;
    private String serviceTime;
    private String firstDeliveryIntervalStart;
    private String firstDeliveryIntervalStop;
    private String secondDeliveryIntervalStart;
    private String secondDeliveryIntervalStop;
    private LatLng coordinates;
    private long databaseID;
    private Marker marker;
    /**
     * Bitmask of the FLAG_ values, written to and read from the "status" column as a plain int.
     */
    private int status;
    private DateTime creation;
    /**
     * Not set by initFields, so it starts false; it is copied by clone and the parcel but not
     * stored in the database row or sent to the server.
     */
    private boolean inRoute;
    /**
     * A fresh random UUID for each new instance; fromCursor, the parcel reader and
     * updateFromServerObject replace it with the stored or server value.
     */
    private String uuid;
    private int usn;
    /**
     * Null means no deletion event; the row omits the column and the parcel writes 0 in that case.
     */
    private DateTime deleted;
    private String mNotes;

    // Dirty flagging
    private int dirty;

    // Conflict flags and details data
    private int mConflict;
    private String mConflictDetails;
    private String mConflictingUuid;

    /**
     * initFields sets coordinates to (0,0), so they are assigned again afterwards from the given
     * location.
     */
    public PrirotorLocation(Location location) {
        super(location);
        initFields();
        this.coordinates = new LatLng(location.getLatitude(), location.getLongitude());
    }

    /**
     * fromCursor and the parcel reader start from this constructor and then overwrite the fields
     * they read.
     */
    public PrirotorLocation(String  alias, String address) {
        super(new Location(""));
        initFields();
        this.alias = alias;
        this.address = address;
    }

    public PrirotorLocation(LatLng coordinates) {
        super(new Location(""));
        initFields();
        this.coordinates = coordinates;
    }

    public PrirotorLocation(CustomerInterface ci) {
        super(new Location(""));
    }

    /**
     * Gives every field except address and inRoute a non-null starting value; dirty starts at 1,
     * so a newly built instance reports isDirty until resetDirty is called.
     */
    private void initFields() {
        this.databaseID = STATUS_NOT_SAVED_IN_DB;
        this.alias = "";
        this.mCity = "";
        this.mStateRegion = "";
        this.mPostalCode = "";
        this.status = FLAG_DEFAULT;
        this.creation = new DateTime();
        this.contactName = "";
        this.contactNumber = "";
        this.serviceTime = "";
        this.coordinates = new LatLng(0,0);
        this.firstDeliveryIntervalStart = "";
        this.firstDeliveryIntervalStop = "";
        this.secondDeliveryIntervalStart = "";
        this.secondDeliveryIntervalStop = "";
        this.uuid = UUID.randomUUID().toString();
        this.usn = 0;
        this.dirty = 1;
        this.deleted = null;
        // Default to no conflict
        this.mConflict = 0;
        this.mConflictDetails = "";
        this.mConflictingUuid = "";
        this.mNotes = "";
    }

    @Override
    public String getAlias() {
        return this.alias;
    }

    @Override
    public void setAlias(String alias){
        this.alias = alias;
    }

    @Override
    public String getAddress() {
        return address;
    }

    @Override
    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getStateRegion() {
        return mStateRegion;
    }

    public void setStateRegion(String stateRegion) {
        this.mStateRegion = stateRegion;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    @Override
    public String getContactName() {
        return contactName;
    }

    @Override
    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    @Override
    public String getContactNumber() {
        return contactNumber;
    }

    @Override
    public void setContactNumber(String contactNumer) {this.contactNumber = contactNumer;}

    @Override
    public String getServiceTime() { return serviceTime; }

    @Override
    public void setServiceTime(String serviceTime) { this.serviceTime = serviceTime; }

    @Override
    public String toString() {
        // trim drops the final newline; the leading line of "=" signs is not whitespace and stays.
        StringBuffer buffer = new StringBuffer();

        buffer.append("=========================").append("\n");

        buffer.append("databaseID=" + databaseID).append("\n");
        buffer.append("address=" + address).append("\n");
        buffer.append("alias=" + alias).append("\n");
        buffer.append("contactName=" + contactName).append("\n");
        buffer.append("contactNumber=" + contactNumber).append("\n");
        buffer.append("serviceTime=" + serviceTime).append("\n");
        buffer.append("coordinates=" + coordinates).append("\n");

        return StringUtils.trim(buffer.toString());
    }

    @Override
    public String searchString() {
        // With an empty alias the trim removes the leading space, so only the address remains.
        return StringUtils.trim(alias + " "  + address);
    }

    @Override
    public boolean isInRoute() {
        return inRoute;
    }
    @Override
    public void setPrirotorId(long prirotorId) {};
    @Override
    public void setInRoute(boolean inRoute) {
        this.inRoute = inRoute;
    }

    @Override
    public ContentValues toContentValues() {
        // Column names here must match those read back in fromCursor; the row id is not put, so
        // databaseID is not part of the values.
        ContentValues cv = new ContentValues();
        cv.put("name", this.alias);
        cv.put("address", this.address);
        cv.put("l_city", this.mCity);
        cv.put("l_state", this.mStateRegion);
        cv.put("l_postal_code", this.mPostalCode);
        cv.put("contact_name", this.contactName);
        cv.put("contact_number", this.contactNumber);
        cv.put("service_time", this.serviceTime);
        // A window is stored only when both ends are non-empty, joined with "-", e.g. "08:00" and
        // "12:00" become "08:00-12:00"; otherwise the key is left out.
        if (UiUtils.isNotEmpty(firstDeliveryIntervalStart) && UiUtils.isNotEmpty(firstDeliveryIntervalStop)) {
            cv.put("first_delivery_interval", firstDeliveryIntervalStart + "-" + firstDeliveryIntervalStop);
        }
        if (UiUtils.isNotEmpty(secondDeliveryIntervalStart) && UiUtils.isNotEmpty(secondDeliveryIntervalStop)) {
            cv.put("second_delivery_interval", secondDeliveryIntervalStart + "-" + secondDeliveryIntervalStop);
        }

        // Truncated to an int of millionths of a degree, e.g. 52.3702165 becomes 52370216; the
        // largest value, 180 degrees, is 180000000, which fits in an int.
        cv.put("latitude", (int) (this.coordinates.latitude * 1e6)); // store in microdegrees format
        cv.put("longitude", (int) (this.coordinates.longitude * 1e6));
        cv.put("date_created", this.creation.getMillis());
        // Stored as SQL NULL every time these values are built.
        cv.putNull("accessed");
        cv.put("status", this.status);
        cv.put("l_location_uuid", this.uuid);
        cv.put("l_usn", this.usn);
        cv.put("l_dirty", this.dirty);
        // No l_deleted key is put when there was no deletion.
        if (this.deleted != null) {
            cv.put("l_deleted", this.deleted.getMillis());
        }
        // Get the conflict markers into the database record
        cv.put("l_conflict", this.mConflict);
        cv.put("l_conflict_details", this.mConflictDetails);
        cv.put("l_conflicting_uuid", this.mConflictingUuid);
        cv.put("l_notes", this.mNotes);
        return cv;
    }

    /**
     * Reads every column written by toContentValues, plus the row id; getColumnIndex returns -1
     * for a column the cursor lacks.
     */
    public static PrirotorLocation fromCursor(Cursor cursor) {

        PrirotorLocation location = new PrirotorLocation("", "");

        location.setDatabaseID(cursor.getLong(cursor.getColumnIndex(BaseColumns._ID)));
        location.setAlias(cursor.getString(cursor.getColumnIndex("name")));
        location.setAddress(cursor.getString(cursor.getColumnIndex("address")));
        location.setCity(cursor.getString(cursor.getColumnIndex("l_city")));
        location.setStateRegion(cursor.getString(cursor.getColumnIndex("l_state")));
        location.setPostalCode(cursor.getString(cursor.getColumnIndex("l_postal_code")));
        location.setContactName(cursor.getString(cursor.getColumnIndex("contact_name")));
        location.setContactNumber(cursor.getString(cursor.getColumnIndex("contact_number")));
        location.setServiceTime(cursor.getString(cursor.getColumnIndex("service_time")));

        // Reverses the microdegree encoding, e.g. 52370216 / 1e6 gives 52.370216.
        int lat = cursor.getInt(cursor.getColumnIndex("latitude"));
        int longi = cursor.getInt(cursor.getColumnIndex("longitude"));
        double latitude = lat/1e6;
        double longitude = longi/1e6;
        location.setCoordinates(new LatLng(latitude, longitude));

        // Runs after the plain string fields, so a failure while parsing intervals leaves those
        // already set.
        parseDeliveryIntervals(cursor, location);

        location.setCreation(new DateTime(cursor.getLong(cursor.getColumnIndex("date_created"))));
        location.setStatus(cursor.getInt(cursor.getColumnIndex("status")));

        // Get uuid, usn and dirty flags out of db fields and into local memory
        location.setUuid(cursor.getString(cursor.getColumnIndex("l_location_uuid")));
        location.setUSN(cursor.getInt(cursor.getColumnIndex("l_usn")));
        location.setDirty(cursor.getInt(cursor.getColumnIndex("l_dirty")));

        // Removal marker
        int dbIndex = cursor.getColumnIndex("l_deleted");
        // Timestamp only should exist if there was a deletion event
        // related to the record.
        if (!cursor.isNull(dbIndex)) {
            // setDeleted(long) ignores values of 0 or less, so deleted stays null for them.
            location.setDeleted(cursor.getLong(dbIndex));
        }

        // Conflict details
        location.setConflict(cursor.getInt(cursor.getColumnIndex("l_conflict")));
        location.setConflictDetails(cursor.getString(cursor.getColumnIndex("l_conflict_details")));
        location.setConflictingUuid(cursor.getString(cursor.getColumnIndex("l_conflicting_uuid")));

        location.setNotes(cursor.getString(cursor.getColumnIndex("l_notes")));

        return location;
    }

    /**
     * Any missing column, null value or interval without a "-" throws, and the catch leaves the
     * interval fields not yet set as they were; a good first interval is kept when the second is bad.
     */
    private static PrirotorLocation parseDeliveryIntervals(Cursor cursor, PrirotorLocation location) {
        try {
            String firstIntervalString = cursor.getString(cursor.getColumnIndex("first_delivery_interval"));
            String secondIntervalString = cursor.getString(cursor.getColumnIndex("second_delivery_interval"));

            // split cuts at every "-", and only the first two pieces are used, e.g. "08:00-12:00"
            // gives start "08:00" and stop "12:00".
            String[] firstInterval = firstIntervalString.split("-");
            location.setFirstDeliveryIntervalStart(firstInterval[0]);
            location.setFirstDeliveryIntervalStop(firstInterval[1]);

            String[] secondInterval = secondIntervalString.split("-");
            location.setSecondDeliveryIntervalStart(secondInterval[0]);
            location.setSecondDeliveryIntervalStop(secondInterval[1]);
        } catch (Exception ignored) {}
        return location;
    }

    /**
     * Starts from name and street so the base constructor has them, then copies every server field
     * over it.
     */
    public static PrirotorLocation createNewFromServerObject(MsrLocation loc) {
        PrirotorLocation location = new PrirotorLocation(loc.name, loc.street);
        location.updateFromServerObject(loc);
        return location;
    }

    /**
     * Overwrites only the fields the server object carries; databaseID, status, dirty, conflict
     * data and intervals keep their current values.
     */
    public void updateFromServerObject(final MsrLocation loc) {
        uuid = loc.uuid;
        alias = loc.name;
        address = loc.street;
        mCity = loc.city;
        mStateRegion = loc.stateRegion;
        mPostalCode = loc.postalCode;
        contactName = loc.contactName;
        contactNumber = loc.mobileNumber;
        mNotes = loc.notes;
        serviceTime = String.valueOf(loc.serviceTime);
        // With fewer than two coordinates the current coordinates are kept.
        if (loc.loc != null && loc.loc.length > 1) {
            // Some locations at mysmartroute have no coordinates
            // server [0],[1] = long, lat
            // local   = lat,long
            setCoordinates(new LatLng(loc.loc[1],loc.loc[0]));
        }
        // Copies the server's update sequence number as is.
        usn = loc.usn;
        // A null server value leaves an existing deletion time in place; the string is parsed in
        // the ISO form that getDeletedTimeString produces.
        if (loc.deleted != null) {
            deleted = DateTime.parse(loc.deleted);
        }
    }

    @Override
    public LatLng getCoordinates() {
        return coordinates;
    }

    @Override
    public void setCoordinates(LatLng coordinates) {
        this.coordinates = coordinates;
    }

    @Override
    public String getFirstDeliveryIntervalStart() {
        return firstDeliveryIntervalStart;
    }

    @Override
    public void setFirstDeliveryIntervalStart(String firstDeliveryIntervalStart) {
        this.firstDeliveryIntervalStart = firstDeliveryIntervalStart;
    }

    @Override
    public String getFirstDeliveryIntervalStop() {
        return firstDeliveryIntervalStop;
    }

    @Override
    public void setFirstDeliveryIntervalStop(String firstDeliveryIntervalStop) {
        this.firstDeliveryIntervalStop = firstDeliveryIntervalStop;
    }

    @Override
    public String getSecondDeliveryIntervalStart() {
        return secondDeliveryIntervalStart;
    }

    @Override
    public void setSecondDeliveryIntervalStart(String secondDeliveryIntervalStart) {
        this.secondDeliveryIntervalStart = secondDeliveryIntervalStart;
    }

    @Override
    public String getSecondDeliveryIntervalStop() {
        return secondDeliveryIntervalStop;
    }

    @Override
    public void setSecondDeliveryIntervalStop(String secondDeliveryIntervalStop) {
        this.secondDeliveryIntervalStop = secondDeliveryIntervalStop;
    }

    @Override
    public long getDatabaseID() {
        return databaseID;
    }

    @Override
    public void setDatabaseID(long databaseID) {
        this.databaseID = databaseID;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public void setStatus(int status) {
        this.status = status;
    }

    public DateTime getCreation() {
        return creation;
    }

    public void setCreation(DateTime creation) {
        this.creation = creation;
    }

    /**
     * Two instances are equal when their databaseIDs match, so two locations not yet saved (both
     * -1) compare equal.
     */
    @Override
    public boolean equals(Object obj) {

        boolean result = false;

        if (obj != null) {
            if(this == obj) {
                result = true;
            }
            else if(obj instanceof PrirotorLocation) {
                PrirotorLocation o = (PrirotorLocation) obj;
                result = this.databaseID == o.databaseID;
            }
        }

        return result;
    }

    /**
     * Depends only on databaseID, matching equals; e.g. an unsaved location gives 17 * 36 = 612.
     */
    @Override
    public int hashCode() {
        int result = 17;
        long code = 37L + this.databaseID;
        result = (int)(result * code);
        return result;
    }

    /**
     * Copies through the setters the fields that are set here; dirty, deleted and the conflict
     * fields come from initFields in the new instance, so the copy has dirty 1, no deletion time
     * and no conflict.
     */
    @Override
    public PrirotorLocation clone()  {

        PrirotorLocation l = new PrirotorLocation(this.coordinates);
        l.setDatabaseID(this.databaseID);
        l.setUuid(this.uuid);
        l.setUSN(this.usn);
        l.setAddress(this.address);
        l.setAlias(this.alias);
        l.setCity(this.mCity);
        l.setStateRegion(this.mStateRegion);
        l.setPostalCode(this.mPostalCode);
        l.setContactName(this.contactName);
        l.setContactNumber(this.contactNumber);
        l.setServiceTime(this.serviceTime);
        l.setMarker(this.marker);
        l.setStatus(this.status);
        l.setCreation(this.creation);
        l.setFirstDeliveryIntervalStart(this.firstDeliveryIntervalStart);
        l.setFirstDeliveryIntervalStop(this.firstDeliveryIntervalStop);
        l.setSecondDeliveryIntervalStart(this.secondDeliveryIntervalStart);
        l.setSecondDeliveryIntervalStop(this.secondDeliveryIntervalStop);
        l.setInRoute(this.inRoute);
        l.setNotes(this.mNotes);
        return l;
    }

    @Override
    public boolean hasValidCoordinates() {
        // Checks only for null, so the (0,0) default from initFields counts as valid.
        return getCoordinates() != null;
    }

    public boolean isSavedInDB() {
        return getDatabaseID() != STATUS_NOT_SAVED_IN_DB;
    }

    @Override
    public Marker getMarker() {
        return marker;
    }

    @Override
    public void setMarker(Marker marker) {
        this.marker = marker;
    }

    /**
     * ORs the bits into status, e.g. status 0x02 with flags 0x04 becomes 0x06.
     */
    @Override
    public void updateFlags(int flags) {
        int status = getStatus();
        status |= flags;
        setStatus(status);
    }

    @Override
    public boolean isSameAs(CustomerInterface c) {
        return false;
    }

    @Override
    public CustomerInterface cloneCustomer() {
        return null;
    }

    @Override
    public long getPrirotorId() {
        return 0;
    }

    /**
     * Clears only the given bits, e.g. clearing 0x02 from 0x06 leaves 0x04.
     */
    @Override
    public void clearFlag(int flag) {
        int status = getStatus();
        status &= ~flag;
        setStatus(status);
    }

    @Override
    public boolean isRemoved() {
        return hasFlag(FLAG_REMOVED);
    }

    private boolean hasFlag(int flag) {
        // True only when every bit in flag is set, so a combined mask needs all its bits.
        return ((getStatus() & flag) == flag);
    }

    // Accessors for mysmartroute sync fields...

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getUSN() {
        return usn;
    }

    public void setUSN(int usn) {
        this.usn = usn;
    }

    /**
     * Private so callers can only store 1 through setDirty() or 0 through resetDirty(); fromCursor
     * uses it to load the stored value.
     */
    private void setDirty(int dirty) {
       this.dirty = dirty;
    }

    public void setDirty() {
       setDirty(1);
    }

    public void resetDirty() {
       setDirty(0);
    }

    public boolean isDirty() {
       // Only exactly 1 counts as dirty; any other stored value reads as clean.
       return 1 == dirty;
    }

    /**
     * Stamps the current time; toContentValues and toMsrLocation then carry it as the deletion
     * marker.
     */
    public void setDeleted() {
        deleted = new DateTime();
    }

    private void setDeleted(long timestamp) {
        // Values of 0 or less leave deleted as it was.
        if ( timestamp > 0 ) {
            deleted = new DateTime(timestamp);
        }
    }

    public boolean hasConflict() {
        // Any positive value counts as a conflict; 0 and negatives do not.
        return mConflict > 0;
    }

    public void setConflict(int conflict) {
        mConflict = conflict;
    }

    public void setConflictDetails(String conflictDetails) {
        mConflictDetails = conflictDetails;
    }

    public void setConflictingUuid(String conflictingUuid) {
        mConflictingUuid = conflictingUuid;
    }

    public String getConflictingUuid() {
        return mConflictingUuid;
    }

    public DateTime getDeleted() {
        return deleted;
    }

    public String getDeletedTimeString() {
        // Gives the Joda ISO 8601 text, which updateFromServerObject parses back with
        // DateTime.parse.
        return deleted == null ? null : deleted.toString();
    }

    public String getNotes() {
        return mNotes;
    }

    public void setNotes(String notes) {
        this.mNotes = notes;
    }

    /**
     * Builds the server form from the same fields updateFromServerObject reads, so a round trip
     * keeps them, except that service time goes through an integer.
     */
    public MsrLocation toMsrLocation() {
        MsrLocation msrLocation = new MsrLocation();
        msrLocation.uuid = this.uuid;
        msrLocation.name = this.alias;
        msrLocation.street = this.address;
        msrLocation.city = this.mCity;
        msrLocation.stateRegion = this.mStateRegion;
        msrLocation.postalCode = this.mPostalCode;
        msrLocation.usn = this.usn;
        msrLocation.deleted = this.getDeletedTimeString();
        msrLocation.contactName = this.contactName;
        msrLocation.mobileNumber = this.contactNumber;
        msrLocation.notes = this.mNotes;
        // A service time that is not a whole number, e.g. "" or "1.5", is sent as 0; "15" is sent
        // as 15.
        try {
            msrLocation.serviceTime = Integer.valueOf(this.serviceTime);
        } catch(NumberFormatException e) {
            msrLocation.serviceTime = 0;
        }
        // The server order is longitude then latitude, the reverse of LatLng.
        msrLocation.loc = new double[] { this.getCoordinates().longitude, this.getCoordinates().latitude };
        return msrLocation;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one side must be
     * made to the other.
     */
    public static final Creator<PrirotorLocation> CREATOR = new Creator<PrirotorLocation>() {
        @Override
        public PrirotorLocation createFromParcel(Parcel source) {
            String  alias   = source.readString();
            String  address = source.readString();
            PrirotorLocation location = new PrirotorLocation(alias, address);
            location.databaseID = source.readLong();
            location.mCity = source.readString();
            location.mStateRegion = source.readString();
            location.mPostalCode = source.readString();
            location.contactName = source.readString();
            location.contactNumber = source.readString();
            location.serviceTime = source.readString();
            // Java evaluates the arguments left to right, so latitude is read first, matching the
            // write order.
            LatLng coordinates = new LatLng(source.readDouble(), source.readDouble());
            location.coordinates = coordinates;
            location.status = source.readInt();
            location.creation = new DateTime(source.readLong());
            location.firstDeliveryIntervalStart = source.readString();
            location.firstDeliveryIntervalStop = source.readString();
            location.secondDeliveryIntervalStart = source.readString();
            location.secondDeliveryIntervalStop = source.readString();
            location.inRoute = source.readInt() != 0;
            location.uuid = source.readString();
            location.usn = source.readInt();
            // 0 is the marker for no deletion, so a deletion stamped at epoch time 0 would read
            // back as null.
            long deletedTime = source.readLong(); // 0 = not deleted
            location.deleted = deletedTime != 0L ? new DateTime(deletedTime) : null;
            location.mConflict = source.readInt();
            location.mConflictDetails = source.readString();
            location.mConflictingUuid = source.readString();
            location.mNotes = source.readString();
            return location;

        }

        @Override
        public PrirotorLocation[] newArray(int size) {
            return new PrirotorLocation[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flag) {

        parcel.writeString(this.alias);
        parcel.writeString(this.address);
        parcel.writeLong(this.databaseID);
        parcel.writeString(this.mCity);
        parcel.writeString(this.mStateRegion);
        parcel.writeString(this.mPostalCode);
        parcel.writeString(this.contactName);
        parcel.writeString(this.contactNumber);
        parcel.writeString(this.serviceTime);
        parcel.writeDouble(this.coordinates.latitude);
        parcel.writeDouble(this.coordinates.longitude);
        parcel.writeInt(this.status);
        parcel.writeLong(this.creation.getMillis());
        parcel.writeString(this.firstDeliveryIntervalStart);
        parcel.writeString(this.firstDeliveryIntervalStop);
        parcel.writeString(this.secondDeliveryIntervalStart);
        parcel.writeString(this.secondDeliveryIntervalStop);
        parcel.writeInt(this.inRoute ? 1 : 0);
        parcel.writeString(this.uuid);
        parcel.writeInt(this.usn);
        // Matches the reader's check for 0 to restore a null deletion time.
        parcel.writeLong(this.deleted != null ? this.deleted.getMillis() : 0L ); // deleted null = 0

        parcel.writeInt(this.mConflict);
        parcel.writeString(this.mConflictDetails);
        parcel.writeString(this.mConflictingUuid);
        parcel.writeString(this.mNotes);
    }

}
