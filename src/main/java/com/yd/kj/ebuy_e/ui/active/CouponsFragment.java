/*
 * Shows the user's coupons in a paged pull-to-refresh list in which each row is a swipeable card
 * with a delete button behind it. getParam builds each page request, onExecuting fetches it
 * through Api.get_my_coupons and parses a list of CouponPreTo, and onExecutEndSuccess merges that
 * list into resoulist, which MAdapter reads. Each row is a PriceCouponView or a GiftCouponView,
 * chosen by isTypePrice. A delete goes from the row's button to a confirm dialog, then to
 * DeleteTask, which removes the coupon from resoulist and redraws the list without reloading it.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class CouponsFragment extends LoadListPullToRefreshFragmentC<Object[]>  implements AdapterView.OnItemClickListener{
	/**
	 * Backing list for the adapter. Page loads add to it, and DeleteTask removes from it, so
	 * MAdapter's count and items always come from this one list.
	 */
	private final ArrayList<CouponPreTo> resoulist=new ArrayList<CouponPreTo>();
	private MAdapter mCounponAdapter;
	private ImageViewLoadHelp mImageViewLoadHelp;
	public static CouponsFragment getInstance()
	{
		return getInstance(new CouponsFragment());
	}
	/**
	 * Returns the given fragment unchanged, so a caller can pass in a subclass instance, for
	 * example one that overrides onItemClick(CouponPreTo).
	 */
	public static CouponsFragment getInstance(CouponsFragment f)
	{
		CouponsFragment mFragment=f;
		return mFragment;
	}
	@Override
	protected void initData() {
		super.initData();
	}
	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_common_list_notitle	;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ViewHelp.setSelectorNull(mlistView);
		this.mCounponAdapter =new MAdapter(holdCycleHelp()) ;
		this.setAdapter(mCounponAdapter);
		// GiftCouponView passes this helper to its card when the row is constructed, so it must be
		// set before the first gift row is built.
		mImageViewLoadHelp=UIConfige.createImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp140px), holdCycleHelp());
	}

	@Override
	protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
		// The parameter order must match getParam. Pre-incrementing from -1 reads index 0 as the
		// Context and index 1 as the page number.
		int index=-1;
		Context	c =(Context) param[++index];
		String page_no =(String) param[++index];
		ResponEntity<Object> re=ResponEntity.fromJson(Api.get_my_coupons(c, page_no, "", sa), new TypeToken<List<CouponPreTo>>(){}.getType());
		return re;
	}
	@Override
	protected Object[] getParam(int pageindex) {
		// The page index is sent as a string, so page 2 becomes "2".
		return new Object[]{getActivity().getApplicationContext(),""+pageindex};
	}
	@Override
	protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
		// The base class merges the parsed collection into resoulist, and hasNextPage tells it
		// whether more pages can be requested.
		this.binDataAuto(resoulist, (Collection<?>) r, hasNextPage) ;
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The coupon comes from the row's tag, which binData sets, and not from the position.
		onItemClick((CouponPreTo) view.getTag()) ;
	}
	/**
	 * Empty hook that both row types call when a card is tapped. Subclasses override it to act on
	 * the coupon.
	 */
	protected void onItemClick( CouponPreTo ct){
		
	}
	/**
	 * One coupon row. A SlideView holds the price card as its content and the delete button as its
	 * second view. Clicks on the card and on the button both reach onClick, which uses instanceof
	 * to tell them apart.
	 */
	public class PriceCouponView  extends LinearLayout implements IHoldView<CouponPreTo>,View.OnClickListener{
		 SlideView slideView;
		  private TextView btn_del;
		    
		private CouponDetailCardPriceView mCouponDetailCardPriceView;
		public PriceCouponView(Context context) {
			super(context);
			 slideView=new SlideView(context);
			 mCouponDetailCardPriceView=new CouponDetailCardPriceView(getContext(), slideView.mViewContent);
			// -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
			LayoutParams slideViewl=new LayoutParams(-1,-2);
			int dp22px=getResources().getDimensionPixelSize(R.dimen.dp22px);
			slideViewl.topMargin=dp22px;
			addView(slideView,slideViewl);
			 slideView.mViewContent.setPadding(dp22px, 0, dp22px, 0);
			btn_del=new TextView(getActivity());
			// The button is dp200px wide and fills the row's height. Its text color -1 is opaque
			// white.
			btn_del.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200px), -1));
			btn_del.setText("删除");
			btn_del.setGravity(Gravity.CENTER);
			btn_del.setTextColor(-1);
			btn_del.setTextSize(16.0F);
			btn_del.setBackgroundResource(R.drawable.sl_common_selector);
			btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
			btn_del.setClickable(true);
			btn_del.setOnClickListener(this);
			 slideView.setSecondView(btn_del);
			 slideView.setClickable(true);
			 slideView.setOnClickListener(this);
			setOrientation(LinearLayout.HORIZONTAL);
		}
		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			// The button carries the coupon, and also the SlideView under R.id.content, so onClick
			// can collapse the right row even after the view has been recycled for another coupon.
			btn_del.setTag(o);
			btn_del.setTag(R.id.content, slideView);
			 // shrink is called on every bind, so a reused row starts in the same state whatever
			 // coupon it showed before.
			 slideView.shrink();
			slideView.setTag(o);
			setTag(o);
			mCouponDetailCardPriceView.binData(o);
			return null;
		}
		@Override
		public void onClick(View v) {
			// A click on the SlideView opens the coupon. Any other click is the delete button: it
			// collapses its row through the stored tag, then asks for confirmation.
			if(v instanceof SlideView){
				CouponPreTo o=(CouponPreTo) v.getTag();
				onItemClick(o) ;
			}else{
				CouponPreTo o=(CouponPreTo) v.getTag();
				((SlideView)v.getTag(R.id.content)).shrink();
				onDeleteCoupon(o);
			}
		}
	}
	/**
	 * The latest delete task. onEnd clears it only if no newer task has replaced it.
	 */
	private DeleteTask oldDeleteTask;
	/**
	 * Nothing is sent until the user confirms. The cancel action is null, so declining just closes
	 * the dialog. The id and type are sent as strings, so coupon_id 15 becomes "15".
	 */
	protected void onDeleteCoupon(final CouponPreTo o){
		ViewHelp.showAlertDialog(getActivity(), "确定删除该优惠劵？", "确定", "取消", new Runnable() {
			
			@Override
			public void run() {
				oldDeleteTask= new DeleteTask(application);
				oldDeleteTask.exec(o,  ""+o.coupon_id, ""+o.coupon_type);	
			}
		}, null) ;
	}
	/**
	 * Registered in mTaskCollection under its class name. It deletes one coupon and updates the
	 * list in place when the request succeeds.
	 */
	private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> { 
		private CouponPreTo mCouponPreTo;
		public DeleteTask(Context c) {
			super(DeleteTask.class.getName(), c, mTaskCollection);
		}
		@Override
		public void onPreExecute() { 
			oldDeleteTask= this;
			super.onPreExecute();
			ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除", false, this, null);
		}
		/**
		 * Keeps the coupon so onEnd can remove that exact object from resoulist. The parameters
		 * are the application context, the id and the type, in that order.
		 */
		public int exec(CouponPreTo o,String coupon_id,String coupon_type){ 
			mCouponPreTo=o;
			return super.execTask(new Object[]{  getActivity().getApplication(), coupon_id, coupon_type});
		}
		@Override 
		public ResponEntity<Void> onExecuting(Object[] param) { 
			int index=-1;
			Context c=(Context) param[++index];
			String id = (String) param[++index];
			String coupon_type = (String) param[++index];  
			// No data type is given, so only the success flag and the message of the response are
			// used.
			return ResponEntity.fromJson( Api.delete_coupon(c,id, coupon_type, this), null);
		}
		@Override
		public void onEnd(ResponEntity<Void> r, boolean isCancel) {
			if(oldDeleteTask==this)
				oldDeleteTask=null;
			ViewHelp.disTaskProgressBar(this);
			// The progress bar is dismissed first. After that, no UI work is done if the task was
			// cancelled or the fragment has exited.
			if(isCancel||CouponsFragment.this.isExit())return;
			if(r.isSuccess()){
				// Shows the server's message, or "删除成功" when the message is empty.
				ViewHelp.showTipsView(getActivity(), StringUtils.isEmpty(r.getMsg())?"删除成功" :r.getMsg());
				// The coupon is removed locally and the adapter is notified. No page is reloaded.
				if(mCouponPreTo!=null)
					resoulist.remove(mCouponPreTo);
				getListViewHelp().getApater().notifyDataSetChanged();
			} else{
				r.showTips(getActivity());
			} 
		}
	} 
	/**
	 * The gift-coupon counterpart of PriceCouponView, with the same slide-to-delete layout and
	 * click routing. Its card also receives the fragment's image loader.
	 */
	public class GiftCouponView  extends LinearLayout implements IHoldView<CouponPreTo>,View.OnClickListener{
		 private SlideView slideView;
		  private TextView btn_del;
		    
		private CouponDetailCardGiftView mCouponDetailCardPriceView;
		public GiftCouponView(Context context) {
			super(context);
			 slideView=new SlideView(context);
			 mCouponDetailCardPriceView=new CouponDetailCardGiftView(getContext(), slideView.mViewContent, mImageViewLoadHelp);
			LayoutParams slideViewl=new LayoutParams(-1,-2);
			 int dp22px=getResources().getDimensionPixelSize(R.dimen.dp22px);
			 slideViewl.topMargin=dp22px;
			 addView(slideView,slideViewl);
			 slideView.mViewContent.setPadding(dp22px, 0, dp22px, 0);
			btn_del=new TextView(getActivity());
			btn_del.setLayoutParams(new LayoutParams( getResources().getDimensionPixelSize(R.dimen.dp200px), -1));
			btn_del.setText("删除");
			btn_del.setGravity(Gravity.CENTER);
			btn_del.setTextColor(-1);
			btn_del.setTextSize(16.0F);
			btn_del.setBackgroundResource(R.drawable.sl_common_selector);
			btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
			btn_del.setClickable(true);
			btn_del.setOnClickListener(this);
			 slideView.setSecondView(btn_del);
			  slideView.setClickable(true);
			 slideView.setOnClickListener(this);
			setOrientation(LinearLayout.HORIZONTAL);
		}
		@Override
		public Object binData(CouponPreTo o, int position, boolean isonPause) {
			btn_del.setTag(o);
			btn_del.setTag(R.id.content, slideView);
			 slideView.shrink();
			slideView.setTag(o);
			setTag(o);
			mCouponDetailCardPriceView.binData(o);
			return null;
		}
		@Override
		public void onClick(View v) {
			if(v instanceof SlideView){
				CouponPreTo o=(CouponPreTo) v.getTag();
				onItemClick(o) ;
				return;
			}
			final CouponPreTo o=(CouponPreTo) v.getTag();
			((SlideView)v.getTag(R.id.content)).shrink();
			onDeleteCoupon(o);
		}
	}
	/**
	 * Two view types: price coupons are type 1, all others type 0. createHoldView makes its choice
	 * on the same isTypePrice test, so a recycled view always matches its type.
	 */
	private class MAdapter  extends BaseHoldAdapter{

		public MAdapter(CycleHelp ch) {
			super(ch);
		}

		@Override
		public int getCount() {
			return CollectionHelp.getSize(resoulist);
		}

		@Override
		public int getViewTypeCount() {
			// Must equal the number of distinct values getItemViewType returns, here 0 and 1.
			return 2;
		}
		@Override
		public int getItemViewType(int position) {
			return resoulist.get(position).isTypePrice()?1:0;
		}
		@Override
		public Object getItem(int position) {
			return resoulist.get(position);
		}

		@Override
		public IHoldView<CouponPreTo> createHoldView(int position,
				View convertView, ViewGroup parent) {
			return resoulist.get(position).isTypePrice()?new PriceCouponView(getActivity()):new GiftCouponView(getActivity());
		}

	}
}
