// Stand-in for komensky's @NotEmpty form-validation annotation (eu.inmite.android.lib.validations),
// written for this project: the field's TextView must hold text other than blanks.
package eu.inmite.android.lib.validations.form.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface NotEmpty {
	/** The string resource shown when the check fails. */
	int messageId();

	/** Fields are checked in ascending order. */
	int order() default 0;
}
