/*
 * Calls Api directly, with no screens, and parses each Result through ResponEntity.fromJson. The
 * tests cover login, a token being replaced, SMS registration, order state moves and coupon
 * paging. keep stores a successful login in the user info cache as the app does. The backend
 * starts once for the class, so data added by one test, such as coupons, is still there for the
 * next. The assertions allow for this with at-least counts.
 */
package com.yd.kj.ebuy_e.netapi;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.google.gson.reflect.TypeToken;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.to.LoginTo;
import com.yd.kj.ebuy_e.to.OrderTo;

import backend.Backend;

/** The app's own calls (Api, HttpRequest, ResponEntity) against the backend replacement in stubs/. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {

	/**
	 * The seeded keeper account, the same one AppRun.PHONE and AppRun.PASSWORD name.
	 */
	private static final String KEEPER = "13800000001", PASSWORD = "123456";
	private Context c;

	@BeforeClass
	public static void startBackend() {
		Backend.start();
	}

	@Before
	public void setUp() {
		c = RuntimeEnvironment.getApplication();
	}

	private ResponEntity<LoginTo> login(String mobile, String password) {
		return ResponEntity.fromJson(Api.login(c, mobile, password, null), LoginTo.class);
	}

	/** Keeps the session as the app does, so the calls that follow carry its token. */
	private void keep(ResponEntity<LoginTo> re) {
		assertTrue(re.getMsg(), re.isSuccess());
		MyApplication.getInstance(c).getUserInfoCache().loginFinaNotOpenSerivce(c, re.getData(), false);
	}

	private static boolean ok(Result r) {
		// Parsed with a null data type, because only the success flag is read.
		return ResponEntity.fromJson(r, null).isSuccess();
	}

	/**
	 * Asks for page "1" of one order list. The tests show that accepting moves an order from list
	 * "1" to list "2" with status 3, and shipping moves it on to list "3" with status 4.
	 */
	private ResponEntity<List<OrderTo>> orders(String type) {
		return ResponEntity.fromJson(Api.get_order_list(c, type, "", "1", null), new TypeToken<List<OrderTo>>() {
		}.getType());
	}

	/**
	 * Asserts the call succeeded first, so a failed call fails the test instead of looking like
	 * "not found". Returns null when no order has that sn.
	 */
	private static OrderTo find(ResponEntity<List<OrderTo>> re, String sn) {
		assertTrue(re.getMsg(), re.isSuccess());
		for (OrderTo o : re.getData()) {
			if (o.order_sn.equals(sn)) {
				return o;
			}
		}
		return null;
	}

	@Test
	public void logsInWithItsPasswordOnly() {
		ResponEntity<LoginTo> wrong = login(KEEPER, "654321");
		assertFalse(wrong.isSuccess());
		assertEquals("手机号或密码错误", wrong.getMsg());

		ResponEntity<LoginTo> right = login(KEEPER, PASSWORD);
		assertTrue(right.getMsg(), right.isSuccess());
		assertEquals(KEEPER, right.getData().phone_mob);
		assertEquals("康民大药房", right.getData().store_name);
		// The key is the token the app keeps, so it must not be empty.
		assertFalse(right.getData().key.isEmpty());
	}

	@Test
	public void tokenIsRefusedOnceANewLoginReplacedIt() {
		keep(login(KEEPER, PASSWORD));
		assertTrue(ok(Api.get_mystore(c, null)));

		// A second login makes the backend issue a new token. That token is not kept, so the
		// client still sends the first one, which is now refused with Code_Autho_Fail.
		assertTrue(login(KEEPER, PASSWORD).isSuccess());
		ResponEntity<Object> re = ResponEntity.fromJson(Api.get_mystore(c, null), null);
		assertEquals(ResponEntity.Code_Autho_Fail, re.getCode());
	}

	@Test
	public void registersWithTheSmsCodeThenIsAskedForItsProfile() {
		String mobile = "13955550001";
		assertTrue(ok(Api.sendSmsAuthReg(c, mobile, null)));
		// No SMS is sent, so the code is read from the backend replacement.
		String code = Backend.smsCode(mobile);
		assertNotNull(code);

		// Appending "9" makes the code wrong, and the backend answers with code 51.
		ResponEntity<LoginTo> wrongCode = ResponEntity.fromJson(Api.Reg(c, mobile, "pass01", code + "9", null), LoginTo.class);
		assertEquals(51, wrongCode.getCode());
		ResponEntity<LoginTo> reg = ResponEntity.fromJson(Api.Reg(c, mobile, "pass01", code, null), LoginTo.class);
		assertTrue(reg.getMsg(), reg.isSuccess());

		ResponEntity<LoginTo> re = login(mobile, "pass01");
		// The new account can log in, but its code marks the store profile as still to be filled
		// in. A key is issued anyway.
		assertTrue(LoginTo.isNot_store_to_perfect(re.getCode()));
		assertTrue(LoginTo.isUserRegistered(re.getCode()));
		assertFalse(re.getData().key.isEmpty());
	}

	@Test
	public void orderIsAcceptedThenShippedAndAWrongMoveRefused() {
		keep(login(KEEPER, PASSWORD));
		ResponEntity<List<OrderTo>> news = orders("1");
		assertTrue(news.getMsg(), news.isSuccess());
		// Takes the first new order, so the seed data must hold at least one order in list "1".
		String sn = news.getData().get(0).order_sn;

		assertFalse("not shipped before it is accepted", ok(Api.orderPost(c, sn, null)));
		assertTrue(ok(Api.orderAccept(c, sn, null)));
		assertNull(find(orders("1"), sn));
		assertEquals(3, find(orders("2"), sn).status);

		// Accepting a second time gives Code_Fail_TipsMsg, with a message that mentions waiting
		// for the store to ship.
		ResponEntity<Object> again = ResponEntity.fromJson(Api.orderAccept(c, sn, null), null);
		assertEquals(ResponEntity.Code_Fail_TipsMsg, again.getCode());
		assertTrue(again.getMsg(), again.getMsg().contains("等待药店发货"));

		assertTrue(ok(Api.orderPost(c, sn, null)));
		assertNull(find(orders("2"), sn));
		assertEquals(4, find(orders("3"), sn).status);
	}

	@Test
	public void couponListIsPagedToItsLastPage() {
		keep(login(KEEPER, PASSWORD));
		// Unix seconds. Each coupon is valid from now until 86400 seconds, one day, later.
		long now = System.currentTimeMillis() / 1000;
		// Eleven more coupons, so the list must run past one page. The page >= 2 assertion below
		// depends on this.
		for (int i = 0; i < 11; i++) {
			assertTrue(ok(Api.add_coupon(c, "满50减5", "5", "100", "", "" + now, "" + (now + 86400), "50", "", null)));
		}
		int page = 0, seen = 0;
		ResponEntity<List<CouponPreTo>> re;
		// page is raised before the call, so the first request asks for page 1. The loop stops
		// when there is no next page, or after page 100 as a bound.
		do {
			re = ResponEntity.fromJson(Api.get_my_coupons(c, "" + ++page, "", null), new TypeToken<List<CouponPreTo>>() {
			}.getType());
			assertTrue(re.getMsg(), re.isSuccess());
			seen += re.getData().size();
		} while (re.hasNextPage() && page < 100);
		assertTrue(page >= 2);
		assertFalse(re.hasNextPage());
		// The last page reports Code_NoData. seen can be more than 11 because coupons added
		// earlier to the same store are counted too.
		assertEquals(ResponEntity.Code_NoData, re.getCode());
		assertTrue(seen >= 11);
	}
}
