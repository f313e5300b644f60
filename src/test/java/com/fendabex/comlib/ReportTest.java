/*
 * Checks under Robolectric, against a local backend, that two kinds of failure become reports. An
 * uncaught exception on a worker thread opens ErrorActivity, which sends a type-0 report. An
 * answer whose data can't be parsed gives a failed ResponEntity and a type-1 report carrying the
 * version and the request URL. Both tests poll the backend's logs while running the app in 100 ms
 * steps.
 */
package com.fendabex.comlib;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fendabex.comlib.biz.CommonDao;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.netapi.Result;
import com.fendabex.comlib.ui.ErrorActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.yd.kj.ebuy_e.AppRun;

import backend.Backend;

/** Crash and parse-failure reports reaching log&send through the app's bridge. */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {
	@BeforeClass
	public static void backend() {
		Backend.start();
	}

	/** Runs the app until log&send has received a report holding this text. */
	static String reported(String text) {
		// Up to 50 rounds of 100 ms: scan every received log, then advance the app; the result is
		// null if the text never shows up within 5000 ms.
		for (int t = 0; t < 5000; t += 100) {
			List<String> logs = Backend.logs();
			for (String s : logs) {
				if (s.contains(text)) {
					return s;
				}
			}
			AppRun.run(100);
		}
		return null;
	}

	/** The "log" of a report's content ("type: content"). */
	static String log(String report) {
		// substring(3) skips a prefix such as "0: ", so this works only for one-digit types.
		return new JsonParser().parse(report.substring(3)).getAsJsonObject().get("log").getAsString();
	}

	@Test
	public void crashIsReportedFromTheErrorScreen() throws Exception {
		// the application installed its handler as it started
		MyApplicationL app = (MyApplicationL) RuntimeEnvironment.getApplication();
		Thread worker = new Thread(() -> {
			throw new IllegalStateException("取数线程崩溃");
		});
		worker.start();
		// join makes sure the uncaught-exception handler has run before the loop looks for the
		// started activity.
		worker.join();

		Intent shown = null;
		for (int t = 0; t < 5000 && shown == null; t += 100) {
			AppRun.run(100);
			// Drains every queued start in each round and keeps the last ErrorActivity intent
			// seen.
			for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;) {
				shown = ErrorActivity.class.getName().equals(i.getComponent().getClassName()) ? i : shown;
			}
		}
		assertNotNull(shown);
		// The report is sent only once the error screen itself runs.
		AppRun.start(shown);
		String report = reported("取数线程崩溃");
		assertNotNull(report);
		assertTrue(report, report.startsWith("0: ") && log(report).startsWith("1.0==0   取数线程崩溃"));
		AppRun.run(500);
		// Once the report is sent, the stored error is gone.
		assertNull(CommonDao.getError(app));
	}

	@Test
	public void answerThatDoesNotParseFailsAndIsReported() throws Exception {
		List<ResponEntity<Object>> re = new java.util.ArrayList<>();
		// parsed on a worker thread, as the screens' loading tasks do
		Thread worker = new Thread(() -> re.add(ResponEntity.fromJson(
				new Result(200, "{\"status\":0,\"msg\":\"\",\"data\":\"缺了对象\"}", "http://backend.example?ct=personal&ac=my_income"),
				Object[].class)));
		worker.start();
		worker.join();
		// The data field holds a string where Object[] is expected, so parsing fails and the
		// answer counts as unsuccessful.
		assertFalse(re.get(0).isSuccess());
		assertEquals("服务器繁忙", re.get(0).getMsg());
		String report = reported("缺了对象");
		assertNotNull(report);
		JsonObject log = new JsonParser().parse(log(report)).getAsJsonObject();
		assertTrue(report, report.startsWith("1: ") && log.get("v").getAsString().equals("1.0"));
		assertEquals("http://backend.example?ct=personal&ac=my_income", log.get("apiInfo").getAsString());
	}
}
