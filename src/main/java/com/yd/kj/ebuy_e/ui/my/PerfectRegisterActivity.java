/*
 * Hosts a form that completes a registration, shown in a fragment that the activity wraps. The
 * user picks a city from a list fetched by one background task, then a store from a search screen
 * that returns a location hash and a store name, and then enters a name, sex and job. The submit
 * task sends these to the server and opens a follow-up screen chosen by the returned status. The
 * chosen City object is kept as the tag of the city view, and both the store search and the submit
 * check read it.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.ATask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;
import com.yd.kj.ebuy_e.to.PerfectRegisterTo;
import com.yd.kj.ebuy_e.ui.common.SearchStoreActivity;

import java.util.List;

/**
 * 完善注册Activity
 */

public class PerfectRegisterActivity extends BaseFragmentWrapActivity {
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Each call builds a new fragment with no arguments.
        return PerfectRegisterFragment.getInstance();
    }


    /**
     * The load hooks below supply no parameter and no result and report the data as present; the
     * screen's network calls go through the two inner tasks instead.
     */
    public static class PerfectRegisterFragment extends LoadFragmentNormal<Object[]> implements View.OnClickListener {

        private TextView tv_perfect_register_store_name;
        private TextView tv_perfect_register_city;
        private TextView tv_perfect_register_next;
        /**
         * Holds the running submit task; its onEnd sets this back to null.
         */
        private PerfectRegisterTask oldPerfectRegisterTask;
        private RadioGroup radioGroup_sex;
        private RadioGroup radioGroup_man;
        private EditText et_perfect_registers_name;
        private CityListTask oldCityListTask;
        /**
         * Index into mCityList of the last city picked in the dialog.
         */
        private Integer mCityPosition = null;
        private List<City> mCityList;
        /**
         * Parallel to mCityList with the same indexes, so a dialog position picks the matching
         * City.
         */
        private String[] mCityNameList;
        /**
         * Set from the store search result and sent as the location argument of the submit, in
         * place of any city id.
         */
        private String location_md5;

        public static PerfectRegisterFragment getInstance() {
            PerfectRegisterFragment f = new PerfectRegisterFragment();
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            radioGroup_sex = (RadioGroup) findViewById(R.id.radioGroup_sex);
            radioGroup_man = (RadioGroup) findViewById(R.id.radioGroup_man);
            et_perfect_registers_name = (EditText) findViewById(R.id.et_perfect_registers_name);
            tv_perfect_register_store_name = (TextView) findViewById(R.id.tv_perfect_register_store_name);
            tv_perfect_register_store_name.setOnClickListener(this);
            tv_perfect_register_city = (TextView) findViewById(R.id.tv_perfect_register_city);
            tv_perfect_register_city.setOnClickListener(this);
            tv_perfect_register_next = (TextView) findViewById(R.id.tv_perfect_register_next);
            tv_perfect_register_next.setOnClickListener(this);
            MyApplication.getInstance(activity).getUserInfoCache().getUserInfoTo();

        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_perfect_register;
        }

        @Override
        protected Object[] getParam() {
            return null;
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble sa) {
            return null;
        }

        @Override
        protected void onExecutEndSucess(Object o) {

        }

        @Override
        protected boolean isDataNull() {
            return false;
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Any result with result code 1 counts as a store pick: the location hash is kept for
            // the submit and the store name fills the store field.
            if (1 == resultCode) {
                location_md5 = data.getStringExtra("location_md5");
                tv_perfect_register_store_name.setText(data.getStringExtra("store_name"));
            }
        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_perfect_register_city:
                    onCityClick(v);
                    break;
                case R.id.tv_perfect_register_store_name:
                    // A store search needs a city, so this guard checks the city text. The text
                    // and the tag are set together in the city dialog, so the cast of the tag
                    // below finds a City.
                    if (TextUtils.isEmpty(tv_perfect_register_city.getText().toString())) {
                        ViewHelp.showTips(getActivity(), "请选择城市");//请先选择城市
                        break;
                    }
                    Intent intent = new Intent(getActivity(), SearchStoreActivity.class);
                    // The region_id of the chosen City is passed so that the search is limited to
                    // that city.
                    intent.putExtra("region_id", ((City) tv_perfect_register_city.getTag()).region_id);
                    startActivityForResult(intent, 1);//打开搜索药店列表,带着城市ID过去
                    break;
                case R.id.tv_perfect_register_next:
                    nextRegister(v);
                    break;

            }
        }

        private void onCityClick(View v) {
            oldCityListTask = new CityListTask(getActivity());
            // The task reads the context from param[0].
            oldCityListTask.execTask(new Object[]{getActivity()});
        }


        /**
         * Checks run in this order: sex group, job group, name, city tag, store name. The later
         * checks and the submit are reached only when both groups have a checked button. A checked
         * id outside the two known ones leaves sex or job null, and the submit still goes ahead.
         */
        private void nextRegister(View v) {

            String sex = null;
            String job = null;
            int radioGroup_sex_id = radioGroup_sex.getCheckedRadioButtonId();
            if (-1 != radioGroup_sex_id) {
                if (R.id.radioMale == radioGroup_sex_id) {
                    sex = PerfectRegisterTo.MALE;
                } else if (R.id.radioFemale == radioGroup_sex_id) {
                    sex = PerfectRegisterTo.FEMALE;
                }

                int radioGroup_man_id = radioGroup_man.getCheckedRadioButtonId();
                if (-1 != radioGroup_man_id) {
                    if (R.id.radioMonitor == radioGroup_man_id) {
                        job = PerfectRegisterTo.DZ;
                    } else if (R.id.radioPersons == radioGroup_man_id) {
                        job = PerfectRegisterTo.DY;
                    }

                    if (TextUtils.isEmpty(et_perfect_registers_name.getText().toString())) {
                        ViewHelp.showTips(activity, "请填写姓名");
                    } else if (tv_perfect_register_city.getTag() == null) {
                        ViewHelp.showTips(activity, "请选择城市");
                    } else if (TextUtils.isEmpty(tv_perfect_register_store_name.getText().toString())) {
                        ViewHelp.showTips(activity, "请药店名");
                    } else {
                        //任务，登记
                        oldPerfectRegisterTask = new PerfectRegisterTask(getActivity());
                        // The array order must match the reads in PerfectRegisterTask.onExecuting:
                        // context, name, sex, location hash, job.
                        oldPerfectRegisterTask.execTask(new Object[]{
                                getActivity(),
                                et_perfect_registers_name.getText().toString(),
                                sex,
                                location_md5,/*不是城市的ID*/
                                job
                        });
                    }
                }
            }
        }

        //保存搜索过程中得到的城市ID名称 下次请求的时候带使用
        public static class City {
            /**
             * Gson fills these fields from the JSON keys of the same names. Only city_name is
             * shown in the list, and region_id is what the store search receives.
             */
            @SerializedName("city_id")
            public String city_id;
            @SerializedName("city_name")
            public String city_name;
            @SerializedName("region_id")
            public String region_id;

        }

        private static class SearchTo {
            @SerializedName("addresss")
            public String addresss;
            @SerializedName("location_md5")
            public String location_md5;
            /**
             * The JSON key region_id is read into the field store_id, not into a field of the same
             * name.
             */
            @SerializedName("region_id")
            public String store_id;
            @SerializedName("store_name")
            public String store_name;


        }

        EditText tv_search;

        //请求得到城市
        private class CityListTask extends ATask<Object[], Void, ResponEntity<List<City>>> {

            public CityListTask(Context c) {
                super(CityListTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public ResponEntity<List<City>> onExecuting(Object[] param) {
                int ip = -1;
                // The index starts at -1 and is pre-incremented, so this first read is param[0].
                Context c = (Context) param[++ip];
                // The anonymous TypeToken keeps the generic type List<City>, so Gson builds a
                // typed list instead of raw maps.
                return ResponEntity.fromJson(Api.get_city_list(c, this), new TypeToken<List<City>>() {

                }.getType());
            }

            @Override
            public void onEnd(ResponEntity<List<City>> r, boolean isCancel) {
                // Cleared on every end, cancelled or not, before the result is looked at.
                oldCityListTask = null;
                // The UI is touched only if the screen is still alive and the task was not
                // cancelled. A failed response shows nothing here.
                if (!isExit() && !isCancel) {
                    if (r.isSuccess()) {
                        mCityList = r.getData();
                        // Builds the dialog labels with the same indexes as the list. With three
                        // cities the labels are names[0..2], and tapping position 1 selects
                        // mCityList.get(1).
                        mCityNameList = new String[mCityList.size()];
                        for (int i = 0; i < mCityList.size(); i++) {
                            mCityNameList[i] = mCityList.get(i).city_name;
                        }
                        ViewHelp.showSingleList(activity, mCityNameList, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int position) {

                                mCityPosition = position;
                                tv_perfect_register_city.setText(mCityList.get(position).city_name);
                                // The whole City is stored as the tag, and the store click and
                                // nextRegister later read it.
                                tv_perfect_register_city.setTag(mCityList.get(position));
                            }
                        });

                    }

                }
            }

        }


        //请求得到完善注册结果
        private class PerfectRegisterTask extends ATask<Object[], Void, ResponEntity<PerfectRegisterTo>> {

            public PerfectRegisterTask(Context c) {
                super(PerfectRegisterTask.class.getName(), c, null);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            public ResponEntity<PerfectRegisterTo> onExecuting(Object[] param) {
                // Same pre-increment scheme as CityListTask; the five reads must follow the order
                // built in nextRegister.
                int ip = -1;
                Context c = (Context) param[++ip];
                String name = (String) param[++ip];
                String gender = (String) param[++ip];
                String location_md5 = (String) param[++ip];
                String job = (String) param[++ip];

                // The server JSON is parsed into a single PerfectRegisterTo through the captured
                // type.
                return ResponEntity.fromJson(Api.get_perfect_register(c, name, gender, location_md5, job, this), new TypeToken<PerfectRegisterTo>() {
                }.getType());

            }

            @Override
            public void onEnd(ResponEntity<PerfectRegisterTo> r, boolean isCancel) {
                oldPerfectRegisterTask = null;
                if (!isExit() && !isCancel) {

                    if (r.isSuccess()) {
                        //判断类型 跳转
                        PerfectRegisterTo dto = r.getData();
                        // If status matches none of the three known values, intent stays null and
                        // no screen is started.
                        Intent intent = null;
                        // DZ_REGISTER opens VerifyRegisterActivity; DY_REGISTER_HAS_MONITOR opens
                        // VerifyWaitRegisterActivity with job DY; DY_REGISTER__NOT_MONITOR opens
                        // VerifyRegisterActivity and also shows a non-cancelable alert naming the
                        // user a temporary store manager. The alert's Runnable does nothing, and
                        // the next screen starts straight away, not after the user confirms.
                        if (TextUtils.equals(PerfectRegisterTo.DZ_REGISTER, dto.status)) {
                            intent = new Intent(getActivity(), VerifyRegisterActivity.class);
                        } else if (TextUtils.equals(PerfectRegisterTo.DY_REGISTER_HAS_MONITOR, dto.status)) {
                            intent = new Intent(getActivity(), VerifyWaitRegisterActivity.class);
                            intent.putExtra("job", PerfectRegisterTo.DY);
                        } else if (TextUtils.equals(PerfectRegisterTo.DY_REGISTER__NOT_MONITOR, dto.status)) {
                            intent = new Intent(getActivity(), VerifyRegisterActivity.class);
                            ViewHelp.showAlertTipsDialog(getActivity(), "店长无注册，分配您为临时店长", "确认", new Runnable() {
                                @Override
                                public void run() {
                                }
                            }).setCancelable(false);
                        }
                        if (intent != null) {
                            getActivity().startActivity(intent);
                        }
                    } else {
                        // On failure the server's message is shown as a tip.
                        ViewHelp.showTips(getActivity(), r.getMsg());
                    }


                }
            }

        }
    }

}
