/*
 * Lets the user search stores in the region given by the "region_id" intent extra and returns the
 * chosen one. A search from the keyboard triggers forceRefresh. getParam reads the typed text,
 * onExecuting calls Api.get_search_store and parses a list of SearchTo into resoulist, and each
 * row shows the store name and address. Tapping a row sends back location_md5 and store_name with
 * RESULT_CODE_STORE_MAN and finishes the activity.
 */
package com.yd.kj.ebuy_e.ui.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class SearchStoreActivity extends BaseFragmentWrapActivity {
	
	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// Moves the region id from the intent extra into the fragment arguments.
		return SearchStoreFragment.getInstance(getIntent().getStringExtra("region_id"));
	}
	
	
	public static class SearchStoreFragment extends  LoadListFragmentNormal<Object[]>  implements AdapterView.OnItemClickListener{
		
		
		protected final List<SearchTo> resoulist=new ArrayList<SearchTo>();
		private EditText tv_search;//搜索店铺
		private String region_id;
		
		/**
		 * The region id is kept in the arguments Bundle, so it survives when the fragment is
		 * recreated. initData reads it back.
		 */
		public static SearchStoreFragment getInstance(String region_id)
		{
			SearchStoreFragment f=new SearchStoreFragment();
			Bundle data=new Bundle();
			data.putString("region_id", region_id);
			f.setArguments(data);
			return f;
		}
		
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			TitleBarView.initfromForceAttachBack(this);
			getListViewHelp().setNotthings_tipsView(null);
			setAdapter(new SearchyAdapter(getCycleHelp()));
			mlistView.setOnItemClickListener(this);
			tv_search=(EditText) findViewById(R.id.tv_search);
			tv_search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			tv_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Fires on the IME search action or on an Enter key event. The event can be
					// null for IME actions. Empty text starts no search, but the key is still
					// consumed.
					if (actionId == EditorInfo.IME_ACTION_SEARCH ||
				            (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				        //  Send Search Request
						if (!StringUtils.isEmpty(tv_search.getText().toString())) {
						 forceRefresh();
					}
				        return true;
				    }
				    return false;
				}
			});
		}
		
		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_search_store;
		}
		@Override
		protected void initData() {
			super.initData();
			region_id=getArguments().getString("region_id");
		}
		@Override
		protected Object[] getParam(int pageindex) {
			// The text is read at each load, so paging uses whatever the field holds at that
			// moment.
			String searchKey=tv_search.getText().toString();
			// Order: context, region id, search key, page number as a string. onExecuting reads
			// them in the same order.
			return new Object[]{getActivity().getApplicationContext(), region_id, searchKey,String.valueOf(pageindex)};
		}

		private  String searchParam(){
			return "";
		}
		@Override
		protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
			int index=-1;
			Context	c =(Context) param[++index];
			String region_id =(String) param[++index];
			String searchKey =(String) param[++index];
			String page_no =(String) param[++index];
			ResponEntity<Object> re=ResponEntity.fromJson(Api.get_search_store(c, region_id, searchKey, page_no, sa), new TypeToken<List<SearchTo>>(){}.getType());
			return re;
		}
		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// A refresh replaces the list; a next page is appended under the rows already shown.
			if(resoulist!=null&&getListViewHelp().getIsRefresh()) resoulist.clear();
			binDataAuto(resoulist, (Collection<?>) r, hasNextPage) ;
		}
		@Override
		protected boolean isDataNull() {
			return false;
		}
		private class SearchyAdapter extends BaseHoldAdapter{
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
			public IHoldView createHoldView(int position, View convertView, ViewGroup parent) {
				return new HoldView(getActivity());
			}
			
		}
		
		private class HoldView extends LinearLayout implements IHoldView<SearchTo>{
			private TextView tv_title,tv_content;

			public HoldView(Context context) {
				super(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_title_content, this);
				setOrientation(VERTICAL);
				tv_title=(TextView) findViewById(R.id.tv_title);
				tv_content=(TextView) findViewById(R.id.tv_content);
			}

			@Override
			public Object binData(SearchTo obj, int position, boolean isonPause) {
				// The tag is how onItemClick finds the store for a tapped row.
				setTag(obj);
				tv_title.setText(obj.store_name);
				tv_content.setText(obj.address);
				return null;
			}

		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			SearchTo searchTo= (SearchTo) view.getTag();
			Intent intent=new Intent();
			intent.putExtra("location_md5", searchTo.location_md5);
			intent.putExtra("store_name", searchTo.store_name);
			// Returns the chosen store's location_md5 and name to the activity that started this
			// one.
			getActivity().setResult(MyConstants.RESULT_CODE_STORE_MAN, intent);
			getActivity().finish();
		}
		
		/**
		 * Gson maps each field from the JSON key of the same name in the store search response.
		 */
		private static class  SearchTo{
			@SerializedName("store_id")
			public String store_id;
			@SerializedName("store_name")
			public String store_name;
			@SerializedName("address")
			public String address;
			@SerializedName("location_md5")
			public String location_md5;
		}
	} 
}
