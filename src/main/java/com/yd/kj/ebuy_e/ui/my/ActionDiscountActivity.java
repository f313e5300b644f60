/*
 * Shows a store's discount rules, each in the form "spend X, get Y off", in a list. A header holds
 * an on/off switch and a footer holds an add button. The activity hosts a fragment that loads the
 * rules through Api.get_active_discount, parses them into ActionDiscountTo and binds its list into
 * resoulist, which the adapter reads directly. Edit mode is stored as a Boolean tag on the title
 * bar's right button. Flipping the switch is reverted at once, and the new state is applied only
 * after SetStateTask reports success.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a reference to its fragment so that the public onSetDate(View) can be forwarded to it.
 */
public class ActionDiscountActivity extends BaseFragmentWrapActivity {

	private ActionDiscountFragment mActionDiscountFragment;

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The "isOpen" intent extra, which defaults to false, sets the switch's first state.
		return mActionDiscountFragment = ActionDiscountFragment
				.getInstance(getIntent().getBooleanExtra("isOpen", false));
	}

	public static class ActionDiscountFragment extends
			LoadListFragmentNormal<Object[]> implements View.OnClickListener,
			CompoundButton.OnCheckedChangeListener, TitleBarView.TitlebarBC {
		Dialog addDia;

		/**
		 * Puts isOpen into the arguments Bundle, which onViewCreated reads back to set up the
		 * switch.
		 */
		public static ActionDiscountFragment getInstance(boolean isOpen) {
			ActionDiscountFragment f = new ActionDiscountFragment();
			Bundle data = new Bundle();
			data.putBoolean("isOpen", isOpen);
			f.setArguments(data);
			return f;
		}

		private TitleBarView mTitleBarView;

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_action_discount;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
			int ip = -1;
			Context c = (Context) param[++ip];
			return ResponEntity.fromJson(Api.get_active_discount(c, sa),
					ActionDiscountTo.class);
		} 

		@Override
		protected Object[] getParam(int pageindex) {
			// pageindex is ignored, so every load sends the same single-element array and gets the
			// whole rule list.
			return new Object[] { getActivity().getApplicationContext() };
		}

		/**
		 * The one list behind the adapter, shared by binDataAuto, row removal and the add dialog;
		 * removals and additions only change this list and refresh the adapter.
		 */
		private final List<ActionDiscountItem> resoulist = new ArrayList<ActionDiscountItem>();

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// A null result still goes through binDataAuto with a null list, so the end-of-load
			// handling runs in both cases.
			ActionDiscountTo o = (ActionDiscountTo) r;
			if (o != null) {
				binDataAuto(resoulist, o.list, hasNextPage);
			} else {
				binDataAuto(resoulist, null, hasNextPage);
			}
		}

		private CheckBox cbOpen;// 开关

		/**
		 * The tag holds the last confirmed state and must be set before setChecked: setChecked
		 * fires onCheckedChanged, which then finds tag and new state equal and does nothing.
		 */
		private void binOpenSwitch(boolean isOpen) {
			cbOpen.setTag(isOpen);
			cbOpen.setChecked(isOpen);
		}

		private TextView tv_date;

		/**
		 * Unboxes the tag written by setIsEdit, so setIsEdit must have run once before this is
		 * called, or the null tag throws.
		 */
		private boolean isEdit() {
			return (Boolean) mTitleBarView.tx_right.getTag();
		}

		private View tv_add;

		/**
		 * Refreshing the adapter makes every row re-bind and show or hide its close button to
		 * match the new mode.
		 */
		private void setIsEdit(boolean isEdit) {
			mTitleBarView.tx_right.setTag(isEdit);
			mTitleBarView.setRightStr(isEdit ? "完成" : "编辑");
			if (getListViewHelp().getApater() != null) {
				getListViewHelp().getApater().notifyDataSetChanged();
			}
			((View) cbOpen.getParent()).setVisibility(isEdit ? View.GONE
					: View.VISIBLE);

			tv_add.setVisibility(isEdit ? View.VISIBLE : View.GONE);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			mTitleBarView = TitleBarView.initfrom(this);
			cbOpen = (CheckBox) findViewById(R.id.checkbox);
			tv_date = (TextView) findViewById(R.id.tv_date);
			binOpenSwitch(getArguments().getBoolean("isOpen"));
			cbOpen.setOnCheckedChangeListener(this);
			final int _22px = ViewHelp.getPX(getActivity(),
					R.dimen.dp22px);
			View headView = findViewById(R.id.view_head);
			// The header is taken out of the inflated layout, wrapped in a frame with vertical
			// padding of dp22px, and added as a list header.
			ViewHelp.removeParentView(headView);
			View headViewW = ViewHelp.warpFrameLayout(getActivity(), headView);
			headViewW.setPadding(0, _22px, 0, _22px);
			ViewHelp.addHeaderView(mlistView, headViewW);
			tv_add = findViewById(R.id.tv_add);
			ViewHelp.removeParentView(tv_add);
			View tv_addW = ViewHelp.warpFrameLayout(getActivity(), tv_add);
			// Top padding is twice the bottom: if dp22px resolves to 22, the footer gets 44 on top
			// and 22 below.
			tv_addW.setPadding(0, _22px * 2, 0, _22px);
			ViewHelp.addFooterView(mlistView, tv_addW);
			tv_add.setOnClickListener(this);
			setAdapter(new MAdapter());
			getListViewHelp().setNotthings_tipsView(null);
			// Sets the first edit-mode tag that isEdit reads; it starts off.
			setIsEdit(false);
		}

		private DatePickerDialog mDatePickerDialog;

		/**
		 * Opens the picker on today's date; v is not read.
		 */
		public void onSetDate(View v) {
			ActionDiscountDatePickerDialog d = new ActionDiscountDatePickerDialog();
			d.show(getActivity(), System.currentTimeMillis());
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			setIsEdit(!isEdit());
		}

		/**
		 * Row view; its tag holds the bound item so that the close button knows which item to
		 * remove.
		 */
		private class HoldView extends LinearLayout implements
				IHoldView<ActionDiscountItem>, View.OnClickListener {
			private TextView tv_title;
			private View btn_close;

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(
						R.layout.item_action_discount_set, this);
				setOrientation(LinearLayout.HORIZONTAL);
				tv_title = (TextView) findViewById(R.id.tv_title);
				btn_close = findViewById(R.id.btn_close);
				btn_close.setOnClickListener(this);
			}

			@Override
			public Object binData(ActionDiscountItem o, int position,
					boolean isonPause) {
				setTag(o);
				// For full_price "100" and reduce_price "20" the text is "满100元减20元". l1 = 3 + 1 =
				// 4, so the first span [1,4) covers "100". The second span starts at l1 + 2 = 6
				// and ends at 8, covering "20". A null price becomes "null" in both the text and
				// the length, so the spans stay aligned.
				SpannableString invite_price = new SpannableString("满"
						+ o.full_price + "元减" + o.reduce_price + "元");
				int l1 = StringUtils.length(o.full_price + "") + 1;
				invite_price.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.text_click_able_2)), 1, l1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				invite_price.setSpan(new ForegroundColorSpan(getResources()
						.getColor(R.color.text_click_able_2)), l1 + 2, l1 + 2
						+ StringUtils.length(o.reduce_price + ""),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tv_title.setText(invite_price);
				btn_close.setVisibility(isEdit() ? View.VISIBLE : View.GONE);
				return null;
			}

			@Override
			public void onClick(View v) {
				// ActionDiscountItem does not override equals, so this removes the first entry
				// that is this exact object.
				resoulist.remove(getTag());
				getListViewHelp().getApater().notifyDataSetChanged();
			}

		}

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.tv_add) {
				// addDia is kept in a field because the confirm Runnable has to find the two input
				// views through it. The raw text is added without checks, so empty strings can
				// become an item.
				addDia = ViewHelp.showAlertDialog(getActivity(),
						R.layout.dialog_action_discount_add, "满减设置", "确定",
						"取消", new Runnable() {

							@Override
							public void run() {
								String full_price = ((TextView) addDia
										.findViewById(R.id.edit_content))
										.getText().toString();
								String reduce_price = ((TextView) addDia
										.findViewById(R.id.edit_content1))
										.getText().toString();
								resoulist.add(new ActionDiscountItem(
										full_price, reduce_price));
								getListViewHelp().getApater()
										.notifyDataSetChanged();
							}
						}, null);
				// Clears the field when the dialog closes so that no stale dialog is kept.
				addDia.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						addDia = null;
					}
				});
			}

		}

		private SetStateTask oldSetStateTask;

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			boolean oldisOpen = (Boolean) cbOpen.getTag();// 原来的状态
			boolean isOpen = isChecked;
			// The box is set back to its old state until the server confirms. That nested
			// setChecked re-enters this method with isChecked equal to the tag, which is a no-op.
			// Only one SetStateTask runs at a time, and taps made while it is pending are just
			// undone.
			if (oldisOpen != isOpen) {// 状态不同
				cbOpen.setChecked(oldisOpen);// 还原
				if (oldSetStateTask == null) {
					oldSetStateTask = new SetStateTask(application);
					oldSetStateTask.exec(isOpen);
				}
			}
		}

		/**
		 * Sends the requested switch state through Api.setActionDiscountState and applies it to
		 * the box only on success.
		 */
		private class SetStateTask extends
				AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

			public SetStateTask(Context c) {
				super(SetStateTask.class.getName(), c, mTaskCollection);
			}

			private boolean isOpen;

			public int exec(boolean isOpen) {
				this.isOpen = isOpen;
				// The array order, Context then Boolean, must match what onExecuting reads.
				return super.execTask(new Object[] {
						getActivity().getApplicationContext(), isOpen });// Context
																			// c,boolean
																			// isOpen,StopAble
																			// sa
			}

			@Override
			public void onPreExecute() {
				oldSetStateTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "更改状态",
						false, this, null);
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				boolean isOpen = (Boolean) param[++ip];// Context c,boolean
														// isOpen,StopAble sa
				return ResponEntity.fromJson(Api.setActionDiscountState(c,
						isOpen, this), null);
			} 

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				// The field is cleared only if it still points at this task, so a newer task is
				// not forgotten.
				if (oldSetStateTask == this) {
					oldSetStateTask = null;
				}
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit()) {
					return;
				}
				r.showTips(getContext());
				if (r.isSuccess()) {
					// binOpenSwitch updates the tag first, so the resulting check change does not
					// start another request.
					binOpenSwitch(isOpen);
				}
			}
		}

		private UpTask oldUpTask;

		/**
		 * Follows the same progress and lifecycle pattern as SetStateTask, under the "修改满减" label.
		 */
		private class UpTask extends
				AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

			public UpTask(Context c) {
				super(UpTask.class.getName(), c, mTaskCollection);
			}

			@Override
			public void onPreExecute() {
				oldUpTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "修改满减",
						false, this, null);
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {

				return null;
			} 

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				if (oldUpTask == this) {
					oldUpTask = null;
				}
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit()) {
					return;
				}
				r.showTips(getActivity());
			}
		}

		/**
		 * Reads resoulist directly, so every change to that list needs notifyDataSetChanged.
		 */
		private class MAdapter extends BaseHoldAdapter {

			public MAdapter() {
				super(holdCycleHelp());
			}

			@Override
			public int getCount() {
				return resoulist.size();
			}

			@Override
			public Object getItem(int position) {
				return resoulist.get(position);
			}

			@Override
			public IHoldView<ActionDiscountItem> createHoldView(int position,
					View convertView, ViewGroup parent) {
				return new HoldView(getActivity());
			}
		}
	}

	public void onSetDate(View v) {
		mActionDiscountFragment.onSetDate(v);
	}

	/**
	 * Gson shape of the get_active_discount response; only list is read here.
	 */
	private static class ActionDiscountTo {

		@SerializedName("end_time")
		public String end_time;
		@SerializedName("start_time")
		public String start_time;
		@SerializedName("list")
		public List<ActionDiscountItem> list;
	}

	/**
	 * Items built by the add dialog leave id null; only parsed items carry one.
	 */
	private static class ActionDiscountItem {
		public ActionDiscountItem(String full_price, String reduce_price) {
			this.full_price = full_price;
			this.reduce_price = reduce_price;
		}

		@SerializedName("full_price")
		public String full_price;
		@SerializedName("reduce_price")
		public String reduce_price;
		@SerializedName("id")
		public String id;
	}

}
