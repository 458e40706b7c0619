/*
 * Turns the sync server's REST endpoints into plain Java methods by building a Retrofit service
 * proxy over an OkHttp client. Every request made through that client first passes the auth
 * interceptor. The proxy is built once in the constructor and then shared by all calls. Each
 * public method except getLocationByUuid blocks until the reply is parsed into its response type.
 * getLocationByUuid returns at once and delivers its result through the callback.
 */
package com.prirotor.mobile.commons.sync.mysmartroute;

import com.squareup.okhttp.OkHttpClient;
import com.prirotor.mobile.commons.authentication.AccountHelper;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public class MsrApi {
	
	protected RestAdapter mRestAdapter;
	protected MsrService mService;
	
	/**
	 * Retrofit implements this interface at runtime. Each annotation gives the HTTP verb and path,
	 * and the declared return type is what the reply body is parsed into.
	 */
	interface MsrService {
		@POST("/api/v1/authenticate")
		ApiAuthResponse authenticate(@Body EmailPassword emailPassword);
		
		@GET("/api/v1/locations/getSyncState")
		SyncStateResponse getSyncState();
		
		@GET("/api/v1/locations/getSyncChunk")
		SyncChunkResponse getSyncChunk(@Query("afterUSN") long afterUsn,
										@Query("maxEntries") int maxEntries);
		
		@POST("/api/v1/locations")
		UpdateLocationResponse createOrUpdateLocation(@Body MsrLocation location);
		
		@DELETE("/api/v1/locations/{uuid}")
		DeleteLocationResponse deleteLocation(@Path("uuid") String uuid);
		
		@GET("/api/v1/locations/{uuid}")
		void getLocationByUuid(@Path("uuid") String uuid,
				Callback<MsrLocationResponse> callback);
	}
	
	public MsrApi(AccountHelper accountHelper) {
		OkHttpClient client = new OkHttpClient();
		// Adding the interceptor to the client's list makes it run for every request sent by this
		// adapter.
		client.interceptors().add(new MsrAuthInterceptor(accountHelper));
		
		// The host comes from the prirotor.sync.host system property and falls back to the
		// built-in default when the property is unset.
		mRestAdapter = new RestAdapter.Builder()
			.setEndpoint(System.getProperty("prirotor.sync.host", "https://api.sync-backend.example"))
			.setClient(new OkClient(client))
			.build();
		mService = mRestAdapter.create(MsrService.class);
		
	}
	
	public ApiAuthResponse authenticate(String email, String password) {
		return mService.authenticate(new EmailPassword(email, password));
	}
	
	public SyncStateResponse getSyncState() {
		return mService.getSyncState();
	}
	
	public SyncChunkResponse getSyncChunk(long afterUsn, int maxEntries) {
		return mService.getSyncChunk(afterUsn, maxEntries);
	}
	
	public UpdateLocationResponse createOrUpdateLocation(MsrLocation location) {
		return mService.createOrUpdateLocation(location);
	}

	public DeleteLocationResponse deleteLocation(MsrLocation location) {
		// Only the uuid goes into the request path, so the location passed in must carry one.
		return mService.deleteLocation(location.uuid);
	}

	public void getLocationByUuid(String uuid, Callback<MsrLocationResponse> callback) {
		// Asynchronous: Retrofit runs the request off the calling thread and reports success or
		// failure to the callback.
		mService.getLocationByUuid(uuid, callback);
	}
	
	/**
	 * Serialized as the JSON body of the authenticate request, with email and password fields.
	 */
	public class EmailPassword {
		public String email;
		public String password;
		
		public EmailPassword(String email, String password) {
			this.email = email;
			this.password = password;
		}
	}
}
