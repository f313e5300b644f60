/*
 * Shows the user's coupons in three tabs: not started (status "0"), ongoing ("1") and ended ("2").
 * Each tab is a paged, pull-to-refresh CouponFragment that sends its status argument with every
 * page request and binds the results into resoulist. Each row is a SlideView that holds a price
 * card or a gift card, with a delete button as its second view. Deleting asks for confirmation,
 * then runs DeleteTask, which removes the coupon from the local list on success instead of
 * reloading. The title bar's right button opens the coupon release screen, and every fragment
 * reloads in onResume, so a new coupon shows up when the user returns.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.fendabex.comlib.ui.LazyShowDelayDelTabActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.CouponPreTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;
import com.yd.kj.ebuy_e.ui.UIConfige;
import com.yd.kj.ebuy_e.ui.active.CouponDetailCardGiftView;
import com.yd.kj.ebuy_e.ui.active.CouponDetailCardPriceView;
import com.yd.kj.ebuy_e.ui.widget.SlideView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Tab container with three pages, one CouponFragment per status, plus title bar callbacks for back
 * and publish.
 */
public class CouponActivity extends LazyShowDelayDelTabActivity implements TitleBarView.TitlebarBC {

    @Override
    public boolean isCanRemoveFragment(int item) {
        return true;
    }

    @Override
    public int getDelayDelSeconds(int item) {
        return 5;
    }

    @Override
    protected int getContentLayoutResID() {
        return R.layout.content_tab_3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Calls setLocked(false) on the pager; the tab labels below follow the same order as
        // createFragment.
        mViewPager.setLocked(false);
        TitleBarView.initfrom(this).setTitleStr("优惠券").setRightStr("发布");
        radioButtons[0].setText("未开始");
        radioButtons[1].setText("进行中");
        radioButtons[2].setText("已结束");
    }

    @Override
    protected int getPageCount() {
        return 3;
    }

    @Override
    protected Fragment createFragment(int item) {
        // Maps tab index to status: 0 gives "0", 1 gives "1", and any other index, here only 2,
        // gives "2".
        return item == 0 ? CouponFragment.getInstance(CouponFragment.COUPON_STATUS_UNBEGIN) : item == 1 ? CouponFragment
                .getInstance(CouponFragment.COUPON_STATUS_DOING) :
                CouponFragment.getInstance(CouponFragment.COUPON_STATUS_END);
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View v) {
        ActivityRequest.goCouponReleaseActivity(this);
    }

    /**
     * One coupon list for the status stored in its arguments. Pages are requested through getParam
     * and onExecuting, and rows are bound by MyCouponAdapter into PriceCouponView or
     * GiftCouponView.
     */
    public static class CouponFragment extends LoadListPullToRefreshFragmentC<Object[]> implements AdapterView.OnItemClickListener {

        public static final String COUPON_STATUS_UNBEGIN = "0";
        public static final String COUPON_STATUS_DOING = "1";
        public static final String COUPON_STATUS_END = "2";

        public static CouponFragment getInstance(String status) {
            return getInstance(new CouponFragment(), status);
        }

        /**
         * Puts the status into the given fragment's arguments, where initData reads it; any
         * existing arguments on that fragment are replaced.
         */
        public static CouponFragment getInstance(CouponFragment mCouponFragment, String status) {
            CouponFragment f = mCouponFragment;
            Bundle data = new Bundle();
            data.putString("status", status);
            f.setArguments(data);
            return f;
        }

        /**
         * Reuses a caller-supplied fragment instance and sets it to the not-started status.
         */
        public static CouponFragment getInstanceSelect(CouponFragment mActiveFragment) {
            return getInstance(mActiveFragment, COUPON_STATUS_UNBEGIN);
        }

        /**
         * Rows for the current tab; binDataAuto fills it, and DeleteTask removes single entries
         * from it.
         */
        private final ArrayList<CouponPreTo> resoulist = new ArrayList<CouponPreTo>();
        private MyCouponAdapter myCouponAdapter;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Set before super.onViewCreated, so the value is already in place during the base
            // class's setup; this fragment loads through forceRefresh in onResume.
            isInitLoad = false;
            super.onViewCreated(view, savedInstanceState);
            ViewHelp.setSelectorNull(mlistView);
            mlistView.setScrollbarFadingEnabled(false);
            mlistView.setOnItemClickListener(this);
            myCouponAdapter = new MyCouponAdapter(holdCycleHelp());
            setAdapter(myCouponAdapter);
            // GiftCouponView's constructor uses this loader, so it has to exist before the first
            // gift row is built.
            mImageViewLoadHelp = UIConfige.createImageViewLoadHelp(getActivity(),
                    ViewHelp.getPX(getActivity(), R.dimen.dp140px), holdCycleHelp());
        }

        private ImageViewLoadHelp mImageViewLoadHelp;

        /**
         * Called when a coupon row is tapped; here it does nothing, and a subclass can override
         * it.
         */
        protected void onItemClick(CouponPreTo ct) {

        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_common_list_notitle;
        }

        private String consult_status;

        @Override
        protected void initData() {
            super.initData();
            // Arguments are set in getInstance, so every instance made by those factories has a
            // status here.
            consult_status = getArguments().getString("status");
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // Params are { Context, page index as a string, status }, in the order onExecuting reads
            // them.
            return new Object[] { getActivity().getApplicationContext(), String.valueOf(pageindex), consult_status };
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            int ip = -1;
            ip++;
            Context c = (Context) param[ip];
            ip++;
            String page_no = (String) param[ip];
            ip++;
            String status = (String) param[ip];
            // Reads page number and status in the order getParam wrote them, and parses the reply
            // as a list of CouponPreTo.
            ResponEntity<Object> re = ResponEntity.fromJson(Api.get_my_coupons(c, page_no, status, sa),
                    new TypeToken<List<CouponPreTo>>() {
                    }.getType());
            return re;
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {

            binDataAuto(resoulist, (Collection<?>) r, hasNextPage);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads on every resume, so the tab also shows changes made on other screens, such
            // as a newly released coupon.
            forceRefresh();
        }

        /**
         * Asks for confirmation first. The positive action starts DeleteTask with the coupon's id
         * and type turned into strings, and cancel passes null.
         */
        protected void onDeleteCoupon(final CouponPreTo o) {
            ViewHelp.showAlertDialog(getActivity(), "确定删除该优惠劵？", "确定", "取消", new Runnable() {
                @Override
                public void run() {
                    oldDeleteTask = new DeleteTask(application);
                    oldDeleteTask.exec(o, o.coupon_id + "", o.coupon_type + "");
                };
            }, null);
        }

        private DeleteTask oldDeleteTask;

        /**
         * Deletes one coupon on the server. It keeps the CouponPreTo that exec received so onEnd
         * can remove that exact object from resoulist.
         */
        private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
            private CouponPreTo mCouponPreTo;

            public DeleteTask(Context c) {
                super(DeleteTask.class.getName(), c, mTaskCollection);
            }

            @Override
            public void onPreExecute() {
                // Registers itself as the current delete task when it starts, and shows a progress
                // bar tied to this task.
                oldDeleteTask = this;
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除", false, this, null);
            }

            public int exec(CouponPreTo o, String coupon_id, String coupon_type) {
                mCouponPreTo = o;
                // Params are { Application, coupon_id, coupon_type }, in the order onExecuting
                // reads them.
                return super.execTask(new Object[] { getActivity().getApplication(), coupon_id, coupon_type });
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                int ip = -1;
                ip++;
                Context c = (Context) param[ip];
                ip++;
                String id = (String) param[ip];
                ip++;
                String coupon_type = (String) param[ip];
                return ResponEntity.fromJson(Api.delete_coupon(c, id, coupon_type, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // Clears the field only if it still points to this task, so a newer delete task's
                // reference is kept.
                if (oldDeleteTask == this) {
                    oldDeleteTask = null;
                }
                // The progress bar is dismissed even when the task was cancelled or the screen has
                // exited.
                ViewHelp.disTaskProgressBar(this);
                if (!isCancel && !isExit()) {
                    if (r.isSuccess()) {
                        // Shows the server's message, or the default tip when that message is
                        // empty.
                        ViewHelp.showTipsView(getActivity(), StringUtils.isEmpty(r.getMsg()) ? "删除成功" : r.getMsg());
                        // Removes the deleted row locally and redraws the list, with no new
                        // request.
                        if (mCouponPreTo != null) resoulist.remove(mCouponPreTo);
                        getListViewHelp().getApater().notifyDataSetChanged();
                    } else {

                        r.showTips(getActivity());
                    }
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Each row view tags itself with its coupon in binData, so the tag is the tapped
            // coupon.
            onItemClick((CouponPreTo) view.getTag());

        }

        /**
         * Row for price coupons: a SlideView whose content is a price card and whose second view
         * is a delete button.
         */
        public class PriceCouponView extends LinearLayout implements IHoldView<CouponPreTo>, View.OnClickListener {

            SlideView slideView;
            private TextView btn_del;
            private CouponDetailCardPriceView mCouponDetailCardPriceView;

            public PriceCouponView(Context context) {
                super(context);
                slideView = new SlideView(context);
                mCouponDetailCardPriceView = new CouponDetailCardPriceView(getContext(), slideView.mViewContent);
                LayoutParams slideViewl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // This one size is reused as the row's top margin, the content's side padding and
                // the delete button's side padding.
                int dp22px = getResources().getDimensionPixelSize(R.dimen.dp22px);
                slideViewl.topMargin = dp22px;
                addView(slideView, slideViewl);
                slideView.mViewContent.setPadding(dp22px, 0, dp22px, 0);
                btn_del = new TextView(getActivity());
                btn_del.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200px),
                        LayoutParams.MATCH_PARENT));
                btn_del.setText("删除");
                btn_del.setGravity(Gravity.CENTER);
                btn_del.setTextColor(Color.WHITE);
                btn_del.setTextSize(16);
                btn_del.setBackgroundResource(R.drawable.sl_common_selector);
                btn_del.setPadding(slideViewl.topMargin, 0, slideViewl.topMargin, 0);
                btn_del.setClickable(true);
                btn_del.setOnClickListener(this);
                // The delete button becomes the SlideView's second view.
                slideView.setSecondView(btn_del);
                slideView.setClickable(true);
                slideView.setOnClickListener(this);
                setOrientation(LinearLayout.HORIZONTAL);
            }

            @Override
            public Object binData(CouponPreTo o, int position, boolean isonPause) {
                btn_del.setTag(o);
                // The delete button holds both the coupon and its SlideView, so onClick can
                // collapse the right row.
                btn_del.setTag(R.id.content, slideView);
                // Collapses the row on every bind, so a reused view does not stay slid open for a
                // different coupon.
                slideView.shrink();
                slideView.setTag(o);
                setTag(o);
                mCouponDetailCardPriceView.binData(o);
                return null;
            }

            @Override
            public void onClick(View v) {
                // A tap on the slide content opens the item; any other click comes from the delete
                // button, which collapses the row and then asks to delete.
                if (v instanceof SlideView) {
                    CouponPreTo o = (CouponPreTo) (v.getTag());
                    onItemClick(o);
                } else {
                    CouponPreTo o = (CouponPreTo) (v.getTag());
                    ((SlideView) (v.getTag(R.id.content))).shrink();
                    onDeleteCoupon(o);
                }
            }

        }

        /**
         * Row for gift coupons, built like PriceCouponView, but with a gift card that loads images
         * through the fragment's shared loader.
         */
        public class GiftCouponView extends LinearLayout implements IHoldView<CouponPreTo>, View.OnClickListener {

            private SlideView slideView;
            private TextView btn_del;
            private CouponDetailCardGiftView mCouponDetailCardPriceView;

            public GiftCouponView(Context context) {
                super(context);
                slideView = new SlideView(context);
                mCouponDetailCardPriceView = new CouponDetailCardGiftView(getContext(), slideView.mViewContent, mImageViewLoadHelp);
                LayoutParams slideViewl = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                int dp22px = getResources().getDimensionPixelSize(R.dimen.dp22px);
                slideViewl.topMargin = dp22px;
                addView(slideView, slideViewl);
                slideView.mViewContent.setPadding(dp22px, 0, dp22px, 0);
                btn_del = new TextView(getActivity());
                btn_del.setLayoutParams(new LayoutParams(getResources().getDimensionPixelSize(R.dimen.dp200px),
                        LayoutParams.MATCH_PARENT));
                btn_del.setText("删除");
                btn_del.setGravity(Gravity.CENTER);
                btn_del.setTextColor(Color.WHITE);
                btn_del.setTextSize(16);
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
                // Collapses the reused row before showing the new coupon in it.
                slideView.shrink();
                slideView.setTag(o);
                setTag(o);
                mCouponDetailCardPriceView.binData(o);
                return null;
            }

            @Override
            public void onClick(View v) {
                // Taps on the content go to onItemClick; a delete button click collapses the row
                // and then confirms deletion.
                if (v instanceof SlideView) {
                    CouponPreTo o = (CouponPreTo) (v.getTag());
                    onItemClick(o);
                } else {
                    CouponPreTo o = (CouponPreTo) (v.getTag());
                    ((SlideView) (v.getTag(R.id.content))).shrink();
                    onDeleteCoupon(o);
                }
            }

        }

        /**
         * Picks the row class from the coupon's type, so recycled views match what getItemViewType
         * reports.
         */
        private class MyCouponAdapter extends BaseHoldAdapter {
            public MyCouponAdapter(CycleHelp ch) {
                super(ch);
            }

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist);
            }

            @Override
            public int getViewTypeCount() {
                // Two view types: 1 for price coupons and 0 for all others.
                return 2;
            }

            @Override
            public int getItemViewType(final int position) {
                return resoulist.get(position).isTypePrice() ? 1 : 0;
            }

            @Override
            public Object getItem(int position) {
                return resoulist.get(position);
            }

            @Override
            public IHoldView<?> createHoldView(int position, View convertView, ViewGroup parent) {
                // Uses the same isTypePrice test as getItemViewType, so each view type always gets
                // the same row class.
                return resoulist.get(position).isTypePrice() ? new PriceCouponView(getActivity()) : new GiftCouponView(
                        getActivity());
            }
        }

    }
}
