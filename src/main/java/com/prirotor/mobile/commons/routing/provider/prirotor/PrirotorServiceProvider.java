/*
 * Routes a list of customers in two steps. First it asks the routing API client for an optimized
 * visiting order. Then it fetches directions for that order in batches and merges them into one
 * RouteResult for the RouteCallback. findRoute records the requested customers and sends their
 * coordinates, and the client answers through prirotorApiListener, whose optimization handler runs
 * on the application's executor. That handler reads RouteHolder and the stored requested list, so
 * findRoute must run before the callback arrives.
 */
package com.prirotor.mobile.commons.routing.provider.prirotor;

import android.util.Log;

import com.prirotor.api.ApiClient;
import com.prirotor.api.callback.ApiCallback;
import com.prirotor.api.directions.LatLon;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.api.util.ResponseBodies;
import com.prirotor.mobile.commons.app.RoutingApplication;
import com.prirotor.mobile.commons.model.CustomerInterface;
import com.prirotor.mobile.commons.model.RouteHolder;
import com.prirotor.mobile.commons.routing.provider.RouteCallback;
import com.prirotor.mobile.commons.routing.provider.RouteProvider;
import com.prirotor.mobile.commons.routing.provider.RouteResult;
import com.prirotor.mobile.commons.routing.provider.google.GoogleRouteProvider;
import com.prirotor.mobile.commons.routing.provider.google.GoogleRouteResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class PrirotorServiceProvider implements RouteProvider {

	public static final String TAG = PrirotorServiceProvider.class.getSimpleName();
	private RoutingApplication executorProvider;
	private RouteCallback listener;
	/**
	 * Assigned only here, so findRoute always takes the optimization path.
	 */
	private boolean usePrirotorAndGoogle = true;
	private ApiClient prirotorAPI;
	/**
	 * Kept for the optimization callback, which runs later on another thread. A second findRoute
	 * before that callback arrives replaces it.
	 */
	private List<CustomerInterface> requested;

	public PrirotorServiceProvider(final RouteCallback listener, RoutingApplication provider) {
		this.executorProvider = provider;
		this.listener = listener;
		// prirotorApiListener is a field initializer, which Java runs before this constructor
		// body, so the client receives a non-null callback.
		prirotorAPI = new ApiClient("http://routing-test.example", "demo_user", "PASSWORD_PLACEHOLDER", prirotorApiListener);
	}

	@Override
	public void findRoute(List<CustomerInterface> destinations, RoutingOptions options) {
		requested = destinations;
		// One point per customer, in the order of destinations.
		List<LatLon> routingPoints = toLatLon(destinations);
		if (usePrirotorAndGoogle) {
			prirotorAPI.requestOptimization(routingPoints, options);
		} else {
			prirotorAPI.requestDirections(routingPoints, options);
		}
	}
	
	@Override
	public void findOptimizedRoute(final List<CustomerInterface> destinations, final RoutingOptions options) {
		findRoute(destinations, options);
	}
	
	/**
	 * Listener for the prirotor API response
	 */
	private ApiCallback prirotorApiListener = new ApiCallback() {

		@Override
		public void onDirectionsReceived(String json) {
			if (listener != null) {
				try {
					// A parse failure, or an exception thrown inside the listener's own onSuccess,
					// is passed back to the same listener as onFailure.
					listener.onSuccess(new PrirotorRouteResponse(json));
				} catch (Exception ex) {
					exceptionCaught(ex);
				}
			}
		}
		
		@Override
		public void onOptimizationReceived(final String response, final List<LatLon> route, final RoutingOptions options) {
			// Parsing and the directions requests, which return their results synchronously, run
			// on the executor and not on the thread that delivered the response.
			executorProvider.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        PrirotorOptimizationResponse resp = new PrirotorOptimizationResponse(response);

                        // A copy of the holder's list, used here only for its size in the choice
                        // below.
                        List<CustomerInterface> destinations = new ArrayList<CustomerInterface>(RouteHolder.getInstance().getDestinations());
                        List<Integer> sequence = resp.sequence.locationSequence;
                        if (options.isRoundTrip) {
                            // sequence is the same list object as resp.sequence.locationSequence,
                            // so setLocationSequence below stores the shortened list. For a round
                            // trip, the last entry is dropped here and the start stop is appended
                            // again after reordering.
                            sequence.remove(sequence.size() - 1);
                        }
                        
                        // With a single destination RouteController puts the current location
                        // in front of it: the sequence is one longer than the stops, which keep
                        // their order, and the points go on as they were sent.
                        destinations = (sequence.size() > destinations.size()) ? requested.subList(0, sequence.size())
                                : RouteHolder.getInstance().reorderDestinations(sequence);
                        // Copies the chosen list so that the round-trip add cannot write through
                        // the subList view into requested.
                        destinations = new ArrayList<CustomerInterface>(destinations);
                        if (options.isRoundTrip) {
                            destinations.add(destinations.get(0));
                        }

                        RouteResult result = new RouteResult();

                        result.setLocationSequence(resp.sequence.locationSequence);

                        // Cleared on the options object that every batch request below receives.
                        options.optimizeDestinationsOrder = false;
                        
                        /* Split the route into batches of 10 waypoints, each batch starting
                         * with the last waypoint of the previous one, and merge the results.
                         */
                        List<ArrayList<CustomerInterface>> batches = new ArrayList<ArrayList<CustomerInterface>>();
                        // Worked example with 19 stops: the first batch holds stops 1 to 10, and
                        // the second starts again with stop 10 and runs to stop 19. A third batch
                        // holding only stop 19 is also created. Resetting count to 1 counts the
                        // repeated stop, so every full batch has 10 entries.
                        ArrayList<CustomerInterface> currentBatch = new ArrayList<CustomerInterface>(10);
                        batches.add(currentBatch);
                        int count=0;
                        for (final CustomerInterface destination : destinations) {
                        	count++;
                        	currentBatch.add(destination);
                        	if ( count % 10 == 0 ) {
                        		currentBatch = new ArrayList<CustomerInterface>(10);
                        		currentBatch.add(destination);
                        		batches.add(currentBatch);
                        		count = 1;
                        	}
                        }
                        
                        for (ArrayList<CustomerInterface> routeBatch : batches) {
                        	// Skips one-stop batches, such as the trailing batch that is created
                        	// when a full batch ends on the last destination.
                        	if ( routeBatch.size() > 1) {
                        		GoogleRouteResult res = GoogleRouteProvider.fetchDirections(routeBatch, options);
                                String status = res.getDirections().status;
                                if (!status.equals("OK")) {
                                    Exception ex = new Exception(status);
                                    exceptionCaught(ex);
                                    // Stops at the first failed batch. The listener has been
                                    // notified of the failure and gets no partial result.
                                    return;
                                }    
                                result.merge(res);
                        	}
                        }
                       
                        if (listener != null) {
                            try {
                                listener.onSuccess(result);
                            } catch (Exception ex) {
                                exceptionCaught(ex);
                            }
                        }
                    } catch (Exception ex) {
                    	// A RetrofitError carries the HTTP response. Its body is logged at debug
                    	// level before the failure is reported, and the logged body is empty if
                    	// reading it throws IOException.
                    	if ( ex instanceof RetrofitError ) {
                    		Response resp = ((RetrofitError)ex).getResponse();
                    		String body = "";
							try {
								body = ResponseBodies.readBodyAsString(resp);
							} catch (IOException e) {
								e.printStackTrace();
							}
                    		Log.d(TAG, body);
                    	}
                        exceptionCaught(ex);
                    }
                }
            });
			
		}
		
		@Override
		public void onFailure(RetrofitError error) {
			if (listener != null) {
				// Request-level errors from the client go straight to the listener. Nothing is
				// reported when no listener is set.
				listener.onFailure(error);
			}
		}
		
		@Override
		public void exceptionCaught(Exception ex) {
			if (listener != null) {
                listener.onFailure(ex);
			}
		}
	};

	private List<LatLon> toLatLon(List<CustomerInterface> destinations) {
		List<LatLon> routingPoints = new ArrayList<LatLon>();
        
		for (CustomerInterface ci : destinations) {
            routingPoints.add(new LatLon(ci.getCoordinates().latitude, ci.getCoordinates().longitude));
        }
		return routingPoints;
	}

	
}
