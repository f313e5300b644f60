/*
 * Shows a store's ranking: the fragment loads points, rank and a list of statement lines from
 * Api.get_mystore_ranking, parsed into RankingTo. On success it writes points and rank into two
 * text views and appends one styled TextView per statement line to a container.
 */
package com.yd.kj.ebuy_e.ui.mystore;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadFragmentNormal;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.List;

public class RankingActivity extends BaseFragmentWrapActivity {
    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        return RankingFragment.getInstance();
    }

    public static class RankingFragment extends LoadFragmentNormal<Object[]> {

        private TextView tv_ranking_points;
        private TextView tv_ranking_rank;
        private LinearLayout ll_ranking_statement;

        public static RankingFragment getInstance() {
            RankingFragment fragment = new RankingFragment();
            return fragment;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            TitleBarView.initfromForceAttachBack(this);
            tv_ranking_points = (TextView) findViewById(R.id.tv_ranking_points);
            tv_ranking_rank = (TextView) findViewById(R.id.tv_ranking_rank);
            ll_ranking_statement = (LinearLayout) findViewById(R.id.ll_ranking_statement);
            LoadData();
        }

        protected void initData() {
            super.initData();
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.fragment_ranking;
        }

        @Override
        protected Object[] getParam() {
            // The application context is the only parameter, read back at index 0 in onExecuting.
            return new Object[]{getActivity().getApplicationContext()};
        }

        @Override
        protected ResponEntityAbs<Object> onExecuting(Object[] param, StopAble stopAble) {
            int i = -1;
            Context context = (Context) param[++i];
            // The response JSON is parsed into RankingTo through the TypeToken, which
            // onExecutEndSucess relies on when it casts.
            ResponEntity<Object> re = ResponEntity.<Object>fromJson(Api.get_mystore_ranking(context, stopAble), new TypeToken<RankingTo>() {}.getType());
            return re;
        }

        @Override
        protected void onExecutEndSucess(Object r) {
            if (null != r) {
                RankingTo rankingTo = (RankingTo) r;
                tv_ranking_points.setText(rankingTo.points);
                tv_ranking_rank.setText(rankingTo.rank);
                // A null or empty statement list adds nothing to the container.
                if (null != rankingTo.statement && rankingTo.statement.size() > 0) {
                    for (String content : rankingTo.statement) {
                        TextView tv = new TextView(getActivity());
                        // The dimension values are truncated to whole pixels: dp10px as left
                        // padding and dp30px as top padding.
                        tv.setPadding((int) getActivity().getResources().getDimension(R.dimen.dp10px),
                                (int) getActivity().getResources().getDimension(R.dimen.dp30px), 0, 0);
                        tv.setTextColor(Color.rgb(102, 102, 102));
                        tv.setText(content);
                        // Each line is appended below any children the container already holds.
                        ll_ranking_statement.addView(tv);
                    }
                }
            }
        }

        @Override
        protected boolean isDataNull() {
            // Always false, so the loaded data is never reported as empty; a null result is
            // skipped in onExecutEndSucess.
            return false;
        }

        /**
         * Only points, rank and statement are read in this class; store_name is parsed but not
         * shown.
         */
        private static class RankingTo {
            @SerializedName("store_name")
            public String store_name;
            @SerializedName("points")
            public String points;
            @SerializedName("rank")
            public String rank;
            @SerializedName("statement")
            public List<String> statement;
        }
    }
}
