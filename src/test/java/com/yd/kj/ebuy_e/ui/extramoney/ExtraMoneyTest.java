/*
 * Walks the quiz flow from the "答题" tab. The test finds the seed quiz's card, opens its detail,
 * goes on to the answer screen, picks one option per question and hands results back screen by
 * screen. Each screen is started from the intent its caller recorded with
 * getNextStartedActivityForResult. back passes the closing screen's result code and data to its
 * caller explicitly. The fields main, detail, quiz, toDetail and toQuiz are set by the helpers and
 * shared within one test. Each test logs in its own new clerk, so each sees the quiz unanswered.
 */
package com.yd.kj.ebuy_e.ui.extramoney;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.yd.kj.ebuy_e.ui.order.OrderRun.text;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yd.kj.ebuy_e.AppRun;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.ui.my.Setup;

/** The quiz tab: the list, a question's detail, answering it and the list reloading after. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExtraMoneyTest {
	/** The seed quiz's right options, in the order the answer screen asks them (its last question first). */
	static final String[] RIGHT = { "饮酒", "颗粒剂", "解热镇痛" };

	@BeforeClass
	public static void backend() {
		backend.Backend.start();
	}

	@After
	public void close() {
		Setup.close();
	}

	/** The seed quiz's card on the "答题" tab. */
	static View card(Activity main) {
		// Only the rows laid out at the moment are searched. If the card is not among them, the
		// method returns null.
		ListView list = ((PullToRefreshListView) main.findViewById(android.R.id.list)).getRefreshableView();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			TextView name = (TextView) row.findViewById(R.id.tv_extramomey_goods_name);
			// The match includes the parentheses of the shown name.
			if (name != null && name.getText().toString().equals("(感冒灵颗粒)")) {
				return row;
			}
		}
		return null;
	}

	Activity main, detail, quiz;
	Intent toDetail, toQuiz;

	/** The card's detail screen. */
	void detail() {
		ListView list = ((PullToRefreshListView) main.findViewById(android.R.id.list)).getRefreshableView();
		View row = card(main);
		// Clicks the item the way the ListView would, then takes the intent the main screen
		// started for a result.
		list.performItemClick(row, list.getPositionForView(row), 0);
		toDetail = shadowOf(main).getNextStartedActivityForResult().intent;
		detail = AppRun.start(toDetail);
		AppRun.run(1500);
	}

	/** From the card through the detail to the answer screen, answering with these options. */
	void answer(String... options) {
		detail();
		detail.findViewById(R.id.tv_topic_detail_answer).performClick();
		toQuiz = shadowOf(detail).getNextStartedActivityForResult().intent;
		quiz = AppRun.start(toQuiz);
		AppRun.run(1500);
		RadioGroup group = (RadioGroup) quiz.findViewById(R.id.rg_answer_tpic_option);
		// One option per question, in order. A button whose text ends with the option is clicked,
		// and then "next" moves on. After the last option, the screen shows whether the answer was
		// right or wrong.
		for (String option : options) {
			for (int i = 0; i < group.getChildCount(); i++) {
				RadioButton b = (RadioButton) group.getChildAt(i);
				// endsWith lets the button text carry more before the option itself.
				if (b.getText().toString().endsWith(option)) {
					b.performClick();
				}
			}
			quiz.findViewById(R.id.tv_answer_topic_next).performClick();
		}
		AppRun.run(1500);
	}

	/** What the closing screen hands back reaches the screen that started it, as the system does. */
	static void back(Activity closing, Activity caller, Intent started) {
		// The closing screen must have finished, or no result would be handed back.
		assertTrue(closing.isFinishing());
		// Passes on the closing screen's result code and data, then runs so the caller can act on
		// them.
		shadowOf(caller).receiveResult(started, shadowOf(closing).getResultCode(), shadowOf(closing).getResultIntent());
		AppRun.run(1500);
	}

	@Test
	public void rightAnswersAreMarkedRightAndTheListReloads() throws Exception {
		main = AppRun.login(Setup.clerk("孙悦"), Setup.PASSWORD);
		AppRun.run(1000);
		// Before answering, the card's badge reads "未参与".
		assertEquals("未参与", badge());
		AppRun.screen(main, "quiz-list");

		answer(RIGHT);
		AppRun.screen(quiz, "answered");
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_answer_topic_right).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.tv_answer_topic_error).getVisibility());
		// A full back-key press, down then up. The quiz screen stays open.
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		quiz.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse("the back key is swallowed", quiz.isFinishing());

		// "完成" hands 1000 back: the detail closes with it, and the list reloads.
		quiz.findViewById(R.id.tv_answer_topic_next).performClick();
		// The quiz hands its result to the detail screen, and the detail screen then hands its
		// result to main. Main's list reloads, so the badge reads "已参与".
		back(quiz, detail, toQuiz);
		back(detail, main, toDetail);
		assertEquals("已参与", badge());
	}

	@Test
	public void wrongAnswerIsMarkedWrongAndTheQuestionIsDone() throws Exception {
		main = AppRun.login(Setup.clerk("郑凯"), Setup.PASSWORD);
		AppRun.run(1000);
		// The second option differs from RIGHT, so the answer is marked wrong.
		answer("饮酒", "胶囊", "解热镇痛");
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.tv_answer_topic_error).getVisibility());
		assertEquals(View.GONE, quiz.findViewById(R.id.tv_answer_topic_right).getVisibility());

		// Reopening the detail after a wrong answer shows "已完成", and the button cannot be clicked.
		detail();
		AppRun.screen(detail, "detail-done");
		assertEquals("已完成", text(detail, R.id.tv_topic_detail_answer));
		assertFalse(detail.findViewById(R.id.tv_topic_detail_answer).isClickable());
	}

	String badge() {
		// Throws if card returns null, that is, when the card is not laid out.
		return ((TextView) card(main).findViewById(R.id.tv_extramomey_is_done)).getText().toString();
	}
}
