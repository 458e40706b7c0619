/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: told the result of each validation.
 */
package eu.inmite.android.lib.validations.form.b;

import android.view.View;

import java.util.List;

public interface c_2 {

    /** valid is true when no field failed; failures and failedViews list the fields that did. */
    void a(boolean valid, List<eu.inmite.android.lib.validations.form.c_2.b_2> failures, List<View> failedViews);
}
