/*
 * Shows a pull-to-refresh, paged list of store activities in a fragment hosted by a wrapper
 * activity. From the list the user can open an item's details, slide an item to reveal a delete
 * button, or open the publish screen from the title bar. Each page request passes the application
 * context and page number to Api.get_actity_list, and the JSON is parsed into ActiveTo rows. Those
 * rows go to binDataAuto together with resoulist, which the adapter reads for its count and items.
 * A delete runs as a DeleteTask, with at most one started from the confirm dialog at a time
 * through oldDeleteTask, and on success the row is removed from resoulist and the adapter is
 * refreshed.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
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
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActiveActivity extends BaseFragmentWrapActivity
{
	@Override
	protected Fragment createFragment(Bundle savedInstanceState)
	{
		return ActiveFragment.getInstance();
	}

	/**
	 * One list row parsed by Gson: id goes to the detail screen and to the delete call, avatar is
	 * handed to the image loader, and title is shown as text.
	 */
	private static class ActiveTo
	{
		@SerializedName("avatar")
		public String							avatar;

		@SerializedName("title")
		public String							title;

		@SerializedName("id")
		public String							id;

		@SerializedName("actity_type")
		public String							actity_type;
	}

	public static class ActiveFragment extends LoadListPullToRefreshFragmentC<Object[]> implements TitleBarView.TitlebarBC
	{
		/**
		 * Backing list shared by the adapter and DeleteTask; the adapter reads it directly, so any
		 * change to it must be followed by notifyDataSetChanged.
		 */
		private final List<ActiveTo>	resoulist	= new ArrayList<ActiveTo>();

		public static ActiveFragment getInstance()
		{
			ActiveFragment f = new ActiveFragment();
			return f;
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			super.onViewCreated(view, savedInstanceState);
			setAdapter(new MAdapter());
			TitleBarView.initfrom(this).setTitleStr("活动").setBtnLeftIc(R.drawable.btn_back).setRightStr("发布");
		}

		@Override
		public void onResume()
		{
			super.onResume();
			// Reloads whenever the fragment resumes, including on return from the publish screen,
			// but not while a load is already running or the fragment is hidden.
			if (!isLoading() && !isHidden())
				forceRefresh();
		}

		@Override
		protected int configLayoutResID()
		{
			return R.layout.fragment_common_list;
		}

		@Override
		protected Object[] getParam(int pageindex)
		{
			// Parameters are read by position in onExecuting: index 0 is the application context
			// and index 1 the page number as a string, so page 2 gives "2".
			return new Object[] { getActivity().getApplicationContext(), "" + pageindex };
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa)
		{
			// ip starts at -1 so each ++ip reads the next slot, 0 and then 1, in the same order
			// getParam filled them.
			int ip = -1;
			Context c = (Context) param[++ip];
			String page_no = (String) param[++ip];
			// The anonymous TypeToken captures List<ActiveTo> so the response payload is built as
			// a list of rows.
			return ResponEntity.fromJson(Api.get_actity_list(c, page_no, sa), new TypeToken<List<ActiveTo>>()
			{
			}.getType());
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage)
		{
			binDataAuto(resoulist, (Collection) r, hasNextPage);
		};

		/**
		 * The running delete task, or null; while it is set, onDeleteCoupon shows no dialog.
		 */
		private DeleteTask	oldDeleteTask;

		private void onDeleteCoupon(final ActiveTo o)
		{
			// Does nothing for a null item or while a delete is running; otherwise the task starts
			// only after the user confirms.
			if (o != null && oldDeleteTask == null)
			{
				ViewHelp.showAlertDialog(getActivity(), "删除该活动公告？", new Runnable()
				{
					@Override
					public void run()
					{
						oldDeleteTask = new DeleteTask(application, o);
						oldDeleteTask.execTask();
					}
				}, null);
			}
		}

		@Override
		public void onClickLeft(View v)
		{
			getActivity().onBackPressed();
		}

		@Override
		public void onClickRight(View v)
		{
			ActivityRequest.goActiveReleaseActivity(getActivity());
		}

		/**
		 * Sends the delete request for one ActiveTo on a task registered in mTaskCollection, and
		 * on success removes that same object from resoulist.
		 */
		private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>>
		{
			private ActiveTo	mActiveTo;

			public DeleteTask(Context c, ActiveTo mActiveTo)
			{
				super(DeleteTask.class.getName(), c, mTaskCollection);
				this.mActiveTo = mActiveTo;
			}

			@Override
			public int execTask()
			{
				return super.execTask(new Object[] { getActivity().getApplication(), mActiveTo.id });
			}

			@Override
			public void onPreExecute()
			{
				// Sets the guard again before running, so it holds even when the task is started
				// some way other than onDeleteCoupon.
				oldDeleteTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除", false, this, null);
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param)
			{
				int ip = -1;
				Context c = (Context) param[++ip];
				String id = (String) param[++ip];
				// No payload type is given because onEnd uses only isSuccess and showTips.
				return ResponEntity.fromJson(Api.delete_actity(c, id, this), null);
			}

			@Override
			public void onEnd(ResponEntity<Void> r, boolean isCancel)
			{
				// Clears the guard only if it still points at this task, so an older task ending
				// cannot drop a newer task's guard.
				if (oldDeleteTask == this)
					oldDeleteTask = null;
				ViewHelp.disTaskProgressBar(this);
				if (!isCancel && !isExit())
				{
					if (r.isSuccess())
					{
						// ActiveTo does not override equals, so remove matches by identity and
						// drops exactly the object that was bound to the row.
						resoulist.remove(mActiveTo);
						getListViewHelp().getApater().notifyDataSetChanged();
						ViewHelp.showTipsView(getActivity(), "删除成功");
					}
					else
					{
						r.showTips(getActivity());
					}
				}
			}
		}

		/**
		 * One row: a SlideView whose content comes from item_actives, with a delete TextView as
		 * the slide-out second view; both send clicks to this HoldView.
		 */
		private class HoldView extends LinearLayout implements IHoldView<ActiveTo>, View.OnClickListener
		{
			private ImageView				img;
			private TextView				tv_title;
			private TextView				btn_del;
			SlideView ll;
			private ImageViewLoadHelp	mImageViewLoadHelp;

			public HoldView(Context context, ImageViewLoadHelp mImageViewLoadHelp)
			{
				super(context);
				ll = new SlideView(context);
				getActivity().getLayoutInflater().inflate(R.layout.item_actives, ll.mViewContent);
				// -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the row is full width and as
				// tall as its content.
				LinearLayout.LayoutParams slideViewl = new LinearLayout.LayoutParams(-1, -2);
				// topMargin ends as dp34px, and that value is also used below as the delete
				// button's side padding.
				slideViewl.topMargin=this.getResources().getDimensionPixelSize(R.dimen.dp22px);slideViewl.topMargin=this.getResources().getDimensionPixelSize(R.dimen.dp34px);
				addView(ll, slideViewl);

				// delete button revealed by sliding the item
				this.btn_del = new TextView(getActivity());
				btn_del.setLayoutParams(new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200px), -1));
				btn_del.setText("删除");
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setTextColor(Color.WHITE);
				btn_del.setTextSize(16);
				btn_del.setBackgroundResource(R.drawable.sl_common_selector);
				btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
				btn_del.setClickable(true);
				btn_del.setOnClickListener(HoldView.this);
				ll.setSecondView(btn_del);
				ll.setClickable(true);
				ll.setOnClickListener(HoldView.this);
				
				setOrientation(LinearLayout.HORIZONTAL);
				// These lookups search this view's children, which include the item_actives layout
				// inflated into ll.
				img = (ImageView) findViewById(R.id.img);
				tv_title = (TextView) findViewById(R.id.tv_title);
				this.mImageViewLoadHelp = mImageViewLoadHelp;
			}

			@Override
			public Object binData(ActiveTo obj, int position, boolean isonPause)
			{
				// Rows are bound again for other positions, so every tag is reset on each bind;
				// btn_del also keeps its SlideView under R.id.content so a delete click can close
				// it.
				btn_del.setTag(obj);
				btn_del.setTag(R.id.content, ll);
				// Closes any slide left open by the item this row showed before.
				ll.shrink();
				ll.setTag(obj);
				this.setTag(obj);
				mImageViewLoadHelp.setImage(img, obj.avatar);
				tv_title.setText(obj.title);
				return null;
			}
			@Override
			public void onClick(View v)
			{
				// A SlideView click opens the detail page for its item; any other click comes from
				// btn_del, which closes its row's slide and asks to delete.
				if(v instanceof SlideView){
					ActiveTo o = (ActiveTo) v.getTag();
					ActivityRequest.goActityDetailActivity(getActivity(), o.id);
				}else{
					ActiveTo o = (ActiveTo) v.getTag();
					((SlideView)v.getTag(R.id.content)).shrink();
					onDeleteCoupon(o);
				}

			}
		}

		private class MAdapter extends BaseHoldAdapter
		{
			/**
			 * Images are sized to screen width minus two dp34px margins; if dp34px were 34 px on a
			 * 1080 px screen, that gives 1012 px.
			 */
			private ImageViewLoadHelp	mImageViewLoadHelp	= UIConfige.createImageViewLoadHelp(getActivity(), getResources().getDisplayMetrics().widthPixels
																	- ViewHelp
																			.getPX(getActivity(), R.dimen.dp34px) * 2,
																			holdCycleHelp());

			public MAdapter()
			{
				super(holdCycleHelp());
				mImageViewLoadHelp.setLoadingImg(R.drawable.bg_store_default);
				mImageViewLoadHelp.setErrorImg(R.drawable.bg_store_default);
			}

			@Override
			public int getCount()
			{
				return resoulist.size();
			}

			@Override
			public Object getItem(int position)
			{
				return resoulist.get(position);
			}

			@SuppressWarnings({ "unchecked" })
			@Override
			public IHoldView<ActiveTo> createHoldView(int position, View convertView, ViewGroup parent)
			{
				// Builds a new HoldView on each call without reading convertView; all rows share
				// one mImageViewLoadHelp.
				return new HoldView(getActivity(), mImageViewLoadHelp);
			}

		}

	}
}
