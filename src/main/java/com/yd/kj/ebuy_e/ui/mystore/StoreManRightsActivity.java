/*
 * Shows one employee's profile and seven permission switches, and saves each switch change to the
 * server as it is made. The employee_id intent extra goes into the fragment arguments, and
 * getParam and onExecuting use it to load a StoreManRightsTo. onExecutEndSucess fills the views,
 * sets the switches, and only then attaches the click listeners. Each tap starts a SubmitTask
 * keyed by the tapped switch, sending the permission key and "1" or "0". While the task runs the
 * switch is disabled, and on cancel or failure its checked state is flipped back.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskHelp;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.fendabex.frame.task.Task;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.ui.widget.SwitchButton;

public class StoreManRightsActivity extends BaseFragmentWrapActivity {

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Passes the employee_id extra on to the fragment.
        return StoreManRightsFragment.getInstance(getIntent().getStringExtra("employee_id"));
    }

    public static class StoreManRightsFragment extends LoadFragmentNormal<Object[]> implements TitleBarView.TitlebarBC, View.OnClickListener {
        private ImageView img_head;
        private TextView tv_mystore_man_name;
        private TextView tv_store_manager;//店长
        private TextView tv_store_man;//店员
        private TextView tv_mystore_man_points;
        private SwitchButton slide_switch_setting;
        private SwitchButton slide_switch_member;
        private SwitchButton slide_switch_employee;
        private SwitchButton slide_switch_order;
        private SwitchButton slide_switch_goods;
        private SwitchButton slide_switch_active;
        private SwitchButton slide_switch_coupon;

        private ImageViewLoadHelp headImageViewLoadHelp;
        protected StoreManRightsTo mStoreManRightsTo;
        private String mEmployee_id;

        public static StoreManRightsFragment getInstance(String employee_id) {
            StoreManRightsFragment f = new StoreManRightsFragment();
            Bundle data = new Bundle();
            data.putString("employee_id", employee_id);
            // The arguments keep the id for getParam to read back.
            f.setArguments(data);

            return f;
        }

        @Override
        protected void initData() {
            super.initData();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfrom(this);
            img_head = (ImageView) findViewById(R.id.img_head);
            tv_mystore_man_name = (TextView) findViewById(R.id.tv_mystore_man_name);
            tv_store_manager = (TextView) findViewById(R.id.tv_store_manager);
            tv_store_man = (TextView) findViewById(R.id.tv_store_man);
            tv_mystore_man_points = (TextView) findViewById(R.id.tv_mystore_man_points);
            slide_switch_setting = (SwitchButton) findViewById(R.id.slide_switch_setting);
            slide_switch_member = (SwitchButton) findViewById(R.id.slide_switch_member);
            slide_switch_employee = (SwitchButton) findViewById(R.id.slide_switch_employee);
            slide_switch_order = (SwitchButton) findViewById(R.id.slide_switch_order);
            slide_switch_goods = (SwitchButton) findViewById(R.id.slide_switch_goods);
            slide_switch_active = (SwitchButton) findViewById(R.id.slide_switch_active);
            slide_switch_coupon = (SwitchButton) findViewById(R.id.slide_switch_coupon);

            // Starts the load once all the views it fills have been found.
            LoadData();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_store_man_rights;
        }

        @Override
        protected Object[] getParam() {

            // Reads the id from the arguments, because mEmployee_id is set only after a load
            // succeeds.
            return new Object[]{getActivity().getApplicationContext(), getArguments().getString("employee_id")};
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            int p = -1;
            Context c = (Context) param[++p];
            String employee_id = (String) param[++p];
            // The TypeToken makes Gson parse the data into a StoreManRightsTo.
            return ResponEntity.fromJson(Api.get_store_man_rights(c, employee_id, sa), new TypeToken<StoreManRightsTo>() {
            }.getType());
        }

        @Override
        protected void onExecutEndSucess(Object r) {
            if (r != null) {
                StoreManRightsTo dto = (StoreManRightsTo) r;
                // Storing the result makes isDataNull report that data is loaded.
                mStoreManRightsTo = dto;
                if (dto.employee != null) {
                    // The image loader is created once, on the first successful load with an
                    // employee, and reused on later reloads.
                    if (headImageViewLoadHelp == null) {
                        headImageViewLoadHelp = new ImageViewLoadHelp(getActivity(), ViewHelp.getPX(getActivity(), R.dimen.dp110px), holdCycleHelp());
                        headImageViewLoadHelp.setErrorImg(R.drawable.ic_head_default);
                        headImageViewLoadHelp.setLoadingImg(R.drawable.ic_head_default);
                    }
                    // Submissions use this loaded id. It is set only here, so it stays null when a
                    // response has no employee object.
                    mEmployee_id = dto.employee.employee_id;
                    headImageViewLoadHelp.setImage(img_head, dto.employee.avatar);
                    tv_mystore_man_name.setText(dto.employee.name);
                    tv_mystore_man_points.setText("献积分：" + dto.employee.points);
                    tv_store_manager.setVisibility(dto.employee.isManager() ? View.VISIBLE : View.GONE);
                    tv_store_man.setVisibility(dto.employee.isManager() ? View.GONE : View.VISIBLE);
                }
                if (dto.authority != null) {
                    // isHasRight is true only for the exact string "1". For example, setting "1"
                    // checks the switch, while "0" or a missing value leaves it unchecked.
                    slide_switch_setting.setChecked(dto.authority.isHasRight(dto.authority.setting));
                    slide_switch_member.setChecked(dto.authority.isHasRight(dto.authority.store_member));
                    slide_switch_employee.setChecked(dto.authority.isHasRight(dto.authority.employee));
                    slide_switch_order.setChecked(dto.authority.isHasRight(dto.authority.order));
                    slide_switch_goods.setChecked(dto.authority.isHasRight(dto.authority.goods));
                    slide_switch_active.setChecked(dto.authority.isHasRight(dto.authority.activity));
                    slide_switch_coupon.setChecked(dto.authority.isHasRight(dto.authority.coupon));

                    // Listeners are attached only when an authority object arrives. Without one,
                    // tapping the switches sends nothing.
                    slide_switch_setting.setOnClickListener(this);
                    slide_switch_member.setOnClickListener(this);
                    slide_switch_employee.setOnClickListener(this);
                    slide_switch_order.setOnClickListener(this);
                    slide_switch_goods.setOnClickListener(this);
                    slide_switch_active.setOnClickListener(this);
                    slide_switch_coupon.setOnClickListener(this);
                }
            }
        }

        @Override
        protected boolean isDataNull() {
            // Stays true until a non-null result has been stored by onExecutEndSucess.
            return mStoreManRightsTo == null;
        }

        @Override
        protected boolean configIsHoldLoadSuccess() {
            return true;
        }

        @Override
        public void onClickLeft(View v) {
            // The left title button acts as the back button.
            getActivity().onBackPressed();
        }

        @Override
        public void onClickRight(View v) {

        }

        @Override
        public void onClick(View view) {
            // The lookup uses the same key that SubmitTask registers under (class name plus the
            // switch's hashCode). A second tap on the same switch while its request runs starts
            // nothing, but different switches can submit in parallel.
            Task<?, ?, ?> oldt = TaskHelp.getTaskManager(application).getRunTask(SubmitTask.class.getName() + view.hashCode());
            if (oldt == null) {
                // The task keeps the tapped switch so that onEnd can re-enable it or flip it back.
                SubmitTask oldSubmitTask = new SubmitTask(getActivity().getApplicationContext(), (SwitchButton) view);
                switch (view.getId()) {
                    case R.id.slide_switch_setting:
                        // Each case sends the Authority field name as the permission key and maps
                        // isChecked to RIGHT_YES "1" or RIGHT_NO "0". For example, a checked
                        // setting switch sends "setting" with "1".
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "setting",
                                slide_switch_setting.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    case R.id.slide_switch_member:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "store_member",
                                slide_switch_member.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    case R.id.slide_switch_employee:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "employee",
                                slide_switch_employee.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    case R.id.slide_switch_order:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "order",
                                slide_switch_order.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    case R.id.slide_switch_goods:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "goods",
                                slide_switch_goods.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    // The active switch sends the key "activity", matching the Authority field it
                    // was set from.
                    case R.id.slide_switch_active:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "activity",
                                slide_switch_active.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                    case R.id.slide_switch_coupon:
                        oldSubmitTask.execTask(new Object[]{
                                getActivity().getApplicationContext(),
                                mEmployee_id,
                                "coupon",
                                slide_switch_coupon.isChecked() == true ? StoreManRightsTo.RIGHT_YES : StoreManRightsTo.RIGHT_NO
                        });
                        break;
                }
            }
        }


        private class SubmitTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {
            SwitchButton mSbtn;

            public SubmitTask(Context c, SwitchButton sbtn) {
                // The key must match the one onClick looks up. The task is registered in the
                // fragment's mTaskCollection.
                super(SubmitTask.class.getName() + sbtn.hashCode(), c, mTaskCollection);
                mSbtn = sbtn;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                // Shows a delayed progress bar tied to this task. Disabling the switch blocks
                // further taps until onEnd runs.
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "修改权限", false, this, null);
                mSbtn.setEnabled(false);
            }

            @Override
            public ResponEntity<Void> onExecuting(Object[] param) {

                // Reads the four elements in the order onClick builds them: context, employee id,
                // permission key, status.
                int ip = -1;
                Context c = (Context) param[++ip];
                String employee_id = (String) param[++ip];
                String authority = (String) param[++ip];
                String status = (String) param[++ip];
                // The null type means no data payload is parsed, only success or failure and the
                // tips.
                return ResponEntity.fromJson(Api.get_stroe_man_change_right_task(c, employee_id, authority, status, this), null);
            }

            @Override
            public void onEnd(ResponEntity<Void> r, boolean isCancel) {
                // The progress bar is dismissed before the exit check, so it is closed even when
                // the screen is leaving.
                ViewHelp.disTaskProgressBar(this);
                if (!isExit()) {
                    mSbtn.setEnabled(true);
                    if (isCancel) {
                        // On cancel the change was not confirmed, so the switch is flipped back.
                        // For example, a switch turned on becomes off again.
                        mSbtn.setChecked(mSbtn.isChecked() ? false : true);
                    } else {
                        if (!r.isSuccess()) {
                            r.showTips(activity);
                            // On failure the server's tip is shown and the switch is reverted the
                            // same way, so its state matches what was last saved.
                            mSbtn.setChecked(mSbtn.isChecked() ? false : true);
                        }
                    }
                }
            }
        }

        /**
         * The Gson model of the rights response: the employee profile and the authority flags.
         */
        public static class StoreManRightsTo {

            /**
             * These are the status strings sent by SubmitTask. "1" is also what isHasRight tests
             * for.
             */
            public static String RIGHT_YES = "1";
            public static String RIGHT_NO = "0";

            /**
             * The profile fields shown in the header. Gson fills them by their serialized names.
             */
            private static class Employee {         //employee
                @SerializedName("employee_id")
                public String employee_id;
                @SerializedName("name")
                public String name;
                @SerializedName("avatar")
                public String avatar;
                @SerializedName("points")
                public String points;
                @SerializedName("job")
                public String job;//1代表店长

                /**
                 * Only a job of "1" counts as manager. Any other value, including null, counts as
                 * staff.
                 */
                public boolean isManager() {
                    return TextUtils.equals("1", job);
                }
            }

            public static class Authority {      //authority
                @SerializedName("setting")
                public String setting;//1 代表有权限 0 代表无权限
                @SerializedName("store_member")
                public String store_member;
                @SerializedName("employee")
                public String employee;
                @SerializedName("order")
                public String order;
                @SerializedName("goods")
                public String goods;
                @SerializedName("activity")
                public String activity;
                @SerializedName("coupon")
                public String coupon;

                /**
                 * Private, yet callable from the fragment because the language allows access to
                 * private members of nested classes within the same top-level class.
                 */
                private boolean isHasRight(String right) {
                    return TextUtils.equals("1", right);
                }
            }

            @SerializedName("employee")
            public Employee employee;
            @SerializedName("authority")
            public Authority authority;
        }

    }
}
