/*
 * Lists staff whose status is STORE_MAN_WEI_REN_LIN, fetched with Api.get_mystore_man. Tapping a
 * row opens a dialog whose two actions each run AsycTask, sending that row's employee_id with
 * either STORE_MAN_YI_REN_LIN or STORE_MAN_BEI_JU to Api.get_stroe_man_status_change_task. After a
 * successful change the list reloads, the server message is shown and result 200 is set for
 * StoreManActivity, which then refreshes its own list.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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
import com.yd.kj.ebuy_e.to.StoreManTo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class StoreManClaimActivity extends BaseFragmentWrapActivity {


    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return StoreManClaimFragment.getInstance();
    }


    /**
     * Claim list page; it is also the row click listener, attached in onViewCreated.
     */
    public static class StoreManClaimFragment extends LoadListFragmentNormal<Object[]> implements AdapterView.OnItemClickListener {
        private ImageViewLoadHelp headImageViewLoadHelp;

        public static StoreManClaimFragment getInstance() {
            StoreManClaimFragment f = new StoreManClaimFragment();
            return f;
        }

        /**
         * Rows shown by MyAdapter, filled by binDataAuto.
         */
        private final List<StoreManTo> resoulist = new ArrayList<StoreManTo>();
        private Intent intent_return = new Intent();

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // Sets up the title bar with a back button.
            TitleBarView.initfromForceAttachBack(this);

            getListViewHelp().setNotthings_tipsView(null);
            ViewHelp.setSelectorNull(mlistView);

            mlistView.setOnItemClickListener(this);

            setAdapter(new MyAdapter(getCycleHelp()));
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_store_man_claim;
        }

        @Override
        protected Object[] getParam(int pageindex) {
            return new Object[]{getActivity().getApplicationContext(), StoreManTo.STORE_MAN_WEI_REN_LIN};

        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble c) {
            int index = -1;
            Context context = (Context) param[++index];

            String status = (String) param[++index];
            ResponEntity<Object> result = ResponEntity.fromJson(Api.get_mystore_man(context, status, c), new TypeToken<List<StoreManTo>>() {
            }.getType());
            return result;
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // A null result is passed to binDataAuto as a null collection.
            if (r != null) {
                binDataAuto(resoulist, (Collection) r, hasNextPage);
            } else {
                binDataAuto(resoulist, null, hasNextPage);
            }
        }


        /**
         * Sends one status change for one employee and reports the outcome.
         */
        private class AsycTask extends ATask<Object[], Void, ResponEntity<Void>> {


            public AsycTask(Context c) {
                super(AsycTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                // Expects param as Context, employee_id, then the new status, in the order
                // onItemClick builds it.
                int index = -1;
                Context c = (Context) param[++index];
                String employee_id = (String) param[++index];
                String status = (String) param[++index];
                // Passes null as the type, since the reply carries no data to map.
                ResponEntity<Void> re = ResponEntity.<Void>fromJson(Api.get_stroe_man_status_change_task(c, employee_id, status, this), null);
                return re;
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // Clears the task field before the exit check, so it is reset even when the result
                // is thrown away.
                if (oldAyscTask != null) {
                    oldAyscTask = null;
                }
                if (StoreManClaimFragment.this.isExit() || isCancel) {
                    return;
                }

                // On success the list reloads, without the changed employee if the new status no
                // longer matches this list's filter. The server message is shown, and 200 is set
                // so the calling page refreshes.
                if (r.isSuccess()) {
                    forceRefresh();
                    ViewHelp.showTips(getActivity(), r.getMsg());
                    getActivity().setResult(200);
                } else {
                    // On failure the response shows its own tips.
                    r.showTips(getActivity());
                }
            }
        }

        /**
         * The most recently started status change task, or null once it has ended.
         */
        private AsycTask oldAyscTask;


        /**
         * One row showing name, sex and mobile number; img_head is declared but never looked up or
         * bound.
         */
        private class HoldView extends LinearLayout implements IHoldView<Object> {
            private ImageView img_head;
            private TextView tv_mystore_man_name;
            private TextView tv_mystore_man_sex;
            private TextView tv_mystore_man_phone;

            public HoldView(Context context) {
                super(context);

                View view = getActivity().getLayoutInflater().inflate(R.layout.item_mystore_man_claim, this);

                setOrientation(LinearLayout.HORIZONTAL);

                tv_mystore_man_name = (TextView) view.findViewById(R.id.tv_mystore_man_name);
                tv_mystore_man_sex = (TextView) view.findViewById(R.id.tv_mystore_man_sex);
                tv_mystore_man_phone = (TextView) view.findViewById(R.id.tv_mystore_man_phone);


            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {


                StoreManTo dto = (StoreManTo) obj;
                tv_mystore_man_name.setText(dto.name);
                tv_mystore_man_sex.setText(dto.getSex());
                tv_mystore_man_phone.setText(dto.phone_mob);

                // Tagging the row with its StoreManTo lets onItemClick find the tapped employee.
                setTag(dto);
                return null;
            }


        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tag set in HoldView.binData supplies the employee for the dialog.
            final StoreManTo dto = (StoreManTo) view.getTag();
            // One action sends STORE_MAN_YI_REN_LIN and the other STORE_MAN_BEI_JU, both for the
            // tapped employee_id, and each starts a new task.
            ViewHelp.showAlertDialog(getActivity(), "认领\" " + dto.name + " \"为店员", "认领", "拒绝", new Runnable() {
                @Override
                public void run() {
                    //认领
                    oldAyscTask = new AsycTask(getActivity());
                    // Starting a new task replaces the field's earlier reference; the order of the
                    // Object[] must match AsycTask.onExecuting.
                    oldAyscTask.execTask(new Object[]{getActivity(), dto.employee_id, StoreManTo.STORE_MAN_YI_REN_LIN});
                }
            }, new Runnable() {
                @Override
                public void run() {
                    oldAyscTask = new AsycTask(getActivity());
                    oldAyscTask.execTask(new Object[]{getActivity(), dto.employee_id, StoreManTo.STORE_MAN_BEI_JU});
                }
            }).setCanceledOnTouchOutside(true);
        }


        /**
         * Adapter over resoulist; each call to createHoldView builds a new HoldView.
         */
        private class MyAdapter extends BaseHoldAdapter {

            public MyAdapter(CycleHelp ch) {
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
    }

}
