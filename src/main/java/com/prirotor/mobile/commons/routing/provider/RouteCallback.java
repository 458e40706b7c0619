package com.prirotor.mobile.commons.routing.provider;

import retrofit.RetrofitError;

/**
 * Represents callback object to receive notifications with request results
 * <p/>
 * Implement this interface and provide its instance to {@link com.prirotor.mobile.commons.routing.RouteRequest} methods
 *
 * @see com.prirotor.mobile.commons.routing.RouteRequest
 */
public interface RouteCallback {

    /**
     * Invoked upon successful request
     *
     * @param result data
     * @see com.prirotor.mobile.commons.routing.provider.RouteInfo
     */
    void onSuccess(RouteInfo result);

    /**
     * Invoked in case of retrofit error
     *
     * @param retrofitError retrofit exception object
     */
    void onRetrofitError(RetrofitError retrofitError);

    /**
     * Invoked in case of unexpected exceptions or other issues
     *
     * @param e exception object
     */
    void onFailure(Exception e);

}
