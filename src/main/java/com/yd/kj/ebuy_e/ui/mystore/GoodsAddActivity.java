/*
 * Lets the user find catalogue goods and add them to the store with a price. Goods are found in
 * two ways: a paged keyword search that fills a pull-to-refresh list, started by the search
 * button, or a barcode search. The barcode search starts from the title bar's right button, which
 * opens the capture screen, and comes back through onActivityResult. Both ways end in
 * showInputDialogAddGoods, whose confirm action runs GoodsAddTask with the goods_lib_id and the
 * entered price. The two searches share mGoods_name and mCode, each setting one and emptying the
 * other before calling the same search API. After a barcode search, the dialog's buttons reopen
 * the scanner.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 添加商品
 * 
 */
public class GoodsAddActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {

		return GoodsAddFragment.getInstance();
	}

	public static class GoodsAddFragment extends
			LoadListPullToRefreshFragmentC<Object[]> implements
			AdapterView.OnItemClickListener, TitleBarView.TitlebarBC {

		private LinearLayout ll_goods_add_home;
		private EditText edit_goods_add_searchkey;
		/**
		 * Backs both the list adapter and isDataNull; it is final, so results are bound into it
		 * rather than the list being replaced.
		 */
		protected final List<SearchTo> resoulist = new ArrayList<SearchTo>();

		public static GoodsAddFragment getInstance() {
			GoodsAddFragment f = new GoodsAddFragment();
			return f;
		}

		@Override
		protected void configIsHoldLoadSuccessExitRun() {
		}

		@Override
		protected boolean configIsHoldLoadSuccess() {
			return true;
		}

		@Override
		protected boolean isDataNull() {
			return resoulist.size() == 0;
		}

		private InputMethodManager mInputMethodManager;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// Clears the inherited isInitLoad flag; the keyword search is started from the search
			// button's forceRefresh instead.
			isInitLoad = false;
			TitleBarView.initfrom(this).setBtnRightIc(R.drawable.ic_eweima);
			ll_goods_add_home = (LinearLayout) findViewById(R.id.ll_goods_add_home);
			edit_goods_add_searchkey = (EditText) findViewById(R.id.edit_goods_add_searchkey);
			mInputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			findViewById(R.id.tv_goods_add_search).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Hides the soft keyboard before refreshing so the result list is not
							// covered.
							mInputMethodManager.hideSoftInputFromWindow(
									edit_goods_add_searchkey.getWindowToken(),
									0);
							forceRefresh();
						}
					});
			// Passing null removes the nothing-found tips view from the list helper.
			getListViewHelp().setNotthings_tipsView(null);
			setAdapter(new SearchyAdapter(getCycleHelp()));
			// Item clicks rely on each row's tag, which HoldView.binData sets to its SearchTo.
			mlistView.setOnItemClickListener(this);
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_goods_add;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// The page index is sent as a string, matching the page_no argument of the search API.
			return new Object[] { getActivity().getApplicationContext(),
					pageindex + "" };
		}

		/**
		 * Shared by both searches: the list search takes the name from the edit box and empties
		 * the code, the barcode search does the reverse, so each request carries only one
		 * criterion.
		 */
		private String mGoods_name = "";
		private String mCode = "";

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param,
				StopAble sa) {
			int i = -1;
			Context c = (Context) param[++i];
			String page_no = (String) param[++i];
			mGoods_name = edit_goods_add_searchkey.getText().toString();
			mCode = "";
			// The result is parsed as a list of SearchTo, which onExecutEndSuccess then casts to a
			// Collection.
			ResponEntity<Object> re = ResponEntity.fromJson(Api
					.get_search_goods(c, mGoods_name, mCode, page_no, sa),
					new TypeToken<List<SearchTo>>() {
					}.getType());
			return re;
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			if (resoulist != null)

				binDataAuto(resoulist, (Collection<SearchTo>) r, false);
			else
				binDataAuto(resoulist, null, false);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// The row tag is the SearchTo bound in HoldView.binData, and the cast depends on rows
			// coming from SearchyAdapter.
			Object obj = view.getTag();
			SearchTo dto = (SearchTo) obj;

			showInputDialogAddGoods(getActivity(), "商品", dto, "", "价格", "新增",
					"取消", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
					new RunnablePR<CharSequence, String>() {
						// 点击确定按钮后执行
						@Override
						public String run(CharSequence p, String id) {
							// 执行新增
							oldGoodsAddTask = new GoodsAddTask(getActivity());
							// The order context, goods_lib_id, price must match the reads in
							// GoodsAddTask.onExecuting.
							oldGoodsAddTask.execTask(new Object[] { getActivity(),
									id, p.toString() });
							return null;
						}
					}, new Runnable() {
						// 点击取消按钮后执行
						@Override
						public void run() {

						}
					});
		}

		/**
		 * Builds a dialog showing the goods' picture, name and spec above a price box. context
		 * must be a GoodsAddActivity, because the image loader takes that activity's holdCycleHelp
		 * and the cast fails otherwise. okRun receives the entered text and dto.goods_lib_id.
		 */
		public static Dialog showInputDialogAddGoods(final Context context,
				String tips, final SearchTo dto, final String input,
				String hint, String okBtn, String cancleBtn, int inputType,
				final RunnablePR<CharSequence, String> okRun,
				final Runnable cancleRun) {
			ImageViewLoadHelp detailImageViewLoadHelp = null;
			final Dialog ad = ViewHelp.showDialog(context);
			Window window = ad.getWindow();
			ad.setContentView(R.layout.dialog_input_add_goods);
			TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
			ImageView img_goods_search_detail_pic = (ImageView) window
					.findViewById(R.id.img_goods_search_detail_pic);
			TextView tv_goods_search_detail_name = (TextView) window
					.findViewById(R.id.tv_goods_search_detail_name);
			TextView tv_goods_search_detail_spec = (TextView) window
					.findViewById(R.id.tv_goods_search_detail_spec);
			if (detailImageViewLoadHelp == null) {
				detailImageViewLoadHelp = new ImageViewLoadHelp(
						context,
						ViewHelp.getPX(context, R.dimen.dp280px),
						((GoodsAddActivity) context).holdCycleHelp());
				detailImageViewLoadHelp
						.setLoadingImg(R.drawable.bg_goods_default);
				detailImageViewLoadHelp
						.setErrorImg(R.drawable.bg_goods_default);
			}
			detailImageViewLoadHelp.setImage(img_goods_search_detail_pic,
					dto.goods_pic);
			tv_goods_search_detail_name.setText(dto.goods_name);
			tv_goods_search_detail_spec.setText(dto.spec);
			if (tv_tips != null)
				tv_tips.setText(tips);
			final TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
			TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
			if (okBtn != null)
				tv_ok.setText(okBtn);
			if (cancleBtn != null)
				tv_cancle.setText(cancleBtn);
			final EditText edit_content = (EditText) ad
					.findViewById(R.id.edit_content);
			edit_content.setHint(hint);
			edit_content.setInputType(inputType);
			View.OnClickListener oc = new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// One listener serves both buttons; any click whose id is not the OK button's
					// counts as cancel.
					if (view.getId() == tv_ok.getId()) {
						if (TextUtils.isEmpty(edit_content.getText().toString())) {
							ViewHelp.showTips(context, "请输入价格");
							// Returning here skips dismiss, so with an empty price the dialog
							// stays open for another try.
							return;
						}
						if (okRun != null) {
							// The text is read again through the dialog from the same edit_content
							// view; the id passed is dto.goods_lib_id, and the return value is
							// ignored.
							okRun.run(
									((TextView) ad.findViewById(R.id.edit_content))
											.getText(), dto.goods_lib_id);
						}
					} else {
						if (cancleRun != null)
							cancleRun.run();
					}
					// Reached after OK with a price or after cancel, so both paths close the
					// dialog.
					ad.dismiss();
				}
			};
			tv_ok.setOnClickListener(oc);
			tv_cancle.setOnClickListener(oc);
			return ad;
		}

		private GoodsAddTask oldGoodsAddTask;

		private class GoodsAddTask extends
				ATask<Object[], Void, ResponEntity<Void>> {

			public GoodsAddTask(Context c) {
				// Unlike SubmitSearchTask, passes null rather than mTaskCollection as the third
				// argument.
				super(GoodsAddTask.class.getName(), c, null);
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				String goods_lib_id = (String) param[++ip];
				String price = (String) param[++ip];
				return ResponEntity.fromJson(Api.get_add_goods(c,
						goods_lib_id, price, this), null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel) {
				// Cleared before the exit or cancel check, so the reference is dropped however the
				// task ends.
				oldGoodsAddTask = null;
				if (isExit() || isCancel)
					return;
				// On success the server's message is shown through the application context;
				// otherwise the response shows its own tips in the activity.
				if (r.isSuccess()) {
					ViewHelp.showTips(getActivity().getApplicationContext(), r.getMsg());
				} else {
					r.showTips(getActivity());
				}
			}
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			// Opens the barcode scanner; its result comes back to onActivityResult.
			ActivityRequest.goCaptureActivity(this);
		}

		/**
		 * P is the entered text; R types both the goods id passed in and the return value, which
		 * every caller here returns as null.
		 */
		public interface RunnablePR<P, R> {
			R run(P p, R id);
		}

		private class SearchyAdapter extends BaseHoldAdapter {

			public SearchyAdapter(CycleHelp ch) {
				super(ch);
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
			public IHoldView createHoldView(int position, View convertView,
					ViewGroup parent) {
				// A new HoldView is built on each call; position and convertView are not used.
				return new HoldView(getActivity());
			}

		}

		private class HoldView extends LinearLayout implements IHoldView<SearchTo> {

			private ImageView img_goods_search_goods_pic;
			private TextView tv_goods_search_name;
			private TextView tv_goods_search_spec;
			private TextView tv_goods_search_desc;

			private ImageViewLoadHelp headImageViewLoadHelp;

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(
						R.layout.item_goods_add_search, this);
				setOrientation(LinearLayout.VERTICAL);
				img_goods_search_goods_pic = (ImageView) findViewById(R.id.img_goods_search_goods_pic);
				tv_goods_search_name = (TextView) findViewById(R.id.tv_goods_search_name);
				tv_goods_search_spec = (TextView) findViewById(R.id.tv_goods_search_spec);
				tv_goods_search_desc = (TextView) findViewById(R.id.tv_goods_search_desc);
			}

			@Override
			public Object binData(SearchTo obj, int position, boolean isonPause) {
				// This tag is what onItemClick reads back to find the clicked goods.
				setTag(obj);
				// Created on the first binding of this row view and reused for its later bindings.
				if (headImageViewLoadHelp == null) {
					headImageViewLoadHelp = new ImageViewLoadHelp(
							getActivity(), ViewHelp.getPX(
									getActivity(), R.dimen.dp130px),
							holdCycleHelp());
					headImageViewLoadHelp
							.setLoadingImg(R.drawable.ic_bitmap_loading);
					headImageViewLoadHelp
							.setErrorImg(R.drawable.ic_bitmap_load_err);
				}
				headImageViewLoadHelp.setImage(img_goods_search_goods_pic,
						obj.goods_pic);
				// The name line is the brand and goods name joined by one space.
				tv_goods_search_name.setText(obj.brand_name + " "
						+ obj.goods_name);
				tv_goods_search_spec.setText(obj.spec);
				tv_goods_search_desc.setText(obj.short_desc);

				return null;
			}

		}

		/**
		 * Gson target for each search hit; goods_lib_id is the value the add request sends.
		 */
		private static class SearchTo {
			@SerializedName("brand_name")
			public String brand_name;
			@SerializedName("goods_name")
			public String goods_name;
			@SerializedName("goods_pic")
			public String goods_pic;
			@SerializedName("short_desc")
			public String short_desc;
			@SerializedName("spec")
			public String spec;
			@SerializedName("goods_lib_id")
			public String goods_lib_id;
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {
			super.onActivityResult(requestCode, resultCode, data);

			// Switches on the result code, not the request code; only 300 starts a barcode search,
			// and any other result is ignored.
			switch (resultCode) {
			case 300:
				// 按扫描下搜索商品
				oldSubmitSearchTask = new SubmitSearchTask(getActivity()
						.getApplicationContext());
				// The order context, then barcode, must match the reads in
				// SubmitSearchTask.onExecuting.
				oldSubmitSearchTask.execTask(new Object[] { getActivity()
						.getApplicationContext(),
						data.getStringExtra("barcode") });
				break;
			}
		}

		private SubmitSearchTask oldSubmitSearchTask;

		private class SubmitSearchTask extends
				AutoAuthoTask<Object[], Void, ResponEntity<List<SearchTo>>> {

			public SubmitSearchTask(Context c) {
				// Registers with the fragment's mTaskCollection, unlike GoodsAddTask.
				super(SubmitSearchTask.class.getName(), c, mTaskCollection);
			}

			@Override
			public void onPreExecute() {
				// Records itself as the current search so onEnd can tell whether a newer search
				// has replaced it.
				oldSubmitSearchTask = this;
				super.onPreExecute();
				// Shows a delayed progress bar tied to this task; the runnable passed with it does
				// nothing.
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "搜索中……",
						true, this, new Runnable() {

							@Override
							public void run() {

							}
						});
			}

			@Override
			public ResponEntity<List<SearchTo>> onExecuting(Object[] param) {
				int i = -1;
				Context c = (Context) param[++i];
				// The scanned barcode goes into mCode and the name is emptied; a barcode search
				// always asks for page 1.
				mCode = (String) param[++i];
				mGoods_name = "";
				String page_no = "1";
				return ResponEntity.fromJson(Api.get_search_goods(c, mGoods_name,
						mCode, page_no, this), new TypeToken<List<SearchTo>>() {
				}.getType());
			}

			@Override
			public void onEnd(ResponEntity<List<SearchTo>> r, boolean isCancel) {
				// Cleared only if this is still the current search, so an older task finishing
				// late cannot drop a newer one's reference.
				if (oldSubmitSearchTask == this)
					oldSubmitSearchTask = null;
				ViewHelp.disTaskProgressBar(this);
				if (isCancel || isExit())
					return;
				if (r.getCode() == 0) {
					// Only the first hit is offered for adding; other matches for the barcode are
					// not shown.
					if (r != null && r.getData().size() > 0) {
						SearchTo searchTo = r.getData().get(0);

						// As in the list dialog, the input type here is a decimal number.
						// Confirming adds the goods and reopens the scanner; cancelling only
						// reopens the scanner.
						showInputDialogAddGoods(getActivity(), "商品", searchTo, "",
								"价格", "新增", "继续扫一扫", InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
								new RunnablePR<CharSequence, String>() {
									// 点击确定按钮后执行
									@Override
									public String run(CharSequence p, String id) {
										// 执行新增
										oldGoodsAddTask = new GoodsAddTask(
												getActivity());
										oldGoodsAddTask.execTask(new Object[] {
												getActivity(), id, p.toString() });
										// 执行完后再扫一扫
										ActivityRequest
												.goCaptureActivity(GoodsAddFragment.this);
										return null;
									}
								}, new Runnable() {
									// 点击取消按钮后执行
									@Override
									public void run() {
										ActivityRequest
												.goCaptureActivity(GoodsAddFragment.this);
									}
								});
					}
				} else {
					// Falls back to the text 搜索不到 when the server message is empty; the first
					// button reopens the scanner and the second does nothing.
					ViewHelp.showAlertDialog(getActivity(), TextUtils
							.isEmpty(r.getMsg()) ? "搜索不到" : r.getMsg(),
							"继续扫一扫", "取消", new Runnable() {
								@Override
								public void run() {
									ActivityRequest
											.goCaptureActivity(GoodsAddFragment.this);
								}
							}, new Runnable() {
								@Override
								public void run() {
								}
							});
				}
			}
		}

	}

}
