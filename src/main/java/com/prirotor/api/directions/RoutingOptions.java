/*
 * Holds the user's routing choices, with defaults set on construction, and the enums that map each
 * choice to the strings the request classes send. Each enum's fromString scans its values for an
 * exact, case-sensitive match of its string; what it returns on no match differs per enum.
 */
package com.prirotor.api.directions;

import java.util.EnumSet;

public class RoutingOptions {

	public TravelingMode travelingMode;
	public RouteType routeType;
	public boolean optimizeDestinationsOrder;
	public boolean isRoundTrip;
	public DirectionsTextLanguage textLanguage;
	public EnumSet<AvoidRoad> avoids;
	public int serviceTime;
	
	public RoutingOptions() {
		
		super();
		
		defaults();
		
	}
	
	/**
	 * Defaults are driving, the fastest route, order kept, no round trip, English text, no roads
	 * avoided and a serviceTime of 15.
	 */
	private void defaults() {
	
		travelingMode = TravelingMode.Driving;
		optimizeDestinationsOrder = false;
		routeType = RouteType.FASTEST;
		serviceTime = 15;
		textLanguage = DirectionsTextLanguage.en_US;
		avoids = EnumSet.noneOf(AvoidRoad.class);
		isRoundTrip = false;
		
	}
	
	public static enum DirectionsTextLanguage {
		
		en_US("en_US"),
		ro_RO("ro_RO");
		
		private final String locale;
		
		private DirectionsTextLanguage(String locale) {
			
			this.locale = locale;
			
		}
		
		public String locale() {
			
			return this.locale;
			
		}
		
		/**
		 * Returns null when no locale matches, including for null input.
		 */
		public static DirectionsTextLanguage fromString(String locale) {
			
			for (DirectionsTextLanguage l : DirectionsTextLanguage.values()) {
				
				if (l.locale.equals(locale)) {
					
					return l;
					
				}
				
			}
			
			return null;
			
		}
		
	}
	
	public static enum AvoidRoad {
		
		NONE(""),
		TOLLS("tolls"),
		HIGHWAYS("highways");
		
		private final String roadType;
		
		private AvoidRoad(String type) {
			
			this.roadType = type;
			
		}
		
		public String roadType() {
			
			return this.roadType;
			
		}
		
		/**
		 * Unlike the other lookups, an unknown road type falls back to NONE instead of null.
		 */
		public static AvoidRoad fromString(String roadType) {
			
			for (AvoidRoad t : AvoidRoad.values()) {
				
				if (t.roadType.equals(roadType)) {
					
					return t;
					
				}
				
			}
			
			return NONE;
			
		}
		
	}
	
	public static enum RouteType {
		
		FASTEST("fastest"),
		SHORTEST("shortest");
		
		private final String type;
		
		public static final String MIN_TIME = "min_time";
		public static final String MIN_DISTANCE = "min_distance";
		
		private RouteType(String type) {
			
			this.type = type;
			
		}
		
		public String type() {
			
			return this.type;
			
		}
		
		/**
		 * Also accepts the aliases min_time and min_distance; for example "min_distance" matches
		 * no type in the loop, then returns SHORTEST. Anything else gives null.
		 */
		public static RouteType fromString(String routeType) {
			
			for (RouteType t : RouteType.values()) {
				
				if (t.type.equals(routeType)) {
					
					return t;
					
				}
				
			}
			
			if (MIN_TIME.equals(routeType)) {
				
				return FASTEST;
				
			} else if (MIN_DISTANCE.equals(routeType)) {
				
				return SHORTEST;
				
			}
			
			return null;
			
		}
		
		/**
		 * Only SHORTEST maps to short, so FASTEST maps to fast.
		 */
		public String toPrirotorType() {
			
			return SHORTEST.equals(this) ? "short" : "fast";
			
		}
		
	}
	
	public static enum TravelingMode {
	
		Driving("driving"),
		Cycling("bicycling"),
		Walking("walking");
		
		private final String mode;
		
		private TravelingMode(String mode) {
			
			this.mode = mode;
			
		}
		
		public String mode() {
			
			return this.mode;
			
		}
		
		/**
		 * Returns null for an unknown mode; Cycling is matched by bicycling, not by its constant
		 * name.
		 */
		public static TravelingMode fromString(String mode) {
			
			for (TravelingMode m : TravelingMode.values()) {
				
				if (m.mode.equals(mode)) {
					
					return m;
					
				}
				
			}
			
			return null;
			
		}
		
	}
	
}
