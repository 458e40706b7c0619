/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: marks a field holding a TextView (or EditText) that the given validator checks.
 */
package eu.inmite.android.lib.validations.form.annotations;

import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Custom {
    Class<? extends BaseValidator> value();
}
