/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: the callback that shows each failed field's message as the field's error popup
 * (TextView.setError). With focusFirst, the first failed field takes the focus, so its popup opens.
 */
package eu.inmite.android.lib.validations.form.callback;

import android.content.Context;
import android.view.View;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;

import java.util.List;

public class SimpleErrorPopupCallback implements IValidationCallback {

    private final Context context;
    private final boolean focusFirst;

    public SimpleErrorPopupCallback(Context context) {
        this(context, false);
    }

    public SimpleErrorPopupCallback(Context context, boolean focusFirst) {
        this.context = context;
        this.focusFirst = focusFirst;
    }

    @Override
    public void validationComplete(boolean valid, List<FormValidator.ValidationFail> failures, List<View> failedViews) {
        for (FormValidator.ValidationFail failure : failures) {
            failure.view.setError(failure.getMessage(context));
        }
        if (focusFirst && !failedViews.isEmpty()) {
            failedViews.get(0).requestFocus();
        }
    }
}
