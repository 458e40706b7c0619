package com.prirotor.mobile.commons.sync.mysmartroute;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.prirotor.mobile.commons.authentication.AccountHelper;
import com.prirotor.mobile.commons.util.UiUtils;

import java.io.IOException;

/**
 * Adds the x-access-token header and, on a token rejection, swaps in a fresh token and repeats the
 * request once.
 */
public class MsrAuthInterceptor implements Interceptor {

	private AccountHelper mAccountHelper;
	private String mToken;
	
	public MsrAuthInterceptor(AccountHelper accountHelper) {
		mAccountHelper = accountHelper;
	}
	
	@Override
	public Response intercept(Chain chain) throws IOException {
		
		// Reread on each request so a token refreshed elsewhere is picked up.
		mToken = mAccountHelper.getCachedAuthToken();
		Request request = chain.request();
		
		// With no cached token the request goes out without the header.
		if (UiUtils.isNotEmpty(mToken)) {
			request = addTokenToHeader(request);
		}
		
		Response response = chain.proceed(request);
		
		Gson gson = new Gson();
		try {
			if (!response.isSuccessful()) {
				// Reading the body consumes it, so the first response cannot be returned after
				// this point; any non-success response is sent a second time.
				JsonBaseResponse jsonResponse = gson.fromJson(response.body()
						.string(), JsonBaseResponse.class);
				
				// Only these two exact server messages mean the token itself was refused.
				// An empty body parses to null, and a reply may carry no message.
				boolean tokenInvalid = jsonResponse != null && !jsonResponse.isValid() && 
						("Failed to authenticate token.".equals(jsonResponse.message) ||
						"No token provided.".equals(jsonResponse.message));
				
				if(tokenInvalid) {
					mAccountHelper.getAccountManager().invalidateAuthToken(
							"com.mysmartroute.auth", mToken);
					
					// The cached token is invalidated first so getAuthToken has to fetch a new one
					// instead of returning the rejected one.
					mToken = mAccountHelper.getAuthToken();
					// Puts the fresh token on the request.
					request = addTokenToHeader(request);
				}
				//Proceed to the request.
				response = chain.proceed(request);
			}
		} catch (JsonSyntaxException e) {
			// A body that is not JSON was read all the same, so the request is sent again as above.
			response = chain.proceed(request);
		}
		return response;
	}
	
	private Request addTokenToHeader(Request request) {
		return request.newBuilder()
				.header("x-access-token", mToken)
				.build();		
	}
}
