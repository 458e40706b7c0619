package com.prirotor.api.directions;

import retrofit.Callback;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public interface PrirotorRoutingService {
	
	/**
	 * Returns the directions through the given waypoints, in their given order.<br/>
	 * The request body carries <b>mode</b> ("driving", "bicycling" or "walking"),<br/>
	 * <b>purpose</b> ("fast" or "short") and <b>lang</b> ("en_US" or "ro_RO").<br/>
	 * @param user - prirotor user
	 * @param pass - prirotor account password
	 * @param dirReq - directions request instance containing all the needed data
	 * @return Response - JSON response with fetched directions
	 */
	@POST("/api/1.0/directions")
	public Response directions(@Query("user") String user,
						@Query("pass") String pass,
						@Body DirectionsRequest dirReq);
	
	/**
	 * Returns the directions through the given waypoints, in their given order.<br/>
	 * The request body carries <b>mode</b> ("driving", "bicycling" or "walking"),<br/>
	 * <b>purpose</b> ("fast" or "short") and <b>lang</b> ("en_US" or "ro_RO").<br/>
	 * @param user - prirotor user
	 * @param pass - prirotor account password
	 * @param dirReq - directions request instance containing all the needed data
	 * @param callback - anonymous async callback as Response
	 */
	@POST("/api/1.0/directions")
	public void directions(@Query("user") String user,
						@Query("pass") String pass,
						@Body DirectionsRequest dirReq,
						Callback<Response> callback);
	
	/**
	 * Optimizes a route through the given waypoints.<br/>
	 * The request options carry <b>keepLast</b>, which is 1 for a round trip.<br/>
	 * @param user - prirotor user
	 * @param pass - prirotor account password
	 * @param optReq - optimize request instance containing all the needed data
	 * @param callback - anonymous async callback as Response
	 */
	@POST("/api/1.0/optimize")
	public void optimize(@Query("user") String user,
						 @Query("pass") String pass,
						 @Body OptimizationRequest optReq,
						 Callback<Response> callback);
	
}
