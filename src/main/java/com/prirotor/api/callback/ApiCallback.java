package com.prirotor.api.callback;

import com.prirotor.api.directions.LatLon;
import com.prirotor.api.directions.RoutingOptions;
import com.prirotor.api.model.JsonBaseMessage;
import com.prirotor.api.model.campaigns.CampaignsResponse;
import com.prirotor.api.model.geocoding.GeocodingFieldsResponse;
import com.prirotor.api.model.geocoding.PrirotorGetTertResponse;
import com.prirotor.api.model.geocoding.PrirotorSearchCustomerResponse;
import com.prirotor.api.model.route.JsonRouteStatus;
import com.prirotor.api.model.route.JsonRouteWrapper;
import com.prirotor.api.model.route.JsonTimeMessage;
import com.prirotor.api.model.thirdparty.ThirdPartyFields;

import java.util.List;

import retrofit.RetrofitError;

/**
 * Every method has an empty default body, so a subclass overrides only the events it cares about.
 * Any event it leaves alone is silently ignored, including failures, unless onFailure or
 * exceptionCaught is overridden.
 */
public abstract class ApiCallback {

    /**
     * Callback on request directions for collection of location points. This callback should be override on the user side.
     *
     * @param data The data received from server directions service.
     */
    public void onDirectionsReceived(String data) {

    }

    /**
     * Callback on request location points optimization. This callback should be override on the user side.
     *
     * @param data The data received from server optimization service.
     * @param points Collection of location points.
     * @param options Options of routing.
     */
    public void onOptimizationReceived(String data, List<LatLon> points, RoutingOptions options) {

    }

    /**
     * Exception Handler.
     *
     * @param error The instance of the RetrofitError.
     */
    public void onFailure(RetrofitError error) {

    }

    /**
     *  Callback on customer check-in.
     *
     * @param taskId Id of task.
     * @param checkIn true or false.
     */
    public void onCustomerCheckIn(long taskId, boolean checkIn) {

    }

    /**
     * Callback on third party request.
     * @param fields
     */
    public void onThirdPartyFields(ThirdPartyFields fields) {

    }

    /**
     * Receives a single route, unlike onRoutesReceived, which gets an array of statuses.
     */
    public void onRouteReceived(JsonRouteWrapper routeWrapper) {
    }

    /**
     * Callback on routes request. This callback should be override on the user side.
     *
     * @param routeStatuses Array of RouteStatuses.
     */
    public void onRoutesReceived(JsonRouteStatus[] routeStatuses) {}

    /**
     * Several of the following callbacks take a plain JsonBaseMessage, so the method that fires
     * tells the caller which operation the message answers.
     */
    public void onClientDelivered(JsonBaseMessage response){}

    public void onFeedbackSent(JsonBaseMessage response) {}

    public void onVisitClient(JsonBaseMessage response) {}

    public void onCloseTask(JsonBaseMessage response) {}

    public void onAgentPosition(JsonBaseMessage response) {}

    /**
     * The ramp events carry a JsonTimeMessage rather than a JsonBaseMessage.
     */
    public void onExitRamp(JsonTimeMessage response){}

    public void onEnterRamp(JsonTimeMessage response) {}

    public void onStartRoute(JsonBaseMessage response) {}

    public void onFinishRoute(JsonBaseMessage response) {}

    public void onGeocodeCustomer(JsonBaseMessage errResponse) {}

    public void onGeocodingFields(GeocodingFieldsResponse geocodingFieldsResponse) {}

    public void onSendMessageReply(JsonBaseMessage errResponse) {}

    public void onUploadTertPicture(JsonBaseMessage picResponse) {}

    public void onDailyVehicleCare(JsonBaseMessage errResponse) {}

    public void onCustomerSearch(PrirotorSearchCustomerResponse searchCustomer) {}

    public void onGetTert(PrirotorGetTertResponse getTert) {}

    public void onSendDayReport(JsonBaseMessage errResponse) {}

    public void onCampaignsReceived(CampaignsResponse campaignsResponse) {}

    /**
     * Takes a general Exception, separate from onFailure, which receives only a RetrofitError.
     */
    public void exceptionCaught(Exception e) {
    }

}
