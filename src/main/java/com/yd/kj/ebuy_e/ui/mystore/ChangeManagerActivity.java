/*
 * Shows a screen listing store staff and lets the user promote one non-manager to store manager.
 * The wrapper activity hosts a single list fragment, which loads staff through its base class by
 * calling getParam and then onExecuting, and stores the rows in resoulist for the adapter. Each
 * row view tags itself with its StoreManTo, and the item click handler reads that tag back.
 * Confirming a promotion starts ChangeManagerTask, whose success path reloads the list and sets an
 * activity result for the caller.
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
 * Hosts ChangeManagerFragment as the activity's only content, created fresh from getInstance each
 * time.
 */
public class ChangeManagerActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return ChangeManagerFragment.getInstance();
    }

    /**
     * Loads its data with an Object[] parameter array built by getParam and unpacked in
     * onExecuting, and handles row taps itself.
     */
    public static class ChangeManagerFragment extends LoadListFragmentNormal<Object[]> implements
            AdapterView.OnItemClickListener {

        public static ChangeManagerFragment getInstance() {
            ChangeManagerFragment f = new ChangeManagerFragment();
            return f;
        }

        /**
         * Backing list for MyAdapter; binDataAuto fills it on each load, and every row reads from
         * it by position.
         */
        private final List<StoreManTo> resoulist = new ArrayList<StoreManTo>();
        /**
         * Holds the change task while it runs; onEnd sets it back to null.
         */
        private ChangeManagerTask oldChangeManagerTask;
        /**
         * Created on the first bind rather than in onViewCreated, and shared by every row after
         * that.
         */
        private ImageViewLoadHelp headImageViewLoadHelp;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            // Passes null as the empty-list tip view, so no placeholder is set for an empty staff
            // list.
            getListViewHelp().setNotthings_tipsView(null);
            ViewHelp.setSelectorNull(mlistView);
            // Taps are handled in onItemClick, which needs the tag that HoldView.binData sets on
            // each row.
            mlistView.setOnItemClickListener(this);
            setAdapter(new MyAdapter(holdCycleHelp()));
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_change_manager;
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
            public IHoldView<?> createHoldView(int position, View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }

        }

        /**
         * Row view for one staff member. It inflates its children into itself and fills them from
         * a StoreManTo in binData.
         */
        private class HoldView extends LinearLayout implements IHoldView<Object> {
            private ImageView img_head;
            private TextView tv_mystore_man_name;
            private TextView tv_store_manager;
            private CheckBox cb_is_selected;
            private TextView tv_mystore_man_points;
            private TextView tv_store_man;

            public HoldView(Context context) {
                super(context);
                getActivity().getLayoutInflater().inflate(R.layout.item_mystore_man, this);
                this.setOrientation(HORIZONTAL);
                img_head = (ImageView) findViewById(R.id.img_head);
                tv_mystore_man_name = (TextView) findViewById(R.id.tv_mystore_man_name);
                tv_store_manager = (TextView) findViewById(R.id.tv_store_manager);
                tv_store_man = (TextView) findViewById(R.id.tv_store_man);
                tv_mystore_man_points = (TextView) findViewById(R.id.tv_mystore_man_points);
            }

            @Override
            public Object binData(Object obj, int position, boolean isonPause) {
                // The avatar loader is shared by all rows and created lazily on first bind
                if (headImageViewLoadHelp == null) {
                    headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp110px),
                            holdCycleHelp());
                    headImageViewLoadHelp.setErrorImg(R.drawable.ic_head_default);
                    headImageViewLoadHelp.setLoadingImg(R.drawable.ic_head_default);
                }
                // Rows come from MyAdapter.getItem, so obj is always an element of resoulist.
                StoreManTo dto = (StoreManTo) obj;
                headImageViewLoadHelp.setImage(img_head, dto.avatar);
                tv_mystore_man_name.setText(dto.name);
                // Exactly one of the two labels is visible: the manager label when isManager() is
                // true, otherwise the staff label.
                tv_store_manager.setVisibility(dto.isManager() ? View.VISIBLE : View.GONE);
                tv_store_man.setVisibility(!dto.isManager() ? View.VISIBLE : View.GONE);
                tv_mystore_man_points.setText("献积分：" + dto.points);
                // onItemClick reads this tag back through view.getTag().
                setTag(dto);
                return null;
            }

        }

        /**
         * Calls the change-manager API for one employee. Its params are { Context, employee_id },
         * in the order onExecuting reads them.
         */
        private class ChangeManagerTask extends ATask<Object[], Void, ResponEntity<Void>> {
            public ChangeManagerTask(Context c) {
                super((ChangeManagerTask.class.getName()), c, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {
                // The index starts at -1 and is incremented before each read, so the reads are
                // param[0] and then param[1].
                int ip = -1;
                ip++;
                Context c = (Context) param[ip];
                ip++;
                String employee_id = (String) param[ip];
                return ResponEntity.fromJson(Api.get_change_manager_task(c, employee_id, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                oldChangeManagerTask = null;
                // UI work is skipped if the screen has exited or the task was cancelled.
                if (!isExit() && !isCancel) {
                    if (r.isSuccess()) {
                        // Reloads the list so the manager label moves to the promoted row, and
                        // sets result code 100 for the activity that started this one.
                        forceRefresh();
                        getActivity().setResult(100);
                        ViewHelp.showTips(getActivity(), "更换成功");
                    } else {
                        r.showTips(getActivity());
                    }
                }
            }
        }

        @Override
        protected Object[] getParam(int pageindex) {
            // The same status constant is sent for every page, so pageindex has no effect on the
            // request.
            return new Object[] { getActivity().getApplicationContext(), StoreManTo.STORE_MAN_YI_REN_LIN };
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            int ip = -1;
            ip++;
            Context c = (Context) param[ip];
            ip++;
            // The status is passed to the staff API, and the reply is parsed as a list of
            // StoreManTo.
            String status = (String) param[ip];
            return ResponEntity.fromJson(Api.get_mystore_man(c, status, sa),
                    new TypeToken<List<StoreManTo>>() {
                    }.getType());
        }

        @Override
        protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
            // Both branches hand the result to binDataAuto; a non-null result must be a Collection
            // of StoreManTo.
            if (r != null) {
                binDataAuto(resoulist, (Collection<?>) r, hasNextPage);
            } else {
                binDataAuto(resoulist, null, hasNextPage);
            }
        }

        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {

            // This relies on HoldView.binData having tagged the row with its StoreManTo.
            final StoreManTo dto = (StoreManTo) view.getTag();
            if (dto.isManager()) {
                ViewHelp.showTips(getActivity(), "已是店长");
            } else {
                // The first Runnable runs on confirm and starts the task with this employee's id;
                // the second runs on cancel and does nothing.
                ViewHelp.showAlertDialog(getActivity(), "确认更换为店长", new Runnable() {

                    @Override
                    public void run() {
                        oldChangeManagerTask = new ChangeManagerTask(getActivity());
                        oldChangeManagerTask.execTask(new Object[] { getActivity(), dto.employee_id });
                    }
                }, new Runnable() {

                    @Override
                    public void run() {

                    }
                });
            }
        }
    }
}
