/*
 * Drives the store's staff screens against a backend started once per class, with fresh clerks
 * registered through Api calls so each test has its own staff member. Helpers switch the app's
 * login session between the seed keeper and a clerk, and look staff up by mobile and status
 * through the same Api the screens use. Tests open the staff module from the store tab, act on
 * list rows and dialogs, and check toasts, row markers and what the server returns. The two tests
 * that hand the manager role to a clerk hand it back in a finally block, because the backend state
 * carries over to later tests.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.google.gson.reflect.TypeToken;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.to.StoreManTo;
import com.yd.kj.ebuy_e.ui.widget.SwitchButton;

import backend.Backend;

/** The seed store's staff: the list and the manager's menu, claiming, leaving, rights, handing over, on clerks registered here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StaffTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	/**
	 * Application context used by the static helpers; it is set again before each test, since each
	 * Robolectric test gets its own application.
	 */
	private static Context c;

	@Before
	public void app() {
		c = RuntimeEnvironment.getApplication();
	}

	/** Makes the app's session the one of the login data (the Api calls that follow carry its token). */
	private static void session(ResponEntity<LoginTo> re) {
		// A failed login or registration stops here, with the server's message as the assertion
		// text.
		assertNotNull(re.getMsg(), re.getData());
		MyApplication.getInstance(c).getUserInfoCache().loginFinaNotOpenSerivce(c, re.getData(), false);
	}

	private static void as(String mobile) {
		session(ResponEntity.<LoginTo>fromJson(Api.login(c, mobile, "123456", null), LoginTo.class));
	}

	private static boolean ok(Result r) {
		return ResponEntity.fromJson(r, null).isSuccess();
	}

	/** A new clerk of the seed store, registered with its SMS code and asking to join: its mobile (name 店员 + its last digits). */
	private static String clerk() {
		// Eight digits after 139 give an 11-digit mobile: for nanoTime % 100000000 = 1234567,
		// adding 100000000 gives 101234567, whose substring(1) "01234567" keeps the leading zero,
		// so the mobile is 13901234567.
		String mobile = "139" + String.valueOf(System.nanoTime() % 100000000 + 100000000).substring(1);
		assertTrue(ok(Api.sendSmsAuthReg(c, mobile, null)));
		session(ResponEntity.<LoginTo>fromJson(Api.Reg(c, mobile, "123456", Backend.smsCode(mobile), null), LoginTo.class));
		// Searches stores by that name on page "1" and joins the first hit, so this relies on the
		// seed store being the first match.
		ResponEntity<List<Map<String, String>>> stores = ResponEntity.fromJson(Api.get_search_store(c, "", "康民", "1", null),
				new TypeToken<List<Map<String, String>>>() {
				}.getType());
		assertTrue(ok(Api.get_perfect_register(c, name(mobile), "0", stores.getData().get(0).get("location_md5"), "2", null)));
		// Logs the new clerk out so no session is left behind; callers then log in as whoever they
		// need.
		MyApplication.getInstance(c).getUserInfoCache().loginClear(c);
		return mobile;
	}

	/**
	 * Takes the characters from index 7 on, the last four of an 11-digit mobile: 13901234567 gives
	 * 店员4567.
	 */
	private static String name(String mobile) {
		return "店员" + mobile.substring(7);
	}

	/** The employee id of the mobile among the seed store's staff of that status (in the current session). */
	private static String id(String mobile, String status) {
		// Lists the staff that whoever is logged in can see, so the caller must switch session
		// first; returns null when the mobile is not among staff of that status.
		ResponEntity<List<StoreManTo>> ls = ResponEntity.fromJson(Api.get_mystore_man(c, status, null), new TypeToken<List<StoreManTo>>() {
		}.getType());
		for (StoreManTo m : ls.getData())
			if (m.phone_mob.equals(mobile))
				return m.employee_id;
		return null;
	}

	/** A new clerk claimed by the keeper. */
	private static String claimedClerk() {
		String mobile = clerk();
		as(AppRun.PHONE);
		// A new clerk is found under status "1" and moved to "2", the status under which claimed
		// clerks are looked up in the rest of this class.
		assertTrue(ok(Api.get_stroe_man_status_change_task(c, id(mobile, "1"), "2", null)));
		MyApplication.getInstance(c).getUserInfoCache().loginClear(c);
		return mobile;
	}

	private static Activity staff() {
		Activity a = ShopRun.module(ShopRun.myStore(), 2);
		// The message shows which screen opened if it is not the staff list.
		assertTrue(String.valueOf(a), a instanceof StoreManActivity);
		AppRun.run(1500);
		return a;
	}

	private static ListView list(Activity a) {
		return StoreRun.list(a.findViewById(android.R.id.list));
	}

	/** Opens the manager's menu on the title bar and picks item n. */
	private static Activity menu(Activity a, int n) {
		a.findViewById(R.id.fl_right).performClick();
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The menu must hold exactly these two items in this order, so n = 0 and n = 1 pick them
		// by position.
		assertEquals(Arrays.asList("更换店长", "店员离职"), Arrays.asList(d.getItems()));
		d.clickOnItem(n);
		Activity next = AppRun.next(3000);
		AppRun.run(1500);
		return next;
	}

	@Test
	public void theManagerSeesTheClaimedStaffAndHisMenu() throws Exception {
		String mobile = claimedClerk();
		Activity a = staff();
		AppRun.screen(a, "store_man");
		// The manager sees the bar for claiming new staff; a clerk with the staff right does not.
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_store_man_claim).getVisibility());
		View clerk = StoreRun.row(list(a), name(mobile));
		assertEquals(View.VISIBLE, clerk.findViewById(R.id.tv_store_man).getVisibility());
		assertEquals(View.GONE, clerk.findViewById(R.id.tv_store_manager).getVisibility());
		assertNotNull(((ImageView) clerk.findViewById(R.id.img_head)).getDrawable());

		// Tapping the keeper's own row opens no screen, only a toast.
		StoreRun.tap(list(a), "王建国");
		assertEquals("无法修改自己权限", ShadowToast.getTextOfLatestToast());
		assertTrue(menu(a, 1) instanceof StoreManLeavedActivity);
	}

	@Test
	public void aClerkSeesTheStaffWithoutTheManagersMenu() throws Exception {
		String mobile = claimedClerk();
		Activity main = ShopRun.myStore(mobile);
		// Without the staff right the module opens no screen and only shows a toast.
		assertNull(ShopRun.module(main, 2));
		assertEquals("没有权限,请联系店长", ShadowToast.getTextOfLatestToast());
		// given the staff right, after a pull of the store page
		as(AppRun.PHONE);
		// The right is granted from the keeper's session, then the session goes back to the clerk,
		// whose store page must be refreshed to load the new right.
		assertTrue(ok(Api.get_stroe_man_change_right_task(c, id(mobile, "2"), "employee", "1", null)));
		as(mobile);
		ShopRun.fragment(((FragmentActivity) main).getSupportFragmentManager(), MyStoreFragment.class).onRefresh(null);
		AppRun.run(1500);
		Activity a = ShopRun.module(main, 2);
		AppRun.run(1500);
		assertEquals(View.GONE, a.findViewById(R.id.ll_store_man_claim).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.img_right).getVisibility());
		StoreRun.tap(list(a), "王建国");
		// A clerk with the staff right sees neither the claim bar nor the menu icon, and tapping a
		// row starts no screen.
		assertNull(AppRun.next(500));
	}

	@Test
	public void newStaffAreClaimedOrRejected() throws Exception {
		String one = clerk(), two = clerk();
		Activity a = staff();
		a.findViewById(R.id.ll_store_man_claim).performClick();
		Activity claim = AppRun.next(3000);
		AppRun.run(1500);
		AppRun.screen(claim, "store_man_claim");

		StoreRun.tap(list(claim), name(one));
		assertEquals("认领\" " + name(one) + " \"为店员", StoreRun.dialogText(R.id.tv_tips));
		// Confirming claims the clerk; cancelling on the second one rejects it, and either way the
		// row leaves the claim list.
		StoreRun.press(R.id.tv_ok);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertNull(StoreRun.row(list(claim), name(one)));
		StoreRun.tap(list(claim), name(two));
		StoreRun.press(R.id.tv_cancle);
		assertNull(StoreRun.row(list(claim), name(two)));

		// Handing the claim screen's result back makes the staff list reload, which then holds
		// only the claimed clerk.
		StoreRun.back(a, claim.getIntent(), claim);
		assertNotNull(StoreRun.row(list(a), name(one)));
		assertNull(StoreRun.row(list(a), name(two)));
	}

	@Test
	public void aClerkIsMarkedAsLeftButNotTheManager() throws Exception {
		String mobile = claimedClerk();
		Activity a = staff();
		Activity left = menu(a, 1);
		StoreRun.tap(list(left), "王建国");
		// The keeper can't be marked as left; only a toast shows and no dialog opens.
		assertEquals("操作无效", ShadowToast.getTextOfLatestToast());

		StoreRun.tap(list(left), name(mobile));
		assertEquals("确认店员已离职", StoreRun.dialogText(R.id.tv_tips));
		StoreRun.press(R.id.tv_ok);
		assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
		assertNull(StoreRun.row(list(left), name(mobile)));
		StoreRun.back(a, left.getIntent(), left);
		assertNull(StoreRun.row(list(a), name(mobile)));
	}

	/** The keeper takes the manager role back from the clerk it was handed to. */
	private static void handBack(String mobile) {
		// The clerk is manager at this point, so the hand-back is made from its session, finding
		// the keeper among staff of status "2".
		as(mobile);
		assertTrue(ok(Api.get_change_manager_task(c, id(AppRun.PHONE, "2"), null)));
	}

	@Test
	public void aRightIsSetAndARefusedOneFlipsBack() throws Exception {
		String mobile = claimedClerk();
		Activity a = staff();
		StoreRun.tap(list(a), name(mobile));
		Activity rights = AppRun.next(3000);
		AppRun.run(1500);
		AppRun.screen(rights, "store_man_rights");
		SwitchButton coupon = (SwitchButton) rights.findViewById(R.id.slide_switch_coupon);
		SwitchButton goods = (SwitchButton) rights.findViewById(R.id.slide_switch_goods);
		// A newly claimed clerk starts with the goods right on and the coupon right off.
		assertFalse(coupon.isChecked());
		assertTrue(goods.isChecked());

		coupon.performClick();
		AppRun.run(1500);
		assertTrue(coupon.isChecked());
		assertTrue(coupon.isEnabled());

		// the manager role is handed over elsewhere: the server refuses the next change
		assertTrue(ok(Api.get_change_manager_task(c, id(mobile, "2"), null)));
		// Whatever the assertions do, the finally block hands the role back so the seed keeper
		// stays manager for the other tests.
		try {
			goods.performClick();
			// The switch flips at once on the tap and only flips back after the server's refusal
			// comes in.
			assertFalse(goods.isChecked());
			AppRun.run(1500);
			assertEquals("只有店长可以操作", ShadowToast.getTextOfLatestToast());
			assertTrue(goods.isChecked());
		} finally {
			handBack(mobile);
		}
	}

	@Test
	public void theManagerRoleIsHandedOverToAClerk() throws Exception {
		String mobile = claimedClerk();
		Activity a = staff();
		Activity change = menu(a, 0);
		AppRun.screen(change, "change_manager");
		try {
			StoreRun.tap(list(change), name(mobile));
			assertEquals("确认更换为店长", StoreRun.dialogText(R.id.tv_tips));
			StoreRun.press(R.id.tv_ok);
			assertEquals("更换成功", ShadowToast.getTextOfLatestToast());
			View row = StoreRun.row(list(change), name(mobile));
			assertEquals(View.VISIBLE, row.findViewById(R.id.tv_store_manager).getVisibility());
			StoreRun.back(a, change.getIntent(), change);
			// Once the change screen's result is handed back, the staff screen sets its own result
			// code to 100.
			assertEquals(100, shadowOf(a).getResultCode());
		} finally {
			handBack(mobile);
		}
	}
}
