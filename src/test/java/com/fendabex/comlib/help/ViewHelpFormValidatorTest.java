package com.fendabex.comlib.help;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import com.yd.kj.ebuy_e.R;

import eu.inmite.android.lib.validations.form.annotations.Length;
import eu.inmite.android.lib.validations.form.annotations.NotEmpty;

/** The register form's check before it is sent: the phone first, then each empty field, with its message. */
@RunWith(RobolectricTestRunner.class)
public class ViewHelpFormValidatorTest {

	/** RegisterActivity's annotated fields as it declares them (the screen itself does not compile yet). */
	static class RegisterForm {
		@Length(order = 0, value = 11, messageId = R.string.validate_phone_num_length_err)
		TextView edit_phone;
		@NotEmpty(order = 1, messageId = R.string.validate_notnull_err)
		TextView edit_code;
		@NotEmpty(order = 2, messageId = R.string.validate_notnull_err)
		TextView edit_pass;
	}

	@Test
	public void emptyFieldRefusedWithItsMessageFilledFormPasses() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		RegisterForm f = new RegisterForm();
		f.edit_phone = new EditText(a);
		f.edit_code = new EditText(a);
		f.edit_pass = new EditText(a);
		f.edit_pass.setText("secret");

		f.edit_phone.setText("1380013800");
		assertFalse(ViewHelp.FormValidatorDefault(f, a));
		assertEquals(a.getString(R.string.validate_phone_num_length_err), f.edit_phone.getError().toString());

		f.edit_phone.setText("13800138000");
		assertFalse(ViewHelp.FormValidatorDefault(f, a));
		assertNull(f.edit_phone.getError());
		assertEquals(a.getString(R.string.validate_notnull_err), f.edit_code.getError().toString());
		assertNull(f.edit_pass.getError());

		f.edit_code.setText("1234");
		assertTrue(ViewHelp.FormValidatorDefault(f, a));
		assertNull(f.edit_code.getError());
	}
}
