/*
 * Shows the store's staff whose status is STORE_MAN_YI_REN_LIN, and lets a store manager mark a
 * non-manager employee as STORE_MAN_LEAVED. The list loads through the base list fragment:
 * getParam builds a positional Object[], onExecuting reads it back and calls the API, and
 * onExecutEndSuccess feeds the parsed items into resoulist, which MyAdapter reads. Each HoldView
 * row stores its StoreManTo as its view tag, and onItemClick reads that tag back. After the user
 * confirms, AsycTask sends the status change. On success it reloads the list and sets result code
 * 100 on the activity.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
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

/**
 * Its content is the single fragment that createFragment returns.
 */
public class StoreManLeavedActivity extends BaseFragmentWrapActivity {



    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return StoreManLeavedFragment.getInstance();
    }

    /**
     * The Object[] type parameter is the request array that getParam builds and onExecuting reads
     * back by position.
     */
    public static class StoreManLeavedFragment extends LoadListFragmentNormal<Object[]> implements AdapterView.OnItemClickListener {

        /**
         * Points to the most recent status-change task. It is set when the dialog is confirmed and
         * cleared at the start of AsycTask.onEnd.
         */
        private AsycTask oldAyscTask;


        public static StoreManLeavedFragment getInstance() {
            StoreManLeavedFragment f = new StoreManLeavedFragment();

            return f;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // With the initial load turned off, the first fetch comes from forceRefresh in
            // onResume.
            isInitLoad = false;
            TitleBarView.initfromForceAttachBack(this);
            // Passes null as the tips view for an empty list.
            getListViewHelp().setNotthings_tipsView(null);
            ViewHelp.setSelectorNull(mlistView);
            mlistView.setOnItemClickListener(this);
            // The adapter counts and reads resoulist, so whatever binDataAuto writes into that
            // list is what the rows show.
            setAdapter(new MyAdapter(getCycleHelp()));
        }

        @Override
        public void onResume() {
            super.onResume();
            // Reloads every time the fragment resumes, including the first time, so the list stays
            // current after returning from other screens.
            forceRefresh();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_store_man_leaved;
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // pageindex is ignored, so every page sends the same request. The context goes at
            // index 0 and the status at index 1, which is the order onExecuting reads them in.
            return new Object[]{getActivity().getApplicationContext(), StoreManTo.STORE_MAN_YI_REN_LIN};
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            // ip starts at -1 and is pre-incremented, so the reads take index 0 and then index 1.
            int ip = -1;
            Context c = (Context) param[++ip];
            String status = (String) param[++ip];
            // The anonymous TypeToken keeps the generic type List<StoreManTo>, so Gson builds a
            // list of StoreManTo instead of raw maps.
            return ResponEntity.fromJson(Api.get_mystore_man(c, status, sa), new TypeToken<List<StoreManTo>>() {
            }.getType());
        }

        /**
         * Holds the rows the adapter shows. It is written only through binDataAuto.
         */
        private final List<StoreManTo> resoulist = new ArrayList<>();


        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            if (r != null) {
                // The result is cast to a raw Collection of StoreManTo. A null result is passed on
                // as null, so binDataAuto still gets hasNextPage.
                binDataAuto(resoulist, (java.util.Collection) r, hasNextPage);
            } else {
                binDataAuto(resoulist, null, hasNextPage);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The item comes from the row's tag, which HoldView.binData sets, not from position.
            final StoreManTo dto = (StoreManTo) view.getTag();
            // A manager row cannot be marked as leaved, so only a tip is shown.
            if (dto.isManager()) {
                ViewHelp.showTips(getActivity(), "操作无效");
            } else {
                ViewHelp.showAlertDialog(getActivity(), "确认店员已离职", new Runnable() {
                    @Override
                    public void run() {
                        oldAyscTask = new AsycTask(getActivity().getApplicationContext());
                        // Elements must stay in the order AsycTask.onExecuting reads them:
                        // context, employee id, then the target status STORE_MAN_LEAVED.
                        oldAyscTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                dto.employee_id,
                                StoreManTo.STORE_MAN_LEAVED,
                        });
                    }
                }, new Runnable() {
                    // The cancel action is empty, so dismissing the dialog sends nothing.
                    @Override
                    public void run() {
                    }
                });

            }
        }

        /**
         * The class name is the task's key, and null is passed as its task collection.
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
                int ip = -1;
                Context c = (Context) param[++ip];
                String employee_id = (String) param[++ip];
                String status = (String) param[++ip];
                // The null type means only success or failure and the server tips are used. No
                // payload is parsed.
                return ResponEntity.fromJson(Api.get_stroe_man_status_change_task(c, employee_id, status, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // The reference is cleared before any checks, so it is released whether the task
                // succeeded, failed or was cancelled.
                oldAyscTask = null;
                // The UI is touched only while the fragment has not exited, because getActivity is
                // used below.
                if (!isExit()) {

                    if (!isCancel) {
                        if (r.isSuccess()) {
                            forceRefresh();
                            ViewHelp.showTips(getActivity(), "操作成功");
                            // Result code 100 tells the calling screen that an employee's status
                            // changed.
                            getActivity().setResult(100);
                        } else {
                            r.showTips(getActivity());
                        }
                    }
                }

            }
        }

        /**
         * One list row. The inflate call attaches the item layout to this horizontal LinearLayout.
         */
        private class HoldView extends LinearLayout implements IHoldView<Object> {
            private ImageView img_head;
            private TextView tv_mystore_man_name;
            private TextView tv_store_manager;//店长
            private TextView tv_store_man;//店员
            private TextView tv_mystore_man_points;
            private CheckBox cb_is_selected;

            public HoldView(Context context) {
                super(context);
                View v = getActivity().getLayoutInflater().inflate(R.layout.item_mystore_man, this);
                this.setOrientation(LinearLayout.HORIZONTAL);
                img_head = (ImageView) v.findViewById(R.id.img_head);
                tv_mystore_man_name = (TextView) v.findViewById(R.id.tv_mystore_man_name);
                tv_store_manager = (TextView) v.findViewById(R.id.tv_store_manager);
                tv_store_man = (TextView) v.findViewById(R.id.tv_store_man);
                tv_mystore_man_points = (TextView) v.findViewById(R.id.tv_mystore_man_points);
            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {
                // The image loader is created on the first bind and then shared by all rows
                // through the fragment field. It is sized from dp110px, and the default head image
                // serves for both loading and error.
                if (headImageViewLoadHelp == null) {
                    headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp110px), holdCycleHelp());
                    headImageViewLoadHelp.setErrorImg(R.drawable.ic_head_default);
                    headImageViewLoadHelp.setLoadingImg(R.drawable.ic_head_default);
                }
                StoreManTo dto = (StoreManTo) obj;
                headImageViewLoadHelp.setImage(img_head, dto.avatar);
                tv_mystore_man_name.setText(dto.name);
                // Exactly one of the manager and staff labels is visible, decided by isManager.
                tv_store_manager.setVisibility(dto.isManager() ? View.VISIBLE : View.GONE);
                tv_store_man.setVisibility(dto.isManager() ? View.GONE : View.VISIBLE);
                tv_mystore_man_points.setText("献积分：" + dto.points);
                // onItemClick reads this tag to find the tapped employee.
                this.setTag(dto);
                return null;
            }
        }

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
                // Builds a new HoldView inflated with the activity's layout inflater.
                return new HoldView(getActivity());
            }
        }

        /**
         * Declared on the fragment, not on HoldView, so all rows share one loader.
         */
        private ImageViewLoadHelp headImageViewLoadHelp;
    }
}
