/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: the callback that shows each failed field's message as the field's error popup
 * (TextView.setError). With focusFirst, the first failed field takes the focus, so its popup opens.
 */
package eu.inmite.android.lib.validations.form.a;

import android.content.Context;
import android.view.View;

import eu.inmite.android.lib.validations.form.b.c_2;

import java.util.List;

public class b_2 implements c_2 {

    private final Context context;
    private final boolean focusFirst;

    public b_2(Context context) {
        this(context, false);
    }

    public b_2(Context context, boolean focusFirst) {
        this.context = context;
        this.focusFirst = focusFirst;
    }

    @Override
    public void a(boolean valid, List<eu.inmite.android.lib.validations.form.c_2.b_2> failures, List<View> failedViews) {
        for (eu.inmite.android.lib.validations.form.c_2.b_2 failure : failures) {
            failure.view.setError(failure.getMessage(context));
        }
        if (focusFirst && !failedViews.isEmpty()) {
            failedViews.get(0).requestFocus();
        }
    }
}
