/*
 * Plain data classes used as the JSON bodies of AuthApiClient's requests and responses. The login
 * and registration models start their string fields as empty strings. The two response types
 * extend JsonBaseMessage, whose isValid and getMessage the login and registration tasks call. The
 * purchase request fields have no defaults, and the verify response declares no fields.
 */
package com.prirotor.mobile.commons.authentication;

import com.prirotor.api.model.JsonBaseMessage;

public class Models {

    public static class LoginRequest {
        public String email = "";
        public String password = "";
    }

    public static class LoginResponse extends JsonBaseMessage {
        public String email = "";
        public String passwordHash = "";
        public String authToken = "";
        public String uuid = "";
    }

    public static class RegistrationRequest {
        public String email = "";
        public String password = "";
    }

    public static class RegistrationResponse extends JsonBaseMessage {
        public String email = "";
        public String authToken = "";
        public String uuid = "";
    }

    public static class VerifyPurchaseRequest {
        public String purchaseToken;
        public String developerPayload;
        public String orderId;
        public String sku;
        public String itemType;
    }

    public static class VerifyPurchaseResponse {
    }
}
