/*
 * Describes one stop of a route: address, name, id, string coordinates, planned and realized
 * arrival and departure times, and a depozit flag. Planned times are passed through DateUtils with
 * the UTC and Europe/Bucharest zones before formatting, while realized times are only reformatted
 * with TimeReformatter. hasArrivalTime and hasDepartureTime check whether the realized values
 * parse as HH:mm:ss, and isDepozit compares the flag with the TYPE codes.
 */
package com.prirotor.api.model.route;

import com.prirotor.api.util.DateUtils;
import com.prirotor.api.util.TimeReformatter;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;

import java.io.Serializable;
import java.util.TimeZone;

public class JsonRouteCustomer implements Serializable {

    private static final long serialVersionUID = 4505629874565996769L;
    
    /**
     * Codes carried by the depozit field: "1" marks a DEPOZIT stop and "0" a CLIENT stop.
     */
    public enum TYPE {
        DEPOZIT("1")
        , CLIENT("0")
        ; 
        public final String name;
        TYPE(String n) {
            name = n;
        }
    }
        
	private String adresa;
	private String nume;
	private String id;
	private String lat;
	private String lon;
	private String oraSosire;
	private String oraPlecare;
	private String oraSosireRealizat;
	private String oraPlecareRealizat;
	private String depozit;
	
	public String getAdresa() {
		return adresa;
	}
	public void setAdresa(String adresa) {
		this.adresa = adresa;
	}
	public String getNume() {
		return nume;
	}
	public void setNume(String nume) {
		this.nume = nume;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getLat() {
		return lat;
	}
	public void setLat(String lat) {
		this.lat = lat;
	}
	public String getLon() {
		return lon;
	}
	public void setLon(String lon) {
		this.lon = lon;
	}
	
	/**
	 * Parses lat on each call; a null value throws NullPointerException and a non-numeric one
	 * throws NumberFormatException.
	 */
	public float getLatAsFloat() {
		return Float.parseFloat(lat);
	}
	
	public float getLonAsFloat() {
		return Float.parseFloat(lon);
	}
	
	public String getOraSosire() {
		return oraSosire;
	}
	/**
	 * Joins today's date (dd-MM-yyyy from DateUtils.formatNow) to the HH:mm:ss time, so the
	 * conversion between UTC and Europe/Bucharest works on a full date; this matters because that
	 * zone's offset changes with the date. The converted result is then read as HH:mm:ss and
	 * written out in format.
	 */
	public String getOraSosire(String format) {
		final String inputPattern = "dd-MM-yyyy";
		final String timePattern = "HH:mm:ss";
		final String datePart = DateUtils.formatNow(inputPattern);
		final TimeZone GMT = TimeZone.getTimeZone("UTC");
        final TimeZone BUCHAREST = TimeZone.getTimeZone("Europe/Bucharest");
		return DateUtils.reformatDate(
				DateUtils.convertDateTime(datePart, inputPattern, oraSosire, timePattern, GMT, BUCHAREST)
					, timePattern, format);
	}
	
	public void setOraSosire(String oraSosire) {
		this.oraSosire = oraSosire;
	}
	public String getOraPlecare() {
		return oraPlecare;
	}
	/**
	 * Same steps as getOraSosire(String), applied to oraPlecare.
	 */
	public String getOraPlecare(String format) {
		final String inputPattern = "dd-MM-yyyy";
		final String timePattern = "HH:mm:ss";
		final String datePart = DateUtils.formatNow(inputPattern);
		final TimeZone GMT = TimeZone.getTimeZone("UTC");
        final TimeZone BUCHAREST = TimeZone.getTimeZone("Europe/Bucharest");
		return DateUtils.reformatDate(
				DateUtils.convertDateTime(datePart, inputPattern, oraPlecare, timePattern, GMT, BUCHAREST)
					, timePattern, format);
	}
	public void setOraPlecare(String oraPlecare) {
		this.oraPlecare = oraPlecare;
	}
	public String getOraSosireRealizat() {
		return oraSosireRealizat;
	}
	
	/**
	 * Only reformats from HH:mm:ss into format, with no zone shift, unlike the planned-time
	 * getters.
	 */
	public String getOraSosireRealizat(String format) {
		return TimeReformatter.reformat(oraSosireRealizat, "HH:mm:ss", format);
	}
	public void setOraSosireRealizat(String oraSosireRealizat) {
		this.oraSosireRealizat = oraSosireRealizat;
	}
	public String getOraPlecareRealizat() {
		return oraPlecareRealizat;
	}
	
	public String getOraPlecareRealizat(String format) {
		return TimeReformatter.reformat(oraPlecareRealizat, "HH:mm:ss", format);
	}
	public void setOraPlecareRealizat(String oraPlecareRealizat) {
		this.oraPlecareRealizat = oraPlecareRealizat;
	}
	public String getDepozit() {
		return depozit;
	}
	public void setDepozit(String depozit) {
		this.depozit = depozit;
	}
	
	/**
	 * True only when oraSosireRealizat parses with the HH:mm:ss pattern; any parse exception, for
	 * example from an empty string or from "08:30" without seconds, yields false.
	 */
	public boolean hasArrivalTime() {
		try {
            final String timePattern = "HH:mm:ss";

			DateTime.parse(getOraSosireRealizat(), DateTimeFormat.forPattern(timePattern));
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	/**
	 * Same check as hasArrivalTime, applied to oraPlecareRealizat.
	 */
	public boolean hasDepartureTime() {
		try {
            final String timePattern = "HH:mm:ss";

			DateTime.parse(getOraPlecareRealizat(), DateTimeFormat.forPattern(timePattern));
			
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	/**
	 * True only when depozit is exactly "1"; "0", null or any other text counts as not DEPOZIT.
	 */
	public boolean isDepozit() {
		return TYPE.DEPOZIT.name.equals(depozit);
	}
}
