/*
 * Shows a store's goods in two swipeable tabs, one for listed and one for unlisted goods. Each tab
 * is a paged pull-to-refresh list filtered by the search box text, a category id and its own
 * closed flag. Every successful load can refill a static category list that all tabs share, with
 * the "all" entry always placed first, and then binds the page of goods into the tab's list.
 * Tapping a row toggles an action strip, from which the user can edit the price or flip the
 * listing status through background tasks that reload the list on success. The title bar's right
 * button picks a category from the shared list and applies it to the visible tab.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.RunnablePR;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LazyShowTabActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.help.UIViewHelp;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.UIConfige;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class GoodsShowActivity extends LazyShowTabActivity implements TitleBarView.TitlebarBC {
	private TitleBarView mTitleBarView;
	/**
	 * Static, so both tabs and the title-bar dialog see the same list. It stays empty until a load
	 * returns categories, and in that case the category dialog has no entries.
	 */
	private static List<GoodsShowFragment.GoodsShow.Category> mCategorys = new ArrayList<>();
	/**
	 * Its empty cate_id stands for "no category filter". It is created in onCreate and re-added at
	 * index 0 each time the list is refilled.
	 */
	private static GoodsShowFragment.GoodsShow.Category categoryMax;


	protected static BaseAdapter gv_categoryAdapter;
	protected GridView gv_category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mViewPager.setLocked(false);
		categoryMax = new GoodsShowFragment.GoodsShow.Category("", "全部");
		mTitleBarView = TitleBarView.initfrom(this).setTitleStr("商品")
				.setRightStr(categoryMax.cate_name);
		// setCompoundDrawables draws with the bounds it is given, so without setBounds the arrow
		// would have zero size and not appear.
		Drawable drawable = getResources().getDrawable(R.drawable.ic_get_more);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		// Keeps long category names from pushing the title aside: at most 6 ems on one line.
		mTitleBarView.tx_right.setMaxEms(6);
		mTitleBarView.tx_right.setSingleLine();
		// 画在右边
		mTitleBarView.tx_right.setCompoundDrawables(null, null, drawable, null);
		// Labels follow the page order in createFragment: page 0 is built with closed "0" (listed)
		// and page 1 with "1" (unlisted).
		radioButtons[0].setText("已上架");
		radioButtons[1].setText("未上架");
    }

	public static class GoodsShowFragment extends
			LoadListPullToRefreshFragmentC<Object[]> implements
			AdapterView.OnItemClickListener {
		/**
		 * These values are sent as the closed filter and also pick the row labels in binData: "0"
		 * means listed and "1" means unlisted.
		 */
		public static String GOODS_CLOSED_YES = "0";
		public static String GOODS_CLOSED_NO = "1";
		private EditText edit_searchkey;

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			ViewHelp.setSelectorNull(mlistView);
			// The adapter reads resoulist directly, so binDataAuto filling that list is what the
			// rows show.
			mGoodsShowAdapter = new GoodsShowAdapter(holdCycleHelp());
			setAdapter(mGoodsShowAdapter);
			mlistView.setOnItemClickListener(this);
			edit_searchkey = (EditText) findViewById(R.id.edit_searchkey);
			mInputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			tv_search = (TextView) findViewById(R.id.tv_search);
			tv_search.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mInputMethodManager.hideSoftInputFromWindow(edit_searchkey
							.getWindowToken(), 0);
					// The keyboard is hidden first. The search text is not stored here; getParam
					// reads it fresh when the reload runs.
					forceRefresh();
				}
			});
		}

		/**
		 * Null until the user picks a category. The activity writes it directly on the visible
		 * fragment before calling forceRefresh.
		 */
		private String mCate_id;
		private String mClosed;

		/**
		 * Gson model of the search response: the category list for the filter dialog plus one page
		 * of goods.
		 */
		private static class GoodsShow {
			public static String GOODS_CLOSED_YES = "0";
			public static String GOODS_CLOSED_NO = "1";

			@SerializedName("category")
			public List<Category> categorys;
			@SerializedName("goods")
			public List<Goods> goods;

			public static class Category {
				@SerializedName("cate_id")
				public String cate_id;
				@SerializedName("cate_name")
				public String cate_name;

				public Category() {
				}

				public Category(String cate_id, String cate_name) {
					super();
					this.cate_id = cate_id;
					this.cate_name = cate_name;
				}
			}

			public static class Goods {

				@SerializedName("goods_id")
				public String goods_id;
				@SerializedName("brand")
				public String brand;
				@SerializedName("goods_name")
				public String goods_name;
				@SerializedName("spec")
				public String spec;
				@SerializedName("price")
				public String price;
				@SerializedName("closed")
				public String closed;

				@SerializedName("default_image")
				public String default_image;

				/**
				 * The server marks unlisted goods with "1". Any other value, including null,
				 * counts as listed.
				 */
				public boolean isClosed() {
					return TextUtils.equals("1", closed);
				}

				/**
				 * The status to send when toggling. For example "1" becomes "0", while "0" or null
				 * becomes "1".
				 */
				public String getBackStatus() {
					return TextUtils.equals("1", closed) ? "0" : "1";
				}
			}

		}

		/**
		 * The closed flag goes into the fragment arguments, so it survives the fragment being
		 * recreated. initData reads it back into mClosed.
		 */
		public static GoodsShowFragment getInstance(String closed) {
			GoodsShowFragment mHomeFragment = new GoodsShowFragment();
			Bundle data = new Bundle();
			data.putString("closed", closed);
			mHomeFragment.setArguments(data);
			return mHomeFragment;
		}

		@Override
		protected void initData() {
			super.initData();
			mClosed = getArguments().getString("closed");
		}

		protected int configLayoutResID() {
			return R.layout.fragment_common_list_notitle_search;
		}

		@Override
		protected Object[] getParam(int pageindex) {
			String goods_name = edit_searchkey.getText().toString();
			return new Object[] { getActivity().getApplicationContext(),
					goods_name, mCate_id, mClosed, String.valueOf(pageindex) };
		}

		@SuppressWarnings({ "unchecked", "rawtypes" })
		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param,
				StopAble sa) {
			// Starting at -1 with pre-increment reads indices 0 to 4 in order.
			int ip = -1;
			Context context = (Context) param[++ip];
			String goods_name = (String) param[++ip];
			String cate_id = (String) param[++ip];
			String closed = (String) param[++ip];
			String page_no = (String) param[++ip];

			ResponEntity re = ResponEntity.fromJson(Api.get_goods_show_search(
					context, goods_name, cate_id, closed, page_no, sa),
					new TypeToken<GoodsShow>() {
					}.getType());

			return re;
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			GoodsShow goodsShow = (GoodsShow) r;
			// Categories are replaced only when the response carries them, so a page without
			// categories keeps the last list.
			if (goodsShow.categorys != null) {
				mCategorys.clear();
				mCategorys.add(categoryMax);
				mCategorys.addAll(goodsShow.categorys);

			}
			// Both branches pass hasNextPage to binDataAuto, which fills resoulist for the
			// adapter.
			if (goodsShow.goods != null) {
				binDataAuto(resoulist, goodsShow.goods, hasNextPage);

			} else {
				binDataAuto(resoulist, null, hasNextPage);
			}
		}

		private GoodsShowAdapter mGoodsShowAdapter;
		private InputMethodManager mInputMethodManager;
		private TextView tv_search;
		/**
		 * Created lazily on the first bind and shared by every row, so the loading and error
		 * images are set up only once.
		 */
		private ImageViewLoadHelp headImageViewLoadHelp;

		private final ArrayList<GoodsShow.Goods> resoulist = new ArrayList<GoodsShow.Goods>();
		private final int SHOW_FLAG = 0;
		private final int SHOW_YES = SHOW_FLAG + 1;
		private final int SHOW_NO = SHOW_FLAG + 2;

		private class GoodsShowAdapter extends BaseHoldAdapter {

			public GoodsShowAdapter(CycleHelp ch) {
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
			public IHoldView<GoodsShow.Goods> createHoldView(int position,
					View convertView, ViewGroup parent) {
				// Each call builds a new row view. Reuse of existing rows is left to
				// BaseHoldAdapter.
				return new HoldView(getActivity());
			}

		}

		/**
		 * Goods whose action strip is expanded. Goods does not override equals or hashCode, so
		 * membership is by object identity, and goods from a new load never match old entries.
		 */
		Set<GoodsShow.Goods> mapSelect = new HashSet<GoodsShow.Goods>();

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// binData tagged this row with its Goods.
			GoodsShow.Goods o = (GoodsShow.Goods) view.getTag();
			LinearLayout ll_goods_show_update = (LinearLayout) view
					.findViewById(R.id.ll_goods_show_update);
			boolean isShow = mapSelect.contains(o);
			if (isShow) {
				ll_goods_show_update.setVisibility(View.GONE);
				mapSelect.remove(o);

			} else {
				ll_goods_show_update.setVisibility(View.VISIBLE);
				mapSelect.add(o);
			}


		}

		public class HoldView extends LinearLayout implements
				IHoldView<GoodsShow.Goods>, View.OnClickListener {
			private LinearLayout ll_goods_show_update;
			private TextView tv_goods_show_update_price;
			private TextView tv_goods_show_update_closed;
			private ImageView img_head;
			private TextView tv_goods_show_name;
			private TextView tv_goods_show_spec;
			private TextView tv_goods_show_price;
			private TextView tv_goods_show_closed;
			/**
			 * Field initializers run before the constructor body, so the view is inflated before
			 * the lookups below. Because inflate is given this as its root, it returns this, so
			 * holdView is the row itself.
			 */
			private HoldView holdView = (HoldView) getActivity()
					.getLayoutInflater().inflate(R.layout.item_goods_show,
							this);

			public HoldView(Context context) {
				super(context);
				img_head = (ImageView) holdView
						.findViewById(R.id.img_goods_show_goods_pic);
				tv_goods_show_name = (TextView) holdView
						.findViewById(R.id.tv_goods_show_name);
				tv_goods_show_spec = (TextView) holdView
						.findViewById(R.id.tv_goods_show_spec);
				tv_goods_show_price = (TextView) holdView
						.findViewById(R.id.tv_goods_show_price);
				tv_goods_show_closed = (TextView) holdView
						.findViewById(R.id.tv_goods_show_closed);
				// These three lookups call this.findViewById, which is the same view as holdView.
				ll_goods_show_update = (LinearLayout) findViewById(R.id.ll_goods_show_update);
				tv_goods_show_update_price = (TextView) findViewById(R.id.tv_goods_show_update_price);
				tv_goods_show_update_closed = (TextView) findViewById(R.id.tv_goods_show_update_closed);

				tv_goods_show_update_price.setOnClickListener(this);
				tv_goods_show_update_closed.setOnClickListener(this);



			}

			@Override
			public Object binData(GoodsShow.Goods obj, int position, boolean isonPause) {
				holdView.setTag(obj);

				if (headImageViewLoadHelp == null) {
					headImageViewLoadHelp = UIConfige
							.createImageViewLoadHelpHead(getActivity(), ViewHelp
									.getPX(getActivity(), R.dimen.dp100px),
									holdCycleHelp());
					headImageViewLoadHelp
							.setLoadingImg(R.drawable.ic_bitmap_loading);
					headImageViewLoadHelp
							.setErrorImg(R.drawable.ic_bitmap_load_err);

				}
				headImageViewLoadHelp.setImage(img_head, obj.default_image);
				tv_goods_show_name.setText(obj.brand + " " + obj.goods_name);
				tv_goods_show_spec.setText(obj.spec);
				tv_goods_show_price.setText("¥ " + obj.price);

				// Both labels come from the tab's mClosed, not from the item's own closed field.
				tv_goods_show_closed.setText(TextUtils.equals(
						GOODS_CLOSED_YES, mClosed) ? "已上架" : "未上架");
				tv_goods_show_update_closed.setText(TextUtils.equals(
						GOODS_CLOSED_YES, mClosed) ? "下架" : "上架");

				// Restores the expanded or collapsed state from mapSelect, since a reused view may
				// still show another item's state.
				ll_goods_show_update.setVisibility(mapSelect.contains(obj)
						? View.VISIBLE
						: View.GONE);
				return null;
			}

			@Override
			public void onClick(View v) {

				// The goods item is read from the tag that binData set on this row.
				final GoodsShow.Goods obj = (GoodsShow.Goods) holdView
						.getTag();
				LinearLayout ll_goods_show_update = (LinearLayout) findViewById(R.id.ll_goods_show_update);
				ll_goods_show_update.setVisibility(View.GONE);
				switch (v.getId()) {
					case R.id.tv_goods_show_update_price:
						// The input allows decimal numbers and starts with the current price. On
						// confirm the new text is sent with the goods id.
						UIViewHelp.showInputDialog(getActivity(), "修改价格", obj.price,
								"请输入价格", "确定", "取消",
								InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
								new RunnablePR<CharSequence, Void>() {
									@Override
									public Void run(CharSequence p) {
										oldUpdatePriceTask = new UpdatePriceTask(
												getActivity());
										oldUpdatePriceTask
												.execTask(new Object[]{getActivity(),
														obj.goods_id,
														p.toString()});
										return null;
									}
								}, null);
						break;

					case R.id.tv_goods_show_update_closed:
						// The prompt follows the item's own closed flag. Confirming sends the
						// flipped status from getBackStatus, and the second Runnable makes cancel
						// do nothing.
						ViewHelp.showAlertDialog(getActivity(),
								obj.isClosed() ? "确认上架商品" : "确认下架商品",
								new Runnable() {
									@Override
									public void run() {
										oldUpdateDownTask = new UpdateDownTask(
												getActivity());
										oldUpdateDownTask
												.execTask(new Object[]{getActivity(),
														obj.goods_id,
														obj.getBackStatus()});
									}
								}, new Runnable() {
									@Override
									public void run() {
									}
								});
						break;

					default:
						break;
				}

			}

		}

		private UpdatePriceTask oldUpdatePriceTask;

		/**
		 * Sends a new price for one goods item. onExecuting unpacks context, goods id and price
		 * from the array in that order.
		 */
		private class UpdatePriceTask extends
				ATask<Object[], Void, ResponEntity<Object>> {
			public UpdatePriceTask(Context c) {
				super(UpdatePriceTask.class.getName(), c, null);
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();

			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public ResponEntity<Object> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				String goods_id = (String) param[++ip];
				String price = (String) param[++ip];
				ResponEntity re = ResponEntity.fromJson(Api
						.get_update_price_task(c, goods_id, price, this),
						new TypeToken<Object>() {
						}.getType());
				return re;
			}

			@Override
			public void onEnd(ResponEntity<Object> r, boolean isCancel) {
				// If the fragment is exiting or the task was cancelled, it returns before touching
				// any views.
				oldUpdatePriceTask = null;
				if (isExit() || isCancel) {
					return;
				}

				// On success the list is reloaded so the new price shows, and then the server's
				// own tips are shown. On failure only the server's message appears.
				if (r.isSuccess()) {
					forceRefresh();
					ViewHelp.showTips(getActivity(), "修改成功");
					r.showTips(getActivity());

				} else {
					ViewHelp.showTips(getActivity(), r.getMsg());
				}
			}
		}

		private UpdateDownTask oldUpdateDownTask;

		private class UpdateDownTask extends
				ATask<Object[], Void, ResponEntity<Object>> {
			/**
			 * Saved in onExecuting so that onEnd can word its success message.
			 */
			private String closed;

			public UpdateDownTask(Context c) {
				super(UpdateDownTask.class.getName(), c, null);
			}

			@Override
			public void onPreExecute() {
				super.onPreExecute();
			}

			@SuppressWarnings({ "rawtypes", "unchecked" })
			@Override
			public ResponEntity<Object> onExecuting(Object[] param) {
				int ip = -1;
				Context c = (Context) param[++ip];
				String goods_id = (String) param[++ip];
				closed = (String) param[++ip];
				ResponEntity re = ResponEntity.fromJson(Api
						.get_update_down_task(c, goods_id, closed, this),
						new TypeToken<Object>() {
						}.getType());
				return re;
			}

			@Override
			public void onEnd(ResponEntity<Object> r, boolean isCancel) {
				oldUpdatePriceTask = null;
				if (isExit() || isCancel) {
					return;
				}

				if (r.isSuccess()) {
					forceRefresh();
					// For example, sending "0" (listed) shows the "上架成功" tip, and anything else
					// shows "下架成功".
					ViewHelp.showTips(getActivity(),
							TextUtils.equals(GoodsShow.GOODS_CLOSED_YES, closed)
									? "上架成功" : "下架成功");

					r.showTips(getActivity());

				} else {
					ViewHelp.showTips(getActivity(), r.getMsg());
				}

			}
		}

	}

	@Override
	public void onClickLeft(View v) {
		onBackPressed();
	}

	@Override
	public void onClickRight(View v) {
		// Names are added in mCategorys order, so the dialog's which index maps straight back into
		// mCategorys.
		List<String> list = new ArrayList<>();
		for (GoodsShowFragment.GoodsShow.Category obj : mCategorys) {
			list.add(obj.cate_name);
		}
		ViewHelp.showSingleList(this, list.toArray(new String[0]),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the visible fragment's mCate_id changes. The other tab keeps its
						// own filter.
						GoodsShowFragment f = (GoodsShowFragment) getFragmentCur();
						f.mCate_id = mCategorys.get(which).cate_id;
						mTitleBarView
								.setRightStr(mCategorys.get(which).cate_name);
						f.forceRefresh();
						dialog.dismiss();
					}
				});
	}

	@Override
	protected int getContentLayoutResID() {

		return R.layout.activity_goods_show_tab_2;
	}

	@Override
	protected int getPageCount() {
		// Pages 0 and 1 match the two radio button labels set in onCreate.
		return 2;
	}

	@Override
	protected Fragment createFragment(int position) {
		Fragment fragment;
		if (position == 0) {
			fragment = GoodsShowFragment
					.getInstance(GoodsShowFragment.GOODS_CLOSED_YES);
		} else if (position == 1) {
			fragment = GoodsShowFragment
					.getInstance(GoodsShowFragment.GOODS_CLOSED_NO);
		} else {
			// Only reached if the page count exceeds 2; the page would then be a blank Fragment.
			fragment = new Fragment();
		}
		return fragment;
	}

}
