/*
 * Loads the store's goods categories and shows the overall total plus a grid of per-category
 * counts. The activity hosts a single GoodsFragment. The fragment builds its request from the
 * application context in getParam and fetches and parses the data in onExecuting.
 * onExecutEndSucess then swaps the result into the list that the grid adapter reads. addGoods and
 * showGoods take a View, the click-handler signature, and open the add and show screens.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * 商品管理
 */
public class GoodsActivity extends BaseFragmentWrapActivity {

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {

		return GoodsFragment.getInstance();
	}

	public void addGoods(View v) {
		ActivityRequest.goGoodsAddActivity(this);
	}

	public void showGoods(View v) {
		ActivityRequest.goGoodsShowActivity(this);
	}

	public static class GoodsFragment extends LoadFragmentNormal<Object[]>
			implements TitleBarView.TitlebarBC {

		protected GridView gv_category;

		private BaseAdapter gv_categoryAdapter;

		private String store_id;
		private TextView tv_goods_total;
		/**
		 * Starts empty so the grid adapter reports zero items before the first load; each
		 * successful load that carries categories replaces it with the new list instead of
		 * appending.
		 */
		private List<GoodsCategoryTo.Category> mCategorys = new ArrayList<GoodsCategoryTo.Category>();

		public static GoodsFragment getInstance() {
			GoodsFragment f = new GoodsFragment();
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfrom(this);
			tv_goods_total = (TextView) findViewById(R.id.tv_goods_total);
			gv_category = (GridView) findViewById(R.id.gv_menu);
			// The adapter reads mCategorys on every call, so later loads only need
			// notifyDataSetChanged rather than a new adapter.
			gv_category.setAdapter(gv_categoryAdapter = new CategoryAdapter());
			LoadData();
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_goods;
		}

		@Override
		protected Object[] getParam() {
			// The application context is the only parameter; onExecuting reads it back as element
			// 0.
			return new Object[] { getActivity().getApplicationContext() };
		}

		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
			int ip = -1;
			// Pre-incrementing from -1 reads index 0, so the read order must match the array built
			// in getParam.
			Context c = (Context) param[++ip];

			// The response is parsed as GoodsCategoryTo, which is why onExecutEndSucess casts its
			// result to that type.
			ResponEntity<Object> re = ResponEntity.fromJson(
					Api.get_mystore_goods_category(c, sa),
					new TypeToken<GoodsCategoryTo>() {
					}.getType());
			return re;
		}

		@Override
		protected void onExecutEndSucess(Object r) {
			GoodsCategoryTo dto = (GoodsCategoryTo) r;
			if (dto != null) {
				tv_goods_total.setText(dto.total);
				// A null or empty category list leaves the previously shown categories in place,
				// while the total above has still been updated.
				if (dto.categorys != null && dto.categorys.size() > 0) {
					mCategorys = dto.categorys;
					if(gv_category != null){
						if (gv_categoryAdapter == null){
							gv_categoryAdapter = new CategoryAdapter();
						}
						gv_categoryAdapter.notifyDataSetChanged();
					}
				}
			}
		}

		@Override
		protected boolean isDataNull() {
			// Always false, so the fragment never treats a load as empty, even when no categories
			// arrive.
			return false;
		}

		private class CategoryAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return mCategorys.size();
			}

			@Override
			public Object getItem(int position) {
				return mCategorys.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getActivity().getLayoutInflater()
							.inflate(R.layout.item_mystore_goods_category,
									parent, false);
				}
				((TextView) convertView.findViewById(R.id.tv_title_name))
						.setText(mCategorys.get(position).name + "：");
				((TextView) convertView.findViewById(R.id.tv_title_count))
						.setText(mCategorys.get(position).count);
				return convertView;
			}
		}

		@Override
		public void onClickLeft(View v) {
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v) {
			
		}

		/**
		 * Gson target for the category response: the JSON key category fills categorys, and total
		 * and count stay strings, so they go straight into TextViews.
		 */
		public static class GoodsCategoryTo {
			@SerializedName("total")
			public String total;

			@SerializedName("category")
			public List<Category> categorys;

			public static class Category {
				@SerializedName("name")
				public String name;
				@SerializedName("count")
				public String count;
			}
		}

	}
}
