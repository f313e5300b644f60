/*
 * Shows the help-centre list. The activity hosts one HelpsFragment, which fetches the help entries
 * through Api.Helps on each load. It parses the JSON into HelpTo items and binds them into
 * resoulist, the same list the adapter was given in onViewCreated. Tapping a row reads the
 * ValueKey stored as the row view's tag and opens the help detail screen with that entry's ID.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.o.ValueKey;
import com.fendabex.comlib.o.ValueKeyImpl;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.common.ValueKeyAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class HelpsActivity extends BaseFragmentWrapActivity
{

	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		return HelpsFragment.getInstance();
	}

	/**
	 * Gson fills id and title from the JSON fields of the same names. getID and getName expose
	 * them through ValueKey so the shared ValueKeyAdapter can label and identify rows.
	 */
	private static class HelpTo implements ValueKey
	{
		@SerializedName("id")
		public String id;
		@SerializedName("title")
		public String title;

		@Override
		public Object getID()
		{
			return id;
		}

		@Override
		public String getName()
		{
			return title;
		}
	}

	public static class HelpsFragment extends LoadListFragmentNormal<Object[]>
			implements AdapterView.OnItemClickListener
	{
		/**
		 * Shared by the adapter, which is bound to it in onViewCreated, and by the load callback,
		 * which fills it.
		 */
		private final List<ValueKeyImpl> resoulist = new ArrayList<ValueKeyImpl>();

		public static HelpsFragment getInstance()
		{
			HelpsFragment f = new HelpsFragment();
			return f;
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param,
				StopAble sa)
		{
			// Params are read by advancing an index, so they must follow the order of getParam:
			// index 0 is the context.
			int paramIndex = -1;
			paramIndex++;
			Context c = (Context) param[paramIndex];

			// The anonymous TypeToken subclass keeps the generic type List<HelpTo> at runtime, so
			// Gson builds HelpTo objects rather than untyped maps.
			return ResponEntity.fromJson(Api.Helps(c, sa), new TypeToken<List<HelpTo>>()
			{}.getType());
		}

		@Override
		protected Object[] getParam(int pageindex)
		{
			// pageindex is ignored and the only param is the application context, so every load
			// requests the same full list.
			return new Object[]
			{
					MyApplication.getInstance(getActivity())};
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage)
		{
			// r is the List<HelpTo> produced by onExecuting, cast to a raw Collection to merge
			// into resoulist.
			binDataAuto(resoulist, (Collection) r, false);
		}

		@Override
		protected ListFooterLoadView initListFooterLoadView(ListView mListView)
		{
			return null;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			TitleBarView
					.initfromForceAttachBack(this)
					.setTitleStr("帮助中心")
					.setBtnLeftIc(R.drawable.btn_back);
			MAdapter mAdapter = new MAdapter(getActivity());
			setAdapter(mAdapter);
			// The fragment itself handles row taps; see onItemClick.
			mlistView.setOnItemClickListener(this);
			mAdapter.binList(resoulist);
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Uses the ValueKey held in the row view's tag rather than looking the item up by
			// position.
			ValueKey v = (ValueKey) view.getTag();
			ActivityRequest.goHelpDetailActivity(getActivity(),v.getID().toString());
		}

		private class MAdapter extends ValueKeyAdapter
		{

			public MAdapter(Context context)
			{
				super(context);
				this.setBgsl_bg_line_white_bottom().setLayoutView(R.layout.item_title)
						.setPaddingLeft_34px();
			}
		}
	}
}
