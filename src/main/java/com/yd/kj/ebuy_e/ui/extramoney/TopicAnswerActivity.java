/*
 * Runs a short quiz for one q_id passed in the launching intent, with the activity only wrapping
 * TopicAnswerFragment. The fragment loads the questions for that q_id and picks at most three at
 * random. It shows them one at a time with radio-button options, and records each question's qd_id
 * and chosen option index in two parallel lists. mAnswerPosition counts down through the picked
 * list. The click after the last question sends both lists through AnswerSubmitTask, and the
 * screen then shows a right or wrong message. One more click returns
 * RESULTCODE_CODE_EXTRA_MONEY_REFRESH to the caller and leaves. The title bar's left button asks
 * for confirmation before leaving.
 */
package com.yd.kj.ebuy_e.ui.extramoney;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.comlib.ui.widget.TitleBarView.TitlebarBC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.common.Constant;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class TopicAnswerActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		return TopicAnswerFragment.getInstance(getIntent().getStringExtra(
				"q_id"));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is reported as unhandled and is not passed to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	public static class TopicAnswerFragment extends
			LoadFragmentNormal<Object[]> implements OnClickListener,
			TitlebarBC {
		private String q_id;
		private RelativeLayout rl_answer_topic_all;

		private TextView tv_answer_topic_title;
		private RadioGroup rg_answer_tpic_option;
		private TextView tv_answer_topic_right;
		private TextView tv_answer_topic_error;
		private TextView tv_answer_topic_next;
		private TitleBarView mTitleBarView;
		/**
		 * Index into mAnswerCanList of the question on screen; it drops to -1 once the answers are
		 * submitted.
		 */
		private int mAnswerPosition = 0;
		private int mAnswerCanSize;
		private List<AnswerTopicTo> mAnswerList = new ArrayList<AnswerTopicTo>();
		private List<AnswerTopicTo> mAnswerCanList = new ArrayList<AnswerTopicTo>();

		/**
		 * qd_ids and answers stay index-aligned: each click adds one entry to both.
		 */
		private List<String> qd_ids = new ArrayList<String>();
		private List<Integer> answers = new ArrayList<Integer>();

		/**
		 * Labels are taken by option index, so a question can have at most seven options.
		 */
		private static String[] optionNumber = { "A. ", "B. ", "C. ", "D. ",
				"E. ", "F. ", "G. " };
		/**
		 * Upper limit on the number of questions asked in one session.
		 */
		private static int needToAnswer = 3;

		public static TopicAnswerFragment getInstance(String q_id) {
			TopicAnswerFragment f = new TopicAnswerFragment();
			Bundle data = new Bundle();
			data.putString("q_id", q_id);
			f.setArguments(data);

			return f;
		}

		@Override
		protected void initData() {
			super.initData();
			q_id = getArguments().getString("q_id");
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			mTitleBarView = TitleBarView.initfrom(this);
			rl_answer_topic_all = (RelativeLayout) findViewById(R.id.rl_answer_topic_all);
			tv_answer_topic_title = (TextView) findViewById(R.id.tv_answer_topic_title);
			rg_answer_tpic_option = (RadioGroup) findViewById(R.id.rg_answer_tpic_option);
			// Records the chosen option's index from its tag and sets isClick, which onClick needs
			// before it moves on.
			rg_answer_tpic_option.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int checkid) {
					checkedRadioButtonId = group.getCheckedRadioButtonId();
						RadioButton mRadioButton = (RadioButton) group
								.findViewById(checkid);
					radioButtonSelectId = (Integer) mRadioButton.getTag();
					isClick = true;
				}
			});
			tv_answer_topic_right = (TextView) findViewById(R.id.tv_answer_topic_right);
			tv_answer_topic_error = (TextView) findViewById(R.id.tv_answer_topic_error);
			tv_answer_topic_next = (TextView) findViewById(R.id.tv_answer_topic_next);
			tv_answer_topic_next.setOnClickListener(this);

			// The position is reset before loading, so a click before the data arrives only asks
			// for an answer.
			mAnswerPosition = 0;
			LoadData();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_answer_topic;
		}

		@Override
		protected Object[] getParam() {
			// Order is context, then q_id, matching the casts in onExecuting.
			return new Object[] { getActivity().getApplicationContext(), q_id };
		}

		private static class AnswerTopicTo {
			@SerializedName("q_id")
			public String q_id;
			@SerializedName("qd_id")
			public String qd_id;
			@SerializedName("title")
			public String title;
			@SerializedName("type")
			public String type;
			@SerializedName("add_time")
			public String add_time;
			@SerializedName("options")
			List<String> options;

			public AnswerTopicTo() {
				super();
			}

			public AnswerTopicTo(String title) {
				super();
				this.title = title;
			}

		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param,
				StopAble sa) {
			int ip = -1;
			Context c = (Context) param[++ip];
			String q_id = (String) param[++ip];
			ResponEntity<Object> re = ResponEntity.fromJson(
					Api.get_answer_topic(c, q_id, sa),
					new TypeToken<List<AnswerTopicTo>>() {
					}.getType());
			return re;
		}

		@Override
		protected void onExecutEnd(ResponEntityAbs<Object> r, boolean isCancel) {
			super.onExecutEnd(r, isCancel);
			// On a failed, uncancelled load while the fragment is alive, a non-cancelable dialog
			// shows the server message, and its button leaves the screen.
			if (!isCancel && !isExit() && !r.isSuccess()) {
				ViewHelp.showAlertTipsDialog(getActivity(), r.getMsg(), "确定",
						new Runnable() {

							@Override
							public void run() {
								getActivity().onBackPressed();
							}
						}).setCancelable(false);
			}
		}

		@Override
		protected void onExecutEndSucess(Object r) {
			mAnswerList = (List<AnswerTopicTo>) r;
			// An empty or null list shows a blocking dialog; the check below then skips all
			// question setup, so only the panel is made visible.
			if (mAnswerList == null || mAnswerList.size() == 0) {
				ViewHelp.showAlertTipsDialog(getActivity(), "暂无题目", "确定",
						new Runnable() {

							@Override
							public void run() {
								getActivity().onBackPressed();
							}
						}).setCancelable(false);

			}

			rl_answer_topic_all.setVisibility(View.VISIBLE);
			if (mAnswerList != null && mAnswerList.size() > 0) {
				// 题目多于 needToAnswer 时随机抽取 needToAnswer 题
				mAnswerCanList = getAnswerRandom(mAnswerList, needToAnswer);
				mAnswerCanSize = mAnswerCanList.size();
				// Questions are shown from the last index down. With three picked, the position
				// starts at 3, the pre-decrement shows index 2, and the title reads 1/3.
				mAnswerPosition = mAnswerCanList.size();
				AnswerTopicTo mAnswerTopicTo = mAnswerCanList
						.get(--mAnswerPosition);
				mTitleBarView.setTitleStr("第1/" + mAnswerCanSize + "题");
				tv_answer_topic_title.setText(mAnswerTopicTo.title + ":");
				// Each button is tagged with its option index, and that index is the answer value
				// later sent to the server.
				for (int i = 0; i < mAnswerTopicTo.options.size(); i++) {
					RadioButton mRadioButton = new RadioButton(getActivity());
					mRadioButton.setText(optionNumber[i]
							+ mAnswerTopicTo.options.get(i));
					mRadioButton.setTag(i);
					rg_answer_tpic_option.addView(mRadioButton);
				}
				// With a single question, the button shows the submit text from the start.
				if (1 == mAnswerCanSize) {
					tv_answer_topic_next.setText("提交");
				}
			}
		}

		/**
		 * 随机抽题
		 */
		private List<AnswerTopicTo> getAnswerRandom(
				List<AnswerTopicTo> mAnswerList, int mTotalPosition) {
			ArrayList<AnswerTopicTo> resultList = new ArrayList<AnswerTopicTo>();
			// With more questions than requested, each pick is drawn from and removed from the
			// passed list, which is mAnswerList itself, so no question repeats. For 5 questions
			// the bounds are 5, 4 and 3. Otherwise the list comes back unchanged, in server order.
			if (mAnswerList.size() > mTotalPosition) {
				Random mRandom = new Random();
				for (int i = 0; i < mTotalPosition; i++) {
					int nextInt = mRandom.nextInt(mAnswerList.size());
					resultList.add(mAnswerList.get(nextInt));
					mAnswerList.remove(mAnswerList.get(nextInt));
				}
				return resultList;
			}
			return mAnswerList;
		}

		/**
		 * Holds the submit task while it runs; onEnd sets it back to null.
		 */
		private AnswerSubmitTask oldAnswerSumbitTask;
		private int checkedRadioButtonId;
		private int radioButtonSelectId;

		private class AnswerSubmitTask extends
				ATask<Object[], Void, ResponEntity<AnswerTo>> {

			public AnswerSubmitTask(Context c) {
				super(AnswerSubmitTask.class.getName(), c, null);
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public ResponEntity<AnswerTo> onExecuting(Object[] param) {
				// Reads the array built in onClick in the same order: context, q_id, qd_ids,
				// answers.
				int ip = -1;
				Context c = (Context) param[++ip];
				String q_id = (String) param[++ip];
				List<String> qd_ids = (List<String>) param[++ip];
				List<Integer> answers = (List<Integer>) param[++ip];
				return ResponEntity.fromJson(Api.get_answer_topic_sumbit(c,
						q_id, qd_ids, answers, this), AnswerTo.class);
			}

			@Override
			public void onEnd(ResponEntity<AnswerTo> r, boolean isCancel) {
				oldAnswerSumbitTask = null;
				if (!isExit() && !isCancel) {
					// On success, exactly one of the right or wrong texts is shown and the
					// recorded lists are emptied. On failure a tip shows the message and the lists
					// are kept.
					if (r.isSuccess()) {
						AnswerTo answerTo = r.getData();
						tv_answer_topic_right.setVisibility(answerTo.isRight() ? View.VISIBLE
								: View.GONE);
						tv_answer_topic_error.setVisibility(!answerTo.isRight() ? View.VISIBLE
								: View.GONE);
						qd_ids.clear();
						answers.clear();
					} else {
						ViewHelp.showTips(getActivity(), r.getMsg());
					}
				}
			}

		}

		private static class AnswerTo {
			@SerializedName("result")
			public boolean result;
			@SerializedName("message")
			public String message;

			public boolean isRight() {
				return result;
			}

		}

		/**
		 * Set by the radio listener and reset each time a new question is shown, so every question
		 * needs its own choice.
		 */
		private boolean isClick = false;

		@Override
		public void onClick(View v) {
			// With three questions, successive clicks move the position 2→1→0→-1; the fourth click
			// finds -1 and leaves.
			if (mAnswerPosition >= 0) {

				if (!isClick) {
					ViewHelp.showTips(getActivity(), "请选择答案");
					return;
				}

				// The current question's answer is stored before the next one replaces it on
				// screen.
				qd_ids.add(mAnswerCanList.get(mAnswerPosition).qd_id);
				answers.add(radioButtonSelectId);

				// Shows the question at position-1 and rebuilds the options, clearing the old
				// buttons and the choice flag.
				if (mAnswerCanList != null && mAnswerPosition >= 1) {
					AnswerTopicTo mAnswerTopicTo = mAnswerCanList
							.get(mAnswerPosition - 1);
					tv_answer_topic_title.setText(mAnswerTopicTo.title + ":");
					rg_answer_tpic_option.removeAllViews();
					isClick = false;
					for (int i = 0; i < mAnswerTopicTo.options.size(); i++) {
						RadioButton mRadioButton = new RadioButton(
								getActivity());
						mRadioButton.setText(optionNumber[i]
								+ mAnswerTopicTo.options.get(i));
						mRadioButton.setTag(i);
						rg_answer_tpic_option.addView(mRadioButton);
					}
				}

				// When position 0 is next, the button shows the submit text.
				if (mAnswerPosition == 1) {
					tv_answer_topic_next.setText("提交");
				}

				// Gives the number of the next question: from position 2 of 3 it becomes 2/3. At
				// position 0 the value is overwritten below.
				mTitleBarView.setTitleStr("第"
						+ (mAnswerCanSize - mAnswerPosition + 1) + "/"
						+ mAnswerCanSize + "题");
				// The last answer has been recorded: the question views are hidden, the title is
				// replaced and the collected answers are submitted.
				if (mAnswerPosition == 0) {
					// 完成答题
					mTitleBarView.setTitleStr("回答完毕").setBtnLeftIc(-1);
					tv_answer_topic_next.setText("完成");
					findViewById(R.id.ll_answer_topic_head).setVisibility(
							View.GONE);
					tv_answer_topic_title.setVisibility(View.GONE);
					rg_answer_tpic_option.setVisibility(View.GONE);
					// 提交答案
					oldAnswerSumbitTask = new AnswerSubmitTask(getActivity()
							.getApplicationContext());
					// The lists are passed in the array, so anything that empties them, as onEnd
					// does on success, affects this same data.
					oldAnswerSumbitTask.execTask(new Object[] {
							getActivity().getApplicationContext(), q_id,
							qd_ids, answers });
				}

			} else if (mAnswerPosition == -1) {
				// After submission, this click sets the refresh result and leaves; the decrement
				// below brings the position back to -1.
				mAnswerPosition = 0;
				getActivity().setResult(Constant.RESULTCODE_CODE_EXTRA_MONEY_REFRESH,
						new Intent().putExtra("flag_close", true));
				getActivity().onBackPressed();
			}
			mAnswerPosition--;
		}

		@Override
		protected boolean isDataNull() {
			// Always reports data as present; the empty-list case is handled in onExecutEndSucess
			// with its own dialog.
			return false;
		}

		@Override
		public void onClickLeft(View v) {
			// The confirm action leaves the screen, while the cancel action does nothing and keeps
			// the quiz open.
			ViewHelp.showAlertDialog(getActivity(), "确定要退出答题吗", new Runnable() {

				@Override
				public void run() {
					getActivity().onBackPressed();
				}
			}, new Runnable() {

				@Override
				public void run() {

				}
			});
		}

		@Override
		public void onClickRight(View v) {
		}
	}
}
