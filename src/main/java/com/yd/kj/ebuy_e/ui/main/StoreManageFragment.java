/*
 * Lets a store owner view and change shop settings: open or resting state, opening hours, delivery
 * fee, minimum order amount and a discount switch. A settings request fills a SetTo object, and
 * onExecutEndSucess binds it into the text rows. Tapping a row opens a state chooser, the discount
 * screen or a fee input dialog. The state and fee changes each run their own AutoAuthoTask, and a
 * field per task kind keeps one task of that kind pending at a time. On success the task writes
 * the new value into mSetTo and rebinds the view.
 */
package com.yd.kj.ebuy_e.ui.main;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.help.UIViewHelp;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

public class StoreManageFragment extends MyCenterFragment implements
		View.OnClickListener {
	private TextView tv_state;
	private TextView tv_time;
	private TextView tv_price_post;
	private TextView tv_price_base;
	private TextView tv_action;

	/**
	 * Stays null until the first settings load succeeds; click handlers check it before opening
	 * anything.
	 */
	private SetTo mSetTo;

	/**
	 * Set while a state change is pending, from the dialog callback and again in onPreExecute.
	 * onEnd clears it only if it still points to the finishing task.
	 */
	private SetStateTask oldSetStateTask;

	private SetPricePostTask oldSetPricePostTask;

	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_store_manage;
	}

	public static StoreManageFragment getInstance() {
		StoreManageFragment f = new StoreManageFragment();
		return f;
	}

	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		// The only parameter is the application context from getParam.
		int ip = -1;
		Context c = (Context) param[++ip];

		return ResponEntity.fromJson(Api.get_setting(c, sa), SetTo.class);
	}

	@Override
	protected Object[] getParam() {
		return new Object[] { getActivity().getApplicationContext() };
	}

	@Override
	protected void onExecutEndSucess(Object r) {
		// A null result leaves the views and mSetTo as they were.
		if (r == null) {
			return;
		}

		SetTo o = (SetTo) r;
		mSetTo = o;

		binState();
		tv_time.setText(DateHelp.toString(DateHelp.getDateFormatHHmm(),
				o.open_time)
				+ " 至 "
				+ DateHelp.toString(DateHelp.getDateFormatHHmm(), o.close_time));

		tv_price_post.setText("￥" + o.pack_payed);
		tv_price_base.setText("￥" + o.mix_payed);
		// The label names the opposite action: an active discount shows "关闭" (close), an inactive
		// one shows "开启" (open).
		tv_action.setText(o.activities_discount ? "关闭" : "开启");
	}

	private void binState() {
		tv_state.setText(mSetTo.getStateStr());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_price_post = (TextView) findViewById(R.id.tv_price_post);
		tv_price_base = (TextView) findViewById(R.id.tv_price_base);
		tv_action = (TextView) findViewById(R.id.tv_action);

		((View) tv_state.getParent()).setOnClickListener(this);
		((View) tv_action.getParent()).setOnClickListener(this);
		((View) tv_price_post.getParent()).setOnClickListener(this);

		LoadData();

		mImageViewLoadHelp.setImage(img, UserInfoCache.getInstance(activity)
				.getUserInfoTo().avatar);

		((TextView) findViewById(R.id.tv_name)).setText(UserInfoCache
				.getInstance(activity).getUserInfoTo().store_name);
	}

	@Override
	public void onClick(View v) {
		if (v == tv_state.getParent()) {
			// No chooser opens while a state change is pending or before settings have loaded.
			if (oldSetStateTask == null && mSetTo != null) {
				// Option 0 is preselected only when IsOpen is true, so a busy state (2) preselects
				// option 1.
				ViewHelp.showSingleChoiceList(getActivity(), new String[] {
						"营业中", "休息中" }, mSetTo.IsOpen() ? 0 : 1,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Checked again because a task may have started while the dialog
								// was open.
								if (oldSetStateTask == null) {
									oldSetStateTask = new SetStateTask(
											getActivity());
									oldSetStateTask.exec(which == 0);
								}
								dialog.dismiss();
							}
						});
			}
		} else if (v == tv_time.getParent()) {

		} else if (v == tv_action.getParent() && mSetTo != null) {
			ActivityRequest.goActionDiscountActivity(getActivity(),
					mSetTo.activities_discount);
		} else if (v == tv_price_post.getParent()) {
			if (oldSetPricePostTask == null && mSetTo != null) {
				// The dialog starts with the current delivery fee, and the confirmed text goes to
				// the task unchanged.
				UIViewHelp.showInputDialog(getActivity(), "设置配送费用",
						mSetTo.pack_payed, "配送费用", 1,
						new RunnablePR<CharSequence, Void>() {
							@Override
							public Void run(CharSequence p) {
								oldSetPricePostTask = new SetPricePostTask(
										application);
								oldSetPricePostTask.exec(p.toString());
								return null;
							}
						}, null);
			}
		}
	}

	private static class SetTo {
		@SerializedName("state")
		public int state;

		@SerializedName("open_time")
		public long open_time;

		@SerializedName("close_time")
		public long close_time;

		@SerializedName("pack_payed")
		public String pack_payed;

		@SerializedName("mix_payed")
		public String mix_payed;

		@SerializedName("activities_discount")
		public boolean activities_discount;

		@SerializedName("first_discount")
		public String first_discount;// --首单立减（含X单立减）

		@SerializedName("use_coupon")
		public String use_coupon;// --消费满额优惠（满X用Y元优惠券）

		public void setIsOpen(boolean isOpen) {
			// Writes only 1 or 0, so a busy value of 2 is replaced by open or resting.
			state = isOpen ? 1 : 0;
		}

		public boolean IsOpen() {
			return state == 1;
		}

		public String getStateStr() {
			// Value 2 shows busy, 0 shows resting, and any other value shows open; for example,
			// state 3 reads as open even though IsOpen is false.
			return state == 2 ? "繁忙" : (state == 0 ? "休息中" : "营业中");
		}
	}

	private class SetPricePostTask extends
			AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
		String price_post;

		public SetPricePostTask(Context c) {
			// The class name serves as the task key, and the task is registered in the fragment's
			// mTaskCollection.
			super(SetPricePostTask.class.getName(), c, mTaskCollection);
		}

		public int exec(String price_post) {
			this.price_post = price_post;
			return super.execTask(new Object[] {
					getActivity().getApplicationContext(), price_post });
		}

		@Override
		public void onPreExecute() {
			oldSetPricePostTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, "设置配送费", false, this,
					null);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			String price_post = (String) param[++ip];

			return ResponEntity.fromJson(Api.SetPricePost(c, price_post, this),
					null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			// Compared with this task so that a newer pending task is not cleared by an older one
			// finishing.
			if (oldSetPricePostTask == this) {
				oldSetPricePostTask = null;
			}

			ViewHelp.disTaskProgressBar(this);

			// After cancellation or exit, no tip is shown and no value is written back.
			if (isCancel || isExit()) {
				return;
			}

			r.showTips(activity);
			if (!r.isSuccess()) {
				return;
			}

			if (mSetTo != null) {
				// Stores the entered text as the fee and rebinds every row through
				// onExecutEndSucess.
				mSetTo.pack_payed = price_post;
				onExecutEndSucess(mSetTo);
			}
		}
	}

	private class SetStateTask extends
			AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
		boolean isOpen;

		public SetStateTask(Context c) {
			super(SetStateTask.class.getName(), c, mTaskCollection);
		}

		public int exec(boolean isOpen) {
			this.isOpen = isOpen;
			return super.execTask(new Object[] {
					getActivity().getApplicationContext(), isOpen });
		}

		@Override
		public void onPreExecute() {
			oldSetStateTask = this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(activity, "更新状态", false, this,
					null);
		}

		@Override
		public ResponEntity<Void> onExecuting(Object[] param) {
			int ip = -1;
			Context c = (Context) param[++ip];
			// Unboxes the flag put in by exec; which 0 in the chooser gives true.
			boolean isOpen = (Boolean) param[++ip];

			return ResponEntity.fromJson(Api.setStoreState(c, isOpen, this),
					null);
		}

		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			if (oldSetStateTask == this) {
				oldSetStateTask = null;
			}

			ViewHelp.disTaskProgressBar(this);

			if (isCancel || isExit()) {
				return;
			}

			r.showTips(activity);

			if (!r.isSuccess()) {
				return;
			}

			if (mSetTo != null) {
				// For example, choosing option 1 sends false, sets state to 0, and the row then
				// shows "休息中".
				mSetTo.setIsOpen(isOpen);
				binState();
			}
		}
	}
}
