/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: told the result of each validation.
 */
package eu.inmite.android.lib.validations.form.iface;

import android.view.View;

import eu.inmite.android.lib.validations.form.FormValidator;

import java.util.List;

public interface IValidationCallback {

    /** valid is true when no field failed; failures and failedViews list the fields that did. */
    void validationComplete(boolean valid, List<FormValidator.ValidationFail> failures, List<View> failedViews);
}
