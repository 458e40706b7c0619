/*
 * Stand-in for the inmite form validation library, which no registry serves, under the names the
 * app calls: validates the fields of an object (a fragment) marked @Custom whose values are
 * TextViews, with each field's validator on the view's text. A field that passes loses its error;
 * the ones that fail go to the callback.
 */
package eu.inmite.android.lib.validations.form;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.Custom;
import eu.inmite.android.lib.validations.form.iface.IValidationCallback;
import eu.inmite.android.lib.validations.form.validators.BaseValidator;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public final class FormValidator {

    /** A field that failed: its view, and the validator that tells why. */
    public static final class ValidationFail {
        public final TextView view;
        private final BaseValidator<Object> validator;
        private final Custom annotation;
        private final String value;

        ValidationFail(TextView view, BaseValidator<Object> validator, Custom annotation, String value) {
            this.view = view;
            this.validator = validator;
            this.annotation = annotation;
            this.value = value;
        }

        public String getMessage(Context context) {
            return validator.getMessage(context, annotation, value);
        }
    }

    private static final Map<Object, Map<TextView, TextWatcher>> LIVE = new WeakHashMap<Object, Map<TextView, TextWatcher>>();

    private FormValidator() {
    }

    /** Starts live validation: each marked field is validated again whenever its text changes. */
    public static void startLiveValidation(final Object target, final IValidationCallback callback) {
        stopLiveValidation(target);
        Map<TextView, TextWatcher> watchers = new HashMap<TextView, TextWatcher>();
        for (final Field field : markedFields(target)) {
            Object view = read(field, target);
            if (view instanceof TextView) {
                TextWatcher watcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        validate(target, Collections.singletonList(field), callback);
                    }
                };
                ((TextView) view).addTextChangedListener(watcher);
                watchers.put((TextView) view, watcher);
            }
        }
        LIVE.put(target, watchers);
    }

    /** Stops the live validation of the target. */
    public static void stopLiveValidation(Object target) {
        Map<TextView, TextWatcher> watchers = LIVE.remove(target);
        if (watchers != null) {
            for (Map.Entry<TextView, TextWatcher> entry : watchers.entrySet()) {
                entry.getKey().removeTextChangedListener(entry.getValue());
            }
        }
    }

    /** Validates every marked field now; true when all pass. */
    public static boolean validate(Object target, IValidationCallback callback) {
        return validate(target, markedFields(target), callback);
    }

    private static boolean validate(Object target, List<Field> fields, IValidationCallback callback) {
        List<ValidationFail> failures = new ArrayList<ValidationFail>();
        List<View> failedViews = new ArrayList<View>();
        for (Field field : fields) {
            Object view = read(field, target);
            if (!(view instanceof TextView)) {
                continue;
            }
            TextView textView = (TextView) view;
            Custom custom = field.getAnnotation(Custom.class);
            BaseValidator<Object> validator = newValidator(custom.value());
            String text = textView.getText().toString();
            if (validator.validate(custom, text)) {
                textView.setError(null);
            } else {
                failures.add(new ValidationFail(textView, validator, custom, text));
                failedViews.add(textView);
            }
        }
        callback.validationComplete(failures.isEmpty(), failures, failedViews);
        return failures.isEmpty();
    }

    private static List<Field> markedFields(Object target) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (field.isAnnotationPresent(Custom.class)) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }

    private static Object read(Field field, Object target) {
        try {
            return field.get(target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static BaseValidator<Object> newValidator(Class<? extends BaseValidator> type) {
        try {
            Constructor<? extends BaseValidator> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("validator " + type.getName() + " needs a constructor without arguments", e);
        }
    }
}
