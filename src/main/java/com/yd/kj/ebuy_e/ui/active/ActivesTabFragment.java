/*
 * Shows a two-page tab screen for the store's activity notices and coupons, headed by a title bar
 * with the store name and a publish button that offers both release screens. The notice page loads
 * pages from Api.get_actity_list: getParam builds the arguments, onExecuting parses the reply into
 * ActiveTo entries, and onExecutEndSuccess merges them into resoulist, which MAdapter renders as
 * swipe rows. A row's delete button goes through onDeleteCoupon to DeleteTask, and the two share
 * oldDeleteTask so no new confirmation opens while a delete is pending. Both pages reload on
 * resume when they are visible and not already loading.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.content.Context;
import android.content.DialogInterface;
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
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.cache.UserInfoCache;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.LazyShowTabFragment;
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ActivesTabFragment extends LazyShowTabFragment implements TitleBarView.TitlebarBC {

	public static ActivesTabFragment getInstance() {
		final ActivesTabFragment fg = new ActivesTabFragment();
		return fg;
	}

	@Override
	protected boolean isQuickDestroyFragment() {
		return true;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Shows the store name from the cached user info as the title, with "发布" (publish) as the
		// right button; radioButtons is inherited, and its first two entries become the labels of
		// the two pages.
		TitleBarView.initfromForceAttachBack(this)
				.setTitleStr(UserInfoCache.getInstance(getActivity()).getUserInfoTo().store_name).setRightStr("发布").setBtnLeftIc(-1);
		radioButtons[0].setText("活动公告");
		radioButtons[1].setText("优惠劵");
	}

	@Override
	protected int getContentLayoutResID() {
		return R.layout.content_tab_2;
	}

	@Override
	protected int getPageCount() {
		// Must agree with the two labelled radio buttons and with createFragment, which maps index
		// 0 to notices and any other index to coupons.
		return 2;
	}

	@Override
	protected Fragment createFragment(int index) {
		if (index == 0) {
			return ActiveFragment.getInstance();
		} else
			return MCouponsFragment.getInstance();
	}

	@Override
	public void onClickLeft(View v) {
	}

	@Override
	public void onClickRight(View v) {
		// The list order matters: "which" 0 is the first string and opens the notice release
		// screen, and any other choice opens the coupon release screen.
		ViewHelp.showSingleList(getActivity(), new String[] { "活动公告", "优惠劵" }, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ActivityRequest.goActiveReleaseActivity(getActivity());
				} else
					ActivityRequest.goCouponReleaseActivity(getActivity());
			}
		});

	}

	/**
	 * One notice as parsed by Gson from the list reply: avatar is the image shown in the row,
	 * title its text, and id is passed to the detail screen and to delete_actity.
	 */
	private static class ActiveTo {
		@SerializedName("actity_type")
		public String actity_type;
		@SerializedName("avatar")
		public String avatar;
		@SerializedName("id")
		public String id;
		@SerializedName("title")
		public String title;
	}

	public static class ActiveFragment extends LoadListPullToRefreshFragmentC<Object[]> {

		public static ActiveFragment getInstance() {
			final ActiveFragment fg = new ActiveFragment();
			return fg;
		}
		
		@Override
		public void onResume() {
			super.onResume();
			// Reloads on each resume unless a load is already running or the page is hidden, so
			// the list is current again on return from the release, detail or edit screens.
			if (!isLoading()&&!isHidden()) {
				forceRefresh();
			}
		}

		@Override
		protected int configLayoutResID() {
			return R.layout.fragment_common_list_notitle;
		}

		/**
		 * Single backing list, filled by binDataAuto, read by MAdapter and trimmed by DeleteTask
		 * after a successful delete.
		 */
		private final List<ActiveTo> resoulist = new ArrayList<ActiveTo>();

		private class MAdapter extends BaseHoldAdapter {

			/**
			 * Images are sized to the screen width minus two dp34px margins; for example a 1080px
			 * screen with a 34px dimen gives 1080 - 68 = 1012px.
			 */
			private ImageViewLoadHelp mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(getActivity(),
					getResources().getDisplayMetrics().widthPixels - ViewHelp.getPX(getActivity(), R.dimen.dp34px) * 2,
					holdCycleHelp());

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
			public IHoldView<ActiveTo> createHoldView(int position, View convertView, ViewGroup parent) {
				return new HoldView(getActivity(), mImageViewLoadHelp);
			}
		}

		private class HoldView extends LinearLayout implements IHoldView<ActiveTo>,View.OnClickListener {
			private ImageView img;
			private TextView tv_title;

			SlideView slideView ;
			private TextView btn_del;

			private ImageViewLoadHelp mImageViewLoadHelp;

			public HoldView(Context context, ImageViewLoadHelp mImageViewLoadHelp) {
				super(context);
				 slideView = new SlideView(context);
				 
				// The item layout goes inside the SlideView's content area, and since the
				// SlideView is a child of this LinearLayout, the findViewById calls below still
				// find img and tv_title.
				getActivity().getLayoutInflater().inflate(R.layout.item_actives, slideView.mViewContent);
				LayoutParams slideViewParams =new LayoutParams(-1, -2);
				int px22=getResources().getDimensionPixelSize(R.dimen.dp22px);
				// This dp34px value is used both as the row's top margin and as the delete
				// button's side padding.
				slideViewParams.topMargin=getResources().getDimensionPixelSize(R.dimen.dp34px);
				this.addView(slideView, slideViewParams);
				
				
				btn_del = new TextView(getActivity());
				btn_del.setLayoutParams(
						new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200px), -1));
				btn_del.setText("删除");
				btn_del.setGravity(Gravity.CENTER);
				btn_del.setTextColor(Color.WHITE);
				btn_del.setTextSize(16);
				btn_del.setBackgroundResource(R.drawable.sl_common_selector);
				btn_del.setPadding(slideViewParams.topMargin, 0, slideViewParams.topMargin, 0);
				btn_del.setClickable(true);
				btn_del.setOnClickListener(this);
				slideView.setSecondView(btn_del);
				
				slideView.setClickable(true);
				slideView.setOnClickListener(this);
			
				setOrientation(LinearLayout.HORIZONTAL);
				img = (ImageView) findViewById(R.id.img);
				tv_title = (TextView) findViewById(R.id.tv_title);
				this.mImageViewLoadHelp = mImageViewLoadHelp;
			}

			/**
			 * Tags the delete button with both the entry and its SlideView under R.id.content, so
			 * onClick can collapse the row and delete the right entry; shrink() runs first because
			 * this holder may still be open from an entry bound earlier.
			 */
			public Object binData(ActiveTo o, int flag, boolean isonPause) {
				btn_del.setTag(o);
				btn_del.setTag(R.id.content, slideView);
				slideView.shrink();
				slideView.setTag(o);
				this.setTag(o);
				mImageViewLoadHelp.setImage(img, o.avatar);
				tv_title.setText(o.title);
				return null;
			}

			@Override
			public void onClick(View v) {
				// Only two views have this listener: a click on the SlideView row opens the notice
				// detail, and the other case is the delete button, which collapses its row before
				// asking to delete.
				if(v instanceof SlideView){
					final ActiveTo o=(ActiveTo) v.getTag();
					ActivityRequest.goActityDetailActivity(getActivity(), o.id);
				}else{
					final ActiveTo o=(ActiveTo) v.getTag();
					final SlideView slideView=(SlideView) v.getTag(R.id.content);
					slideView.shrink();
					onDeleteCoupon(o);
				}
				
			}

		}

		private DeleteTask oldDeleteTask;

		/**
		 * A null entry is ignored, and while oldDeleteTask is set no dialog opens; the task is
		 * created only after the user confirms, and cancelling does nothing.
		 */
		private void onDeleteCoupon(ActiveTo o) {
			if (o != null) {
				if (oldDeleteTask == null) {
					ViewHelp.showAlertDialog(getActivity(), "删除该活动公告？", new Runnable() {
						@Override
						public void run() {
							oldDeleteTask = new DeleteTask(application, o);
							oldDeleteTask.execTask();
						}
					}, null);
				}
			}
		}

		private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {

			private ActiveTo mActiveTo;

			public DeleteTask(Context c, ActiveTo mActiveTo) {
				super(DeleteTask.class.getName(), c, mTaskCollection);
				this.mActiveTo = mActiveTo;
			}

			public int execTask() {
				// The order is context, then id; onExecuting unpacks the array in exactly this
				// order.
				return super.execTask(new Object[] { getActivity().getApplication(), mActiveTo.id });
			}

			@Override
			public void onPreExecute() {
				// Sets the guard again when the task starts, so onDeleteCoupon refuses new deletes
				// from this point until onEnd.
				oldDeleteTask = this;
				super.onPreExecute();
				ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除", false, this, null);
			}

			@Override
			public ResponEntity<Void> onExecuting(Object[] param) {
				int index = -1;
				final Context context = (Context) param[++index];
				final String id = (String) param[++index];
				// No body is expected, so no type is passed for parsing; only success and tips are
				// used.
				return ResponEntity.fromJson(Api.delete_actity(context, id, this), null);
			}

			@Override
			public void onEnd(ResponEntity<Void> result, boolean isCancel) {
				// Clears the guard only if no newer task has replaced it.
				if (oldDeleteTask == this)
					oldDeleteTask = null;
				ViewHelp.disTaskProgressBar(this);
				// After cancellation or once the fragment is exiting, the list and views are left
				// untouched.
				if (!isCancel && !isExit()) {
					if (result.isSuccess()) {
						// ActiveTo does not override equals, so this removes the same instance
						// that was bound to the row.
						resoulist.remove(mActiveTo);
						getListViewHelp().getApater().notifyDataSetChanged();
						ViewHelp.showTipsView(getActivity(), "删除成功");
					} else {
						result.showTips(getActivity());
					}
				}
			}
		}

		@Override
		protected ResponEntity<Object> onExecuting(Object[] param, StopAble stopAble) {
			int index=-1;
			final Context context = (Context) param[++index];
			final String page_no = (String) param[++index];
			// page_no arrives as text, and the reply's data is parsed as a list of ActiveTo.
			return ResponEntity.fromJson(Api.get_actity_list(context,page_no,stopAble), new TypeToken<List<ActiveTo>>() {
			}.getType());
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// The page index is sent as text, e.g. page 2 becomes "2", paired with the application
			// context.
			return new Object[] { getActivity().getApplicationContext(),"" + pageindex };
		}

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			// binDataAuto receives resoulist, the new page and hasNextPage, and fills the list the
			// adapter shows.
			binDataAuto(resoulist, (Collection) r, hasNextPage);
		}

		@Override
		public void onViewCreated(View view, Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);
			// The adapter is set only after the base view setup has run, because MAdapter's image
			// helper reads the activity and resources when it is created.
			this.setAdapter(new MAdapter());
		}
	}

	public static class MCouponsFragment extends CouponsFragment {
		public static MCouponsFragment getInstance() {
			final MCouponsFragment couponFragment = new MCouponsFragment();
			return couponFragment;
		}

		@Override
		public void onResume() {
			super.onResume();
			if (!isLoading()&&!isHidden()) {
				forceRefresh();
			}
		}
		
		@Override
		protected void onItemClick(CouponPreTo ct) {
			super.onItemClick(ct);
			// The base handling always runs first; only price-type coupons then open the edit
			// screen.
			if(ct.isTypePrice()){
				ActivityRequest.goCouponEditActivity(getActivity(), ct);
			}
		}

	}
}
