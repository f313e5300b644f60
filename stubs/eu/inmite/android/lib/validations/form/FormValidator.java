// Stand-in for komensky's FormValidator (eu.inmite.android.lib.validations), written for this
// project: checks the TextView fields of an object (its class and superclasses) that carry
// @NotEmpty or @Length, in ascending order, and hands the first failure to the callback.
package eu.inmite.android.lib.validations.form;

import android.content.Context;
import android.widget.TextView;

import eu.inmite.android.lib.validations.form.annotations.Length;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FormValidator {

	/** True when every annotated field passes. */
	public static boolean validate(Context context, Object target, SimpleErrorPopupCallback callback) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = target.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (f.isAnnotationPresent(NotEmpty.class) || f.isAnnotationPresent(Length.class)) {
					fields.add(f);
				}
			}
		}
		Collections.sort(fields, new Comparator<Field>() {
			@Override
			public int compare(Field a, Field b) {
				return order(a) - order(b);
			}
		});
		for (Field f : fields) {
			TextView view;
			try {
				f.setAccessible(true);
				view = (TextView) f.get(target);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			String text = view.getText().toString();
			NotEmpty notEmpty = f.getAnnotation(NotEmpty.class);
			Length length = f.getAnnotation(Length.class);
			int messageId = 0;
			if (notEmpty != null && text.trim().length() == 0) {
				messageId = notEmpty.messageId();
			} else if (length != null && text.length() != length.value()) {
				messageId = length.messageId();
			}
			if (messageId != 0) {
				callback.showError(view, messageId);
				return false;
			}
			view.setError(null);
		}
		return true;
	}

	private static int order(Field f) {
		NotEmpty n = f.getAnnotation(NotEmpty.class);
		return n != null ? n.order() : f.getAnnotation(Length.class).order();
	}
}
