/*
 * Walks new-account flows through the UI against the local backend: registration with an SMS code,
 * profile completion with a store search, upload of papers, waiting and rejection, and password
 * recovery. registerForm carries the launch-to-filled-form steps shared by two tests, and byText
 * and click find views by their exact text. The backend calls smsCode, openStore and review give
 * the code sent to a phone, create a store to find, and decide the application.
 */
package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.entity.FileEntity;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.common.SearchStoreActivity;

import backend.Backend;

/** Getting in as a new store keeper: register with the SMS code, complete the profile, upload the papers, find the password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	static String newPhone() {
		// A 139 number with eight digits taken from the microsecond clock modulo 10^8 and
		// zero-padded, for example 13900001234, so that runs rarely reuse a phone.
		return String.format("139%08d", (System.nanoTime() / 1000) % 100000000);
	}

	/** The view of the screen that shows this text. */
	static View byText(View v, String text) {
		// Depth-first search from v that returns the first TextView whose whole text equals text,
		// or null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = byText(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	static void click(Activity a, String text) {
		// When no view shows the text, byText returns null and the click throws, which fails the
		// test.
		byText(a.getWindow().getDecorView(), text).performClick();
		AppRun.run(100);
	}

	static void commit(Activity a) {
		a.findViewById(R.id.tv_commit).performClick();
		AppRun.run(1000);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** From the start, through the login screen's 注册, sends the code to phone and fills the form with it. */
	static Activity registerForm(String phone, String password) {
		AppRun.launch();
		Activity login = AppRun.next(5000);
		click(login, "注册");
		Activity reg = AppRun.next(5000);
		// The activity is put in the message so that a wrong screen shows in the failure.
		assertTrue(String.valueOf(reg), reg instanceof ManRegisterActivity);
		type(reg, R.id.edit_phone, phone);
		click(reg, "获取验证码");
		AppRun.run(1000);
		// The code is read back from the backend after the request to send it has had time to
		// arrive.
		type(reg, R.id.edit_code, Backend.smsCode(phone));
		type(reg, R.id.edit_pass, password);
		type(reg, R.id.edit_pass1, password);
		return reg;
	}

	@Test
	public void newPhoneRegistersWithItsCodeAndGoesOnToTheProfile() {
		String phone = newPhone();
		Activity reg = registerForm(phone, "abc123");
		commit(reg);
		Activity next = AppRun.next(5000);
		assertTrue(String.valueOf(next), next instanceof PerfectRegisterActivity);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void registerRefusesUncheckedAgreementShortPhoneEmptyCodeUnequalPasswordsAndWrongCode() {
		String phone = newPhone();
		Activity reg = registerForm(phone, "abc123");
		TextView edit_phone = (TextView) reg.findViewById(R.id.edit_phone);
		TextView edit_code = (TextView) reg.findViewById(R.id.edit_code);
		TextView edit_pass1 = (TextView) reg.findViewById(R.id.edit_pass1);

		// The agreement box starts checked, so this click unchecks it; the later click restores
		// it.
		reg.findViewById(R.id.cb_man_register_CheckBox).performClick();
		commit(reg);
		assertEquals("同意协议方可注册", ShadowToast.getTextOfLatestToast());
		reg.findViewById(R.id.cb_man_register_CheckBox).performClick();

		// Dropping the first digit leaves ten digits, which is too short for the length rule.
		edit_phone.setText(phone.substring(1));
		commit(reg);
		assertEquals(reg.getString(R.string.validate_phone_num_length_err), String.valueOf(edit_phone.getError()));

		edit_phone.setText(phone);
		edit_code.setText("");
		commit(reg);
		// Phone is validated before code: once the phone is valid its error clears and the empty
		// code is reported.
		assertNull(edit_phone.getError());
		assertEquals(reg.getString(R.string.validate_notnull_err), String.valueOf(edit_code.getError()));

		edit_code.setText(Backend.smsCode(phone));
		edit_pass1.setText("abc124");
		commit(reg);
		assertEquals("两次输入的密码不一致", String.valueOf(edit_pass1.getError()));
		// No new activity within 500 ms shows that the form stayed open.
		assertNull(AppRun.next(500));
		edit_pass1.setText("abc123");

		// A code certain to differ from the real one: 111111 if the real code is 000000, else
		// 000000.
		edit_code.setText("000000".equals(Backend.smsCode(phone)) ? "111111" : "000000");
		commit(reg);
		AppRun.run(1000);
		assertEquals("验证码错误", String.valueOf(edit_code.getError()));
		assertNull(AppRun.next(500));
		assertFalse(reg.isFinishing());
	}

	/** A picture as the album hands it back. */
	static Intent albumPick(String name) throws Exception {
		// A small 40x30 PNG in the cache dir, returned inside a FileEntity array under datas, as
		// the album answers.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
		Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return new Intent().putExtra("datas", new FileEntity[] { new FileEntity(FileEntity.Type_Image, null, f.getPath(), null) });
	}

	@Test
	public void newKeeperCompletesProfileUploadsPapersWaitsAndIsRejected() throws Exception {
		String phone = newPhone(), store = "新店" + phone;
		// The store must exist on the backend before the search can find it; the phone in its name
		// keeps it unique per run.
		Backend.openStore(store);
		Activity reg = registerForm(phone, "abc123");
		commit(reg);
		Activity perfect = AppRun.next(5000);

		type(perfect, R.id.et_perfect_registers_name, "张三");
		perfect.findViewById(R.id.radioMale).performClick();
		perfect.findViewById(R.id.radioMonitor).performClick();
		perfect.findViewById(R.id.tv_perfect_register_city).performClick();
		AppRun.run(1000);
		// Item 0 of the city dialog, the first city listed.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		perfect.findViewById(R.id.tv_perfect_register_store_name).performClick();
		Activity search = AppRun.next(5000);
		assertTrue(String.valueOf(search), search instanceof SearchStoreActivity);
		TextView key = (TextView) search.findViewById(R.id.tv_search);
		key.setText(store);
		// Triggers the search as the keyboard's search key would.
		key.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		AppRun.run(1000);
		ListView list = (ListView) search.findViewById(android.R.id.list);
		View row = byText(list, store);
		// The view clicked is the list row, two levels above the matching text.
		list.performItemClick((View) row.getParent().getParent(), 0, 0);
		assertTrue(search.isFinishing());
		// The search's result is passed back to the profile screen by hand, because Robolectric
		// does not deliver it.
		shadowOf(perfect).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(store, ((TextView) perfect.findViewById(R.id.tv_perfect_register_store_name)).getText().toString());
		perfect.findViewById(R.id.tv_perfect_register_next).performClick();
		Activity verify = AppRun.next(5000);
		assertTrue(String.valueOf(verify), verify instanceof VerifyRegisterActivity);

		// Two papers, one per upload slot: item 1 of each dialog starts the album, and the
		// recorded intent is answered with a picture.
		for (int i = 0; i < 2; i++) {
			verify.findViewById(i == 0 ? R.id.img_verify_upload01 : R.id.img_verify_upload02).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
			Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			shadowOf(verify).receiveResult(album, Activity.RESULT_OK, albumPick("paper" + i));
			AppRun.run(1000);
		}
		click(verify, "提交");
		AppRun.run(1000);
		// Confirms the dialog shown after submitting.
		ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
		Activity wait = AppRun.next(5000);
		assertTrue(String.valueOf(wait), wait instanceof VerifyWaitRegisterActivity);
		// The waiting screen shows tv_wait_dz and hides tv_wait_dy for this profile.
		assertEquals(View.VISIBLE, wait.findViewById(R.id.tv_wait_dz).getVisibility());
		assertEquals(View.GONE, wait.findViewById(R.id.tv_wait_dy).getVisibility());

		// The backend rejects the application before the next login.
		Backend.review(phone, false);
		wait.findViewById(R.id.fl_right).performClick();
		Activity login = AppRun.next(5000);
		// The login screen comes back with the phone already filled in.
		assertEquals(phone, ((TextView) login.findViewById(R.id.edit_phone)).getText().toString());
		click(login, "登录");
		Activity rejected = AppRun.next(5000);
		assertTrue(String.valueOf(rejected), rejected instanceof VerifyErrorRegisterActivity);
		assertEquals(View.VISIBLE, rejected.findViewById(R.id.ll_verify_error_dz).getVisibility());
		rejected.findViewById(R.id.tv_register_rePerfect_dz).performClick();
		assertTrue(AppRun.next(5000) instanceof PerfectRegisterActivity);
	}

	@Test
	public void passwordFoundWithItsCodeLogsInWrongCodeRefused() {
		String phone = newPhone();
		Context c = RuntimeEnvironment.getApplication();
		// The account is made through the Api with its code, so the UI flow starts at login with
		// the known old password.
		Api.sendSmsAuthReg(c, phone, null);
		Api.Reg(c, phone, "old123", Backend.smsCode(phone), null);

		AppRun.launch();
		Activity login = AppRun.next(5000);
		click(login, "忘记密码");
		Activity find = AppRun.next(5000);
		assertTrue(String.valueOf(find), find instanceof PassFindActivity);
		type(find, R.id.edit_phone, phone);
		click(find, "获取验证码");
		AppRun.run(1000);
		String code = Backend.smsCode(phone);
		// Same choice as in the register test: a wrong code that surely differs from the real one.
		type(find, R.id.edit_code, "000000".equals(code) ? "111111" : "000000");
		type(find, R.id.edit_pass, "new456");
		type(find, R.id.edit_pass1, "new456");
		commit(find);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(find.isFinishing());

		type(find, R.id.edit_code, code);
		commit(find);
		assertTrue(find.isFinishing());
		// Resumes the login screen, as returning to it would; it then shows the new password.
		new Instrumentation().callActivityOnResume(login);
		assertEquals("new456", ((TextView) login.findViewById(R.id.edit_pass)).getText().toString());
		click(login, "登录");
		// The account has no profile yet, so logging in with the new password leads to the profile
		// screen.
		assertTrue(AppRun.next(5000) instanceof PerfectRegisterActivity);
	}
}
