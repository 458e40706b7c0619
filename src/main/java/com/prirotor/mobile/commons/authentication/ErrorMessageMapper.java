/*
 * Turns server error codes into string resource ids for the user. Matching is exact and
 * case-sensitive. A blank code maps to no_error_message, and any code not listed, such as
 * "User_Exists", falls through to unknown_error, so every input yields an id.
 */
package com.prirotor.mobile.commons.authentication;

import com.prirotor.mobile.commons.AppResources;
import com.prirotor.mobile.commons.util.UiUtils;

public class ErrorMessageMapper {

    public static int getErrorMessageResId(String errorMessage) {
        int result;
        if(UiUtils.isBlank(errorMessage))
            result = AppResources.StringRes.no_error_message;
        else if("user_authentication_failed".equals(errorMessage))
            result = AppResources.StringRes.login_error;
        else if("user_exists".equals(errorMessage))
            result = AppResources.StringRes.error_user_exists;
        else if("missing_email".equals(errorMessage))
            result = AppResources.StringRes.error_missing_email;
        else if("missing_password".equals(errorMessage))
            result = AppResources.StringRes.error_missing_password;
        else
            result = AppResources.StringRes.unknown_error;
        return result;
    }
}
