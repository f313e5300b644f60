/*
 * Hosts a fragment that lists store staff whose status is STORE_MAN_YI_REN_LIN, fetched with
 * Api.get_mystore_man and drawn row by row by StoreManAdapter and HoldView. Automatic first
 * loading is switched off; ManInfoTask first fetches the current user's info and, on success, sets
 * up the title-bar right button, the claim entry and row clicks according to whether that user is
 * a manager, then calls forceRefresh to load the list. The list results land in resoulist, which
 * both onExecutEndSuccess and the adapter use. Result codes 100 and 200 from screens started here
 * trigger a reload, and 100 is also handed on as this activity's own result.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.LoadListFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.PerManInfoTo;
import com.yd.kj.ebuy_e.to.StoreManTo;
import com.yd.kj.ebuy_e.ui.ActivityRequest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 店员 、 店长首页
 * */
public class StoreManActivity extends BaseFragmentWrapActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    /**
     * Supplies the single fragment that makes up this page.
     */
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return StoreManFragment.getInstance();
    }



    /**
     * Staff list page; it is also the title-bar callback, the row click listener (attached only
     * for managers) and the click listener for the claim entry.
     */
    public static class StoreManFragment extends LoadListFragmentNormal<Object[]> implements TitleBarView.TitlebarBC, AdapterView.OnItemClickListener, View.OnClickListener {
        private ImageViewLoadHelp headImageViewLoadHelp;
        private TitleBarView mTitleBarView;
        private LinearLayout ll_store_man_claim;//店员认领
        private String mEmployee_id;

        /**
         * Creates a fragment with no arguments; all of its state is built in onViewCreated.
         */
        public static StoreManFragment getInstance() {
            StoreManFragment f = new StoreManFragment();
            return f;
        }
        /**
         * Rows shown by the list, filled by binDataAuto and read by StoreManAdapter.
         */
        private final List<StoreManTo> resoulist = new ArrayList<StoreManTo>();
        @Override
        protected void initData() {
            super.initData();
        }
        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Cleared so the list does not load on its own; loading is started by forceRefresh at
            // the end of ManInfoTask, once the user's role is known.
            isInitLoad = false;
            mTitleBarView = TitleBarView.initfrom(this);

            // Passes null for the tip view shown when the list is empty.
            getListViewHelp().setNotthings_tipsView(null);
            ViewHelp.setSelectorNull(mlistView);


            // The adapter reads resoulist directly, so it reflects whatever binDataAuto last put
            // there.
            setAdapter(new StoreManAdapter(getCycleHelp()));

            ll_store_man_claim = (LinearLayout) findViewById(R.id.ll_store_man_claim);
            ll_store_man_claim.setOnClickListener(this);

            // Starts the info task only if none is pending; ManInfoTask.onEnd clears the field, so
            // a later view creation can start a fresh one. It uses the application context.
            if (oldSuManInfoTask == null) {
                oldSuManInfoTask = new ManInfoTask(getActivity());
                oldSuManInfoTask.execTask(new Object[] { getActivity().getApplicationContext() });
            }
        }
        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_store_man;
        }
        @Override
        protected Object[] getParam(int pageindex) {
            return new Object[]{getActivity().getApplicationContext(), StoreManTo.STORE_MAN_YI_REN_LIN};
        }
        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble c) {
            int index = -1;
            Context context = (Context) param[++index];

            String status = (String) param[++index];//此处不支持分页

            ResponEntity<Object> result = ResponEntity.fromJson(Api.get_mystore_man(context, status, c), new TypeToken<List<StoreManTo>>() {
            }.getType());
            return result;
        }
        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // A null result is still passed to binDataAuto, with null as the collection.
            if (r != null) {
                binDataAuto(resoulist, (Collection) r, hasNextPage);
            } else {
                binDataAuto(resoulist, null, hasNextPage);
            }
        }


        /**
         * One list row showing avatar, name, a manager or staff label and points.
         */
        private class HoldView extends LinearLayout implements IHoldView<Object> {
            private ImageView img_head;
            private TextView tv_mystore_man_name;
            private TextView tv_store_manager;
            private TextView tv_store_man;
            private TextView tv_mystore_man_points;

            public HoldView(Context context) {
                super(context);

                getActivity().getLayoutInflater().inflate(R.layout.item_mystore_man, this);

                setOrientation(LinearLayout.HORIZONTAL);

                img_head = (ImageView) findViewById(R.id.img_head);
                tv_mystore_man_name = (TextView) findViewById(R.id.tv_mystore_man_name);
                tv_store_manager = (TextView) findViewById(R.id.tv_store_manager);
                tv_store_man = (TextView) findViewById(R.id.tv_store_man);
                tv_mystore_man_points = (TextView) findViewById(R.id.tv_mystore_man_points);

            }
            @Override
            public Object binData(Object obj, int position, boolean isonPause) {


                // The image helper is created on the first bind and kept in a fragment field, so
                // every row shares it; the default head image is used while loading and on error.
                if (headImageViewLoadHelp == null) {
                    headImageViewLoadHelp =
                            new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp110px), holdCycleHelp());
                    headImageViewLoadHelp.setErrorImg(R.drawable.ic_head_default);
                    headImageViewLoadHelp.setLoadingImg(R.drawable.ic_head_default);
                }
                StoreManTo dto = (StoreManTo) obj;
                headImageViewLoadHelp.setImage(img_head, dto.avatar);
                tv_mystore_man_name.setText(dto.name);
                // Exactly one of the two role labels shows: tv_store_manager when isManager() is
                // true, otherwise tv_store_man.
                tv_store_manager.setVisibility(dto.isManager() ? View.VISIBLE : View.GONE);
                tv_store_man.setVisibility(dto.isManager() ? View.GONE : View.VISIBLE);
                tv_mystore_man_points.setText("献积分：" + dto.points);

                // The row's StoreManTo is stored as the view tag so onItemClick can read it back
                // from the clicked view.
                setTag(dto);
                return null;
            }


        }
        /**
         * Adapter over resoulist; each call to createHoldView builds a new HoldView.
         */
        private class StoreManAdapter extends BaseHoldAdapter {
            public StoreManAdapter(CycleHelp ch) {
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
        @Override
        public void onClickLeft(View v) {
            getActivity().onBackPressed();
        }
        @Override
        public void onClickRight(View v) {
            // The order of the dialog items must match the switch below: position 0 opens the
            // change-manager screen and position 1 opens the staff-leaving screen.
            String[] itmes = new String[]{"更换店长", "店员离职"};
            ViewHelp.showSingleList(getActivity(), itmes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int position) {
                            switch (position) {
                                case 0://更换店长
                                    ActivityRequest.goChangeManagerActivity(StoreManFragment.this);
                                    dialog.dismiss();
                                    break;
                                case 1://店员离职
                                    ActivityRequest.goStoreManLeavedActivity(StoreManFragment.this);
                                    dialog.dismiss();
                                    break;
                                // Any other position only closes the dialog.
                                default:
                                    dialog.dismiss();
                                    break;
                            }

                        }

                    }
            );
        }


        /** My Rights */
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // A row whose job equals StoreManTo.JOB_DZ only shows a tip; any other row opens the
            // rights screen for that employee_id. This listener is attached only when ManInfoTask
            // finds the user is a manager.
            if (TextUtils.equals(StoreManTo.JOB_DZ, ((StoreManTo) view.getTag()).job)) {
                ViewHelp.showTips(getActivity(), "无法修改自己权限");
            } else {
                ActivityRequest.goStoreManRightsActivity(getActivity(), ((StoreManTo) view.getTag()).employee_id);
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.ll_store_man_claim://店员认领
                    // Opens the claim screen for staff with status STORE_MAN_WEI_REN_LIN; its
                    // result comes back through onActivityResult.
                    ActivityRequest.goStoreManClaimActivity(this, StoreManTo.STORE_MAN_WEI_REN_LIN);
                    break;
            }
        }

        /**
         * Fetches the current user's info and uses it to choose between the manager and
         * non-manager page setup.
         */
        private class ManInfoTask extends ATask<Object[], Void, ResponEntity<PerManInfoTo>> {

            public ManInfoTask(Context c) {
                super(ManInfoTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public ResponEntity<PerManInfoTo> onExecuting(Object[] param) {
                int index = -1;
                Context c = (Context) param[++index];
                // The reply is parsed into a single PerManInfoTo.
                ResponEntity<PerManInfoTo> re = ResponEntity.<PerManInfoTo>fromJson(Api.get_man_info_task(c, this), PerManInfoTo.class);
                return re;
            }

            @Override
            public void onEnd(ResponEntity<PerManInfoTo> r, boolean isCancel) {
                // Clears the pending-task field first, so the guard in onViewCreated allows a new
                // task even when this one ended by cancel or exit.
                if (oldSuManInfoTask != null) {
                    oldSuManInfoTask = null;
                }
                // Nothing is touched once the fragment has exited or the task was cancelled.
                if (StoreManFragment.this.isExit() || isCancel) {
                    return;
                }

                // On failure the page stays as it is and forceRefresh is not called, so the list
                // is not loaded.
                if (r.isSuccess()) {
                    PerManInfoTo dto = r.getData();
                    //判断是否为店长
                    if (dto.isManager()) {
                        // Managers get the right title-bar button (which opens the onClickRight
                        // menu), the claim entry and row clicks.
                        mTitleBarView.setBtnRightIc(R.drawable.ic_get_more);
                        ll_store_man_claim.setVisibility(View.VISIBLE);
                        mlistView.setOnItemClickListener(StoreManFragment.this);
                    } else {
                        // Non-managers get -1 instead of an icon, the claim entry hidden and no
                        // row click listener.
                        mTitleBarView.setBtnRightIc(-1);
                        ll_store_man_claim.setVisibility(View.GONE);
                    }

                    forceRefresh();//页面渲染
                }
            }

        }

        /**
         * Pending ManInfoTask; it is null when no task is running.
         */
        private ManInfoTask oldSuManInfoTask;


        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Switches on resultCode, not requestCode. 100 reloads the list and also sets 100 as
            // this activity's result; 200, set by StoreManClaimActivity after a status change,
            // only reloads. Any other code is ignored.
            switch (resultCode) {
                case 100:
                    forceRefresh();
                    getActivity().setResult(100);

                    break;

                case 200:
                    forceRefresh();
                    break;
            }
        }
    }

}
