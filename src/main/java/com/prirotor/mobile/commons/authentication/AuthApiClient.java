/*
 * Retrofit client for the auth server. Each instance builds a RestAdapter against the host named
 * in the "prirotor.auth.host" system property, falling back to a default endpoint, and creates the
 * AuthApi proxy. register and login fill request models and call synchronous endpoints, so they
 * block the caller. verifyPurchase passes a Callback to the endpoint and returns without waiting
 * for the reply.
 */
package com.prirotor.mobile.commons.authentication;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Query;

public class AuthApiClient {

    private RestAdapter restAdapter;
    private AuthApi api;
    public AuthApiClient() {
        // The system property is read when the client is built, so changing it later affects only
        // clients created afterwards.
        restAdapter = new RestAdapter.Builder().setEndpoint(System.getProperty("prirotor.auth.host", "https://app.example")).build();
        api = restAdapter.create(AuthApi.class);
    }

    public Models.RegistrationResponse register(final String email, final String password) {
        Models.RegistrationRequest request = new Models.RegistrationRequest();
        request.email = email;
        request.password = password;
        return api.register("token", request);
    }

    public Models.LoginResponse login(final String email, final String password) {
        Models.LoginRequest req = new Models.LoginRequest();
        req.email = email;
        req.password = password;
        return api.login(req);
    }

    public void verifyPurchase(String purchaseToken, final String developerPayload, final String orderId, final String sku, final String itemType,
                               Callback<Models.VerifyPurchaseResponse> callback) {
        Models.VerifyPurchaseRequest request = new Models.VerifyPurchaseRequest();
        request.purchaseToken = purchaseToken;
        request.developerPayload = developerPayload;
        request.orderId = orderId;
        request.sku = sku;
        request.itemType = itemType;
        api.verifyPurchase(request, callback);
    }

    /**
     * Retrofit interface for three POST endpoints. Methods that return a model block until the
     * response arrives; the method that takes a Callback is asynchronous.
     */
    public interface AuthApi {

        @POST("/api/v1/users/register")
        Models.RegistrationResponse register(@Query("token") String token, @Body Models.RegistrationRequest request);

        @POST("/api/v1/users/login")
        Models.LoginResponse login(@Body Models.LoginRequest request);

        @POST("/api/v1/purchases/verify")
        void verifyPurchase(@Body Models.VerifyPurchaseRequest request, Callback<Models.VerifyPurchaseResponse> callback);
    }
}
