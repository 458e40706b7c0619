/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: a validator of a field's value. It needs a constructor without arguments.
 */
package eu.inmite.android.lib.validations.form.validators;

import android.content.Context;

import java.lang.annotation.Annotation;

public abstract class BaseValidator<T> {

    /** Whether the value passes. */
    public abstract boolean validate(Annotation annotation, T value);

    /** The error shown on a field whose value does not pass. */
    public abstract String getMessage(Context context, Annotation annotation, T value);
}
