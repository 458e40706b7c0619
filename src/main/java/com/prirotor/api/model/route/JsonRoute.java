/*
 * Holds one route as received, in string form: scalar fields such as distanta and the hour fields,
 * a gps matrix of coordinate strings, and a clienti array of JsonRouteCustomer. The coordinates
 * are parsed only on demand. getPointAtIndex turns one gps row into a GeoCoordinate,
 * getRoutePoints turns every row into Point2D values, and getCustomerByIndex does the same for one
 * customer's lat and lon. Two nested enums map external codes to typed values.
 */
package com.prirotor.api.model.route;

import android.util.Log;

import com.prirotor.api.geo.GeoCoordinate;
import com.prirotor.api.util.Point2D;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class JsonRoute implements Serializable {

    /**
     * Fixed stream version id; changing it makes instances serialized earlier fail to deserialize
     * with InvalidClassException.
     */
    private static final long serialVersionUID = 6310848783278712997L;
    
    public static final String TAG = JsonRoute.class.getSimpleName();
    /**
     * Column positions inside each gps row: column 0 is latitude and column 1 is longitude.
     */
    public static final int LATITUDE_INDEX = 0;
    public static final int LONGITUDE_INDEX = 1;
      
    private String distanta;
    private String monitorizare;
    private String optimizationType;
    private String ciz;
    private String enterRampHour; 
    private String exitRampHour;  

    private String startHour;  
    private String finishHour; 
    /**
     * Each row is one point held as strings, for example {"45.5", "25.1"}, and is read through the
     * two index constants.
     */
    private String gps[][];
    private JsonRouteCustomer clienti[];
    
    
    public enum VehicleDailyCare {
		NOT_SET(-1)
        , OK(0)
        , PROBLEM(1)
        ; 
        
        private final int status;
        public int status() {
        	return status;
        }
        VehicleDailyCare(int s) {
        	status = s;
        }
        
        /**
         * Parses val as an integer and returns the constant with that status, so "1" gives
         * PROBLEM; a non-numeric value, or a number with no match such as "7", falls back to
         * NOT_SET.
         */
        public static VehicleDailyCare fromString(String val) {
        	try {
        		int i = Integer.valueOf(val);
        		for(VehicleDailyCare c: VehicleDailyCare.values()) {
        			if(c.status() == i) {
        				return c;
        			}
        		}
        	} catch (Exception e) {
        		Log.d(TAG, e.getMessage());
        		e.printStackTrace();
        	}
        	return VehicleDailyCare.NOT_SET;
        }
	}
    
    public enum OPTIMIZATION_TYPE {
    	SHORT("short"),
    	FAST("fast"),
    	BALANCED("balanced");
    	
    	/**
    	 * Lowercase wire value for each constant, for example FAST carries "fast"; the
    	 * optimizationType field is a plain string and is not checked against these values here.
    	 */
    	public final String name;
    	OPTIMIZATION_TYPE(String val) {
    		name = val;
    	}
    }
    

	public String getDistanta() {
		return distanta;
	}
	public void setDistanta(String distanta) {
		this.distanta = distanta;
	}
	public String getMonitorizare() {
		return monitorizare;
	}
	public void setMonitorizare(String monitorizare) {
		this.monitorizare = monitorizare;
	}
	
	public String getOptimizationType() {
		return optimizationType;
	}
	
	public void setOptimizationType(String optimizationType) {
		this.optimizationType = optimizationType;
	}
	
	public String getCiz() {
		return ciz;
	}
	public void setCiz(String ciz) {
		this.ciz = ciz;
	}
	public String getEnterRampHour() {
		return enterRampHour;
	}
	public void setEnterRampHour(String enterRampHour) {
		this.enterRampHour = enterRampHour;
	}
	public String getExitRampHour() {
		return exitRampHour;
	}
	public void setExitRampHour(String exitRampHour) {
		this.exitRampHour = exitRampHour;
	}
	public String getStartHour() {
		return startHour;
	}
	public void setStartHour(String startHour) {
		this.startHour = startHour;
	}
	public String getFinishHour() {
		return finishHour;
	}
	public void setFinishHour(String finishHour) {
		this.finishHour = finishHour;
	}
	public String[][] getGps() {
		return gps;
	}
	public void setGps(String[][] gps) {
		this.gps = gps;
	}
	public JsonRouteCustomer[] getClienti() {
		return clienti;
	}
	public void setClienti(JsonRouteCustomer[] clienti) {
		this.clienti = clienti;
	}

    /**
     * Parses the row on every call and catches nothing, so a non-numeric entry throws
     * NumberFormatException and an out-of-range index throws ArrayIndexOutOfBoundsException.
     */
    public GeoCoordinate getPointAtIndex(int index) {
        double latitude = Double.valueOf(gps[index][LATITUDE_INDEX]);
        double longitude = Double.valueOf(gps[index][LONGITUDE_INDEX]);
        return new GeoCoordinate(latitude, longitude);
    }

    /**
     * 
     * @return list of points for the current route
     */
    public List<Point2D> getRoutePoints() {
    	List<Point2D> points = new ArrayList<Point2D>();
    	for(int i = 0; i < gps.length; i++) {
    		// Only number-format failures are skipped, so a row like {"abc", "25.1"} is dropped
    		// and the list can be shorter than gps; other exceptions still propagate.
    		try {
    			double lat = Double.valueOf(gps[i][LATITUDE_INDEX]);
                double lon = Double.valueOf(gps[i][LONGITUDE_INDEX]);
    	    	Point2D pt = Point2D.fromDegrees(lat,lon);
    	    	points.add(pt);
    		} catch(NumberFormatException e) {
    			// points that cannot be parsed are skipped
    		}
    	}
    	return points;
    }

	/**
	 * Customer coordinates go through float parsing here, while the gps rows are parsed as
	 * doubles.
	 */
	public Point2D getCustomerByIndex(int index) {
		JsonRouteCustomer customer = getClienti()[index];
		return Point2D.fromDegrees(customer.getLatAsFloat(), customer.getLonAsFloat());
	}
}
