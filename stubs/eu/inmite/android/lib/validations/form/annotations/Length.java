// Stand-in for komensky's @Length form-validation annotation (eu.inmite.android.lib.validations),
// written for this project: the field's TextView must hold exactly value characters (an 11-digit
// phone number in this app).
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface Length {
	int value();

	/** The string resource shown when the check fails. */
	int messageId();

	/** Fields are checked in ascending order. */
	int order() default 0;
}
