package com.yd.kj.ebuy_e.ui.my;

import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;


import android.content.Context;

import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.biz.LoadOrderNewServer;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.LoginTo;

import backend.Backend;

/**
 * What the tests of the personal centre, quiz and update jobs need before they start. A clerk of the seed store made for one test, so that its quiz answers, tasks, income and avatar are
 * its own: registered with the SMS code, its profile sent, then claimed by the store keeper.
 */
public class Setup {

	/**
	 * Every clerk made here shares this password.
	 */
	public static final String PASSWORD = "123456";
	/**
	 * Separates numbers made in the same millisecond.
	 */
	private static int count;

	/**
	 * The app closed at the end of a test: its new-order polling (a pool thread that sleeps between
	 * polls) ends, as on log-out; a new clerk's polling would otherwise run on for the whole test run.
	 */
	public static void close() {
		LoadOrderNewServer.stop(RuntimeEnvironment.getApplication());
	}

	/** Makes the clerk and gives its phone number; the app is left logged out. */
	public static String clerk(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// The time keeps numbers new across test classes that Robolectric loads this class again for.
		String mobile = String.format("1391%07d", (System.currentTimeMillis() + ++count) % 10000000);
		ok(Api.sendSmsAuthReg(c, mobile, null));
		// Kept logged in as the clerk, so the profile below goes out under the clerk's session.
		LoginTo me = keep(c, Api.Reg(c, mobile, PASSWORD, Backend.smsCode(mobile), null));
		ok(Api.get_perfect_register(c, name, "1", storeMd5(c), LoginTo.DY, null));
		// Logs in as the store keeper, whose session is needed to claim the clerk.
		keep(c, Api.login(c, AppRun.PHONE, AppRun.PASSWORD, null));
		ok(Api.get_stroe_man_status_change_task(c, "" + me.userid, "2", null));
		// Clears the keeper's log-in, leaving the app logged out.
		MyApplication.getInstance(c).getUserInfoCache().loginClear(c);
		return mobile;
	}

	/** The seed quiz answered right through the app's session (not through its screens). */
	public static void answerSeedQuiz(Context c) {
		java.lang.reflect.Type rows = new com.google.gson.reflect.TypeToken<java.util.List<java.util.Map<String, Object>>>() {
		}.getType();
		ResponEntity<java.util.List<java.util.Map<String, Object>>> quizzes = ResponEntity.fromJson(Api.get_extra_money(c, "1", null), rows);
		String qId = null;
		for (java.util.Map<String, Object> q : quizzes.getData()) {
			// The last quiz with that goods name wins. qId stays null if none has it.
			qId = "感冒灵颗粒".equals(q.get("goods_name")) ? (String) q.get("q_id") : qId;
		}
		ResponEntity<java.util.List<java.util.Map<String, Object>>> questions = ResponEntity.fromJson(Api.get_answer_topic(c, qId, null), rows);
		java.util.List<String> ids = new java.util.ArrayList<String>();
		java.util.List<Integer> answers = new java.util.ArrayList<Integer>();
		for (java.util.Map<String, Object> d : questions.getData()) {
			ids.add((String) d.get("qd_id"));
			String title = (String) d.get("title");
			// The answer index is picked from words in the title. Every other question gets 0.
			answers.add(title.contains("作用") ? 1 : title.contains("剂型") ? 2 : 0);
		}
		ok(Api.get_answer_topic_sumbit(c, qId, ids, answers, null));
	}

	/**
	 * location_md5 of the first store found by that name. It fails on an unsuccessful search and
	 * throws on an empty one.
	 */
	private static String storeMd5(Context c) {
		ResponEntity<java.util.List<java.util.Map<String, String>>> re = ResponEntity.fromJson(
				Api.get_search_store(c, "", "康民大药房", "1", null),
				new com.google.gson.reflect.TypeToken<java.util.List<java.util.Map<String, String>>>() {
				}.getType());
		assertTrue(re.getMsg(), re.isSuccess());
		return re.getData().get(0).get("location_md5");
	}

	/**
	 * Fails the test on an unsuccessful answer. Otherwise it puts the log-in into the app's user
	 * cache and returns the user.
	 */
	private static LoginTo keep(Context c, Result r) {
		ResponEntity<LoginTo> re = ResponEntity.fromJson(r, LoginTo.class);
		assertTrue(re.getMsg(), re.isSuccess());
		MyApplication.getInstance(c).getUserInfoCache().loginFinaNotOpenSerivce(c, re.getData(), false);
		return re.getData();
	}

	private static void ok(Result r) {
		// No data type is given, since only success is checked.
		ResponEntity<Object> re = ResponEntity.fromJson(r, null);
		assertTrue(re.getMsg(), re.isSuccess());
	}
}
