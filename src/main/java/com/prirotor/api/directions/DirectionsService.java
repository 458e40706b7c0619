/*
 * Sends directions and optimization requests to the routing endpoint asynchronously and hands the
 * outcome to the ApiCallback held by the ApiClient. Each call builds a fresh RestAdapter and posts
 * the request with the account id and secret. On success it reads the body as a string. Read
 * errors and errors thrown by the callback both go to exceptionCaught, while transport errors go
 * to onFailure. With no callback set, results are dropped.
 */
package com.prirotor.api.directions;

import com.prirotor.api.ApiClient;
import com.prirotor.api.callback.ApiCallback;
import com.prirotor.api.util.ResponseBodies;

import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class DirectionsService {
	
	private final ApiClient api;
	
	public DirectionsService(ApiClient api) {
		
		// Fails fast so later calls can rely on api being present.
		if (api == null) {
			throw new IllegalArgumentException("API object cannot be null");
		}
		
		this.api = api;
		
	}
	
	public void getDirections(final List<LatLon> addresses, final RoutingOptions options) {
		
		// The system property prirotor.routing.host, when set, overrides the client's endpoint, so
		// another host can be chosen without changing the ApiClient.
		final RestAdapter restAdapter = new RestAdapter.Builder()
										  .setEndpoint(System.getProperty("prirotor.routing.host", api.getEndpoint()))
										  .build();
		
		PrirotorRoutingService prirotorService = restAdapter.create(PrirotorRoutingService.class);
		
		final DirectionsRequest request = new DirectionsRequest(addresses, options);
		
		// Credentials travel as the user and pass query parameters; the call returns at once and
		// one of the two methods below runs later.
		prirotorService.directions(api.getAccountId(), api.getSecret(), request, new Callback<Response>() {

			@Override
			public void failure(RetrofitError error) {
				
				DirectionsService.this.onFailure(error);
				
			}

			@Override
			public void success(Response response, Response rawResponse) {
				
				// onDirectionsSuccess runs inside this try, so an exception thrown by the
				// receiving callback is also reported through exceptionCaught.
				try {
					
					String json = ResponseBodies.readBodyAsString(response);
					onDirectionsSuccess(json);
				
				} catch (Exception e) {
					
					e.printStackTrace();
					DirectionsService.this.exceptionCaught(e);
					
				}
				
			}
			
		});
		
	}
	
	public void optimize(final List<LatLon> addresses, final RoutingOptions options) {
		
		final RestAdapter restAdapter = new RestAdapter.Builder()
										  .setEndpoint(System.getProperty("prirotor.routing.host", api.getEndpoint()))
										  .build();
		
		PrirotorRoutingService prirotorService = restAdapter.create(PrirotorRoutingService.class);
		
		final OptimizationRequest request = new OptimizationRequest(addresses, options);
		
		prirotorService.optimize(api.getAccountId(), api.getSecret(), request, new Callback<Response>() {

			@Override
			public void failure(RetrofitError error) {
				
				DirectionsService.this.onFailure(error);
				
			}

			@Override
			public void success(Response response, Response rawResponse) {
				
				try {
					
					String json = ResponseBodies.readBodyAsString(response);
					// The original waypoints and options are passed back unchanged alongside the
					// response text.
					onOptimizeSuccess(json, addresses, options);
				
				} catch (Exception e) {
					
					e.printStackTrace();
					DirectionsService.this.exceptionCaught(e);
					
				}
				
			}
			
		});
		
	}
	
	private void onDirectionsSuccess(String json) {
		
		if (api.getCallback() != null) {
			
			api.getCallback().onDirectionsReceived(json);
			
		}
		
	}
	
	private void onOptimizeSuccess(String json, List<LatLon> addresses, RoutingOptions options) {
	
		if (api.getCallback() != null) {
			
			api.getCallback().onOptimizationReceived(json, addresses, options);
			
		}
		
	}
	
	private void exceptionCaught(Exception e) {
		
		ApiCallback callback = api.getCallback();
		if (callback != null) {
			
			callback.exceptionCaught(e);
			
		}
		
	}
	
	private void onFailure(RetrofitError error) {
		
		ApiCallback callback = api.getCallback();
		if (callback != null) {
			
			callback.onFailure(error);
			
		}
		
	}
	
}
