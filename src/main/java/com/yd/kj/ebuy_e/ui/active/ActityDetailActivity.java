/*
 * Shows one activity announcement as a pull-to-refresh article list and lets the user delete it.
 * The outer activity builds the fragment from the "actityId" intent extra. getParam builds a
 * {context, id} array, and onExecuting unpacks it in that order, fetches the record and parses its
 * HTML into article nodes. onExecutEndSuccess then fills the header, the title bar and the node
 * list. The right title button asks for confirmation and starts a DeleteTask; the shared
 * oldDeleteTask field stops a second delete from starting while one is running, and a successful
 * delete ends the activity after a tip dialog.
 */
package com.yd.kj.ebuy_e.ui.active;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.DateHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragmentC;
import com.fendabex.comlib.ui.article.ArticleContentNodeModel;
import com.fendabex.comlib.ui.article.ArticleContentView;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.ArrayList;
import java.util.List;

public class ActityDetailActivity extends BaseFragmentWrapActivity {
    public static class ActityDetailFragment extends LoadListPullToRefreshFragmentC<Object[]> implements View.OnClickListener, TitleBarView.TitlebarBC {
        private ActityDetailTo mActityDetailTo;
        private String actityId;

        private ArticleContentView mArticleDetailView;
        private View headView;
        private TitleBarView mTitleBarView;

        /**
         * Puts the id in the fragment arguments rather than a field, so initData can read it back
         * under the same "actityId" key after the fragment is re-created.
         */
        public static ActityDetailFragment getInstance(String actityId) {
            ActityDetailFragment f = new ActityDetailFragment();
            Bundle b = new Bundle();
            b.putString("actityId", actityId);
            f.setArguments(b);
            return f;
        }

        @Override
        protected void initData() {
            super.initData();
            this.actityId = getArguments().getString("actityId");
        }

        @Override
        protected int configLayoutResID() {
            return R.layout.activity_actity_detail;
        }

        @Override
        protected ListFooterLoadView initListFooterLoadView(final ListView mListView) {
            return null;
        }

        /**
         * Backing list handed to the ArticleContentView adapter in onViewCreated and refilled by
         * binDataAuto in onExecutEndSuccess.
         */
        private final List<ArticleContentNodeModel> articleContent = new ArrayList<>();


        @Override
        protected ResponEntity<Object> onExecuting(Object[] param, final StopAble sa) {
            // The index starts at -1 so each ++i reads slots 0 and 1 in the order getParam wrote
            // them.
            int i = -1;
            final Context c = (Context) param[++i];
            final String id = (String) param[++i];
            final ResponEntity<Object> re = ResponEntity.fromJson(Api.get_actity(c, id, sa), ActityDetailTo.class);
            if (re.getData() != null) {
                ActityDetailTo mDiaryDetailTo = (ActityDetailTo) re.getData();
                // A banner is appended as an img tag after the body, so it is parsed as the last
                // node; e.g. content "<p>Hi</p>" with banner "a.jpg" becomes "<p>Hi</p><img
                // src=\"a.jpg\"/>". A null content is first set to "" so the concatenation does
                // not start with the text "null".
                if (!StringUtils.isEmpty(mDiaryDetailTo.banner_image)) {
                    if (mDiaryDetailTo.content == null) mDiaryDetailTo.content = "";
                    mDiaryDetailTo.content += "<img src=\"" + mDiaryDetailTo.banner_image + "\"/>";
                }
                mDiaryDetailTo.contents = ArticleContentNodeModel.parser(mDiaryDetailTo.content, false, false);
                // Once parsed, the raw HTML is dropped; only contents is read from here on.
                mDiaryDetailTo.content = null;
            }
            return re;
        }

        @Override
        protected Object[] getParam(final int pageindex) {
            // The page index is ignored, so every load asks for the same single record.
            return new Object[]{MyApplication.getInstance(getActivity()), actityId};
        }

        @Override
        protected void onExecutEndSuccess(final Object r, final boolean hasNextPage) {
            if (r != null) {
                // The header was hidden in onViewCreated and appears only once a record has
                // arrived.
                headView.setVisibility(View.VISIBLE);
                mActityDetailTo = (ActityDetailTo) r;
                mArticleDetailView.setBaseUrl("");
                binDataAuto(articleContent, mActityDetailTo.contents, false);
                bindataHeadView();
                mTitleBarView.setTitleStr(mActityDetailTo.title);

            } else {
                binDataAuto(articleContent, null, false);
            }
        }

        @Override
        public void onViewCreated(final View view, final Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // The right-hand label is what onClickRight acts on.
            mTitleBarView = TitleBarView.initfrom(this).setTitleStr(getArguments().getString("title"));
            mTitleBarView.setRightStr("删除");
            mlistView.setBackgroundColor(Color.WHITE);
            // The layout's pull-to-refresh list must be an ArticleContentView, or this cast
            // throws.
            mArticleDetailView = (ArticleContentView) mPullToRefreshListView;
            setAdapter(mArticleDetailView.initView(articleContent));
            headView = findViewById(R.id.content_head);
            headView.setVisibility(View.GONE);
            // The header is detached from its layout parent before being added as a list header,
            // because a view can have only one parent.
            ViewHelp.removeParentView(headView);
            ViewHelp.addHeaderView(mlistView, headView);
            final ArticleContentView.ArticleDetailViewFactoryI mArticleDetailViewFactory = mArticleDetailView.getArticleDetailViewFactory();
            // Wraps the existing factory captured just above and forwards each of its three calls
            // to it unchanged.
            mArticleDetailView.setArticleDetailViewFactory(new ArticleContentView.ArticleDetailViewFactoryI() {
                @Override
                public View getView(final int position, final View convertView, final ViewGroup parent, final ArticleContentNodeModel am) {
                    final View v = mArticleDetailViewFactory.getView(position, convertView, parent, am);
                    return v;
                }

                @Override
                public void destroy() {
                    mArticleDetailViewFactory.destroy();
                }

                @Override
                public void setBaseUrl(final String files_url) {
                    mArticleDetailViewFactory.setBaseUrl(files_url);
                }
            });
        }


        private void bindataHeadView() {
            ((TextView) headView.findViewById(R.id.tv_title)).setText(mActityDetailTo.title);
            ((TextView) headView.findViewById(R.id.tv_date)).setText(DateHelp.toString(DateHelp.getDateFormatyyyy_MM_dd(), mActityDetailTo.getTime()));
        }


        @Override
        public void onDestroy() {
            // Guards against onDestroy running before onViewCreated has assigned the view.
            if (mArticleDetailView != null) {
                mArticleDetailView.destroy();
            }
            super.onDestroy();
        }

        @Override
        public void onClick(final View v) {

        }


        @Override
        public void onClickLeft(final View v) {
            getActivity().onBackPressed();
        }

        @Override
        public void onClickRight(final View v) {
            // Ignored until a record has loaded, and while a delete is still in flight.
            if (mActityDetailTo != null && oldDeleteTask == null) {
                ViewHelp.showAlertDialog(getActivity(), "删除该活动公告？", new Runnable() {
                    @Override
                    public void run() {
                        oldDeleteTask = new DeleteTask(application);
                        oldDeleteTask.execTask(new Object[]{application, mActityDetailTo.id});
                    }
                }, null);
            }
        }

        private DeleteTask oldDeleteTask;

        /**
         * Calls the delete endpoint for the loaded record. On success it shows the server message,
         * or a default text when that is empty, and the activity finishes when the dialog is
         * confirmed.
         */
        private class DeleteTask extends AutoAuthoTask<Object[], Void, ResponEntity<Void>> {


            public DeleteTask(final Context c) {
                super(DeleteTask.class.getName(), c, mTaskCollection);
            }

            @Override
            public void onPreExecute() {
                // Marks this task as the running one, so further right-button taps are ignored.
                oldDeleteTask = this;
                super.onPreExecute();
                ViewHelp.showTaskProgressBarDelayShow(getActivity(), "删除", false, this, null);
            }

            @Override
            public ResponEntity<Void> onExecuting(final Object[] param) {
                int ip = -1;
                final Context c = (Context) param[++ip];
                final String id = (String) param[++ip];

                // A null data class is passed because the reply carries no payload that is used.
                return ResponEntity.fromJson(Api.delete_actity(c, id, this), null);
            }

            @Override
            public void onEnd(final ResponEntity<Void> r, final boolean isCancel) {
                // The field is cleared only if it still points at this task, which lets a later
                // delete start.
                if (oldDeleteTask == this) oldDeleteTask = null;
                ViewHelp.disTaskProgressBar(this);
                // No tips or dialogs are shown after a cancel or once the fragment has exited.
                if (!isCancel && !ActityDetailFragment.this.isExit()) {
                    r.showTips(getActivity());
                    if (r.isSuccess()) {
                        ViewHelp.showAlertTipsDialog(getActivity(), StringUtils.isEmpty(r.getMsg()) ? "删除成功" : r.getMsg(), "确定", new Runnable() {
                            @Override
                            public void run() {
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        }

    }

    /**
     * Gson mapping of the detail reply. contents has no JSON name and is filled by onExecuting
     * from content.
     */
    public static class ActityDetailTo {
        @SerializedName("id")
        public String id;
        @SerializedName("title")
        public String title;
        @SerializedName("content")
        public String content;
        @SerializedName("add_time")
        private String add_time;
        @SerializedName("publish_time")
        private String publish_time;

        @SerializedName("banner_image")
        public String banner_image;

        public List<ArticleContentNodeModel> contents;
        @SerializedName("status")
        public String status;

        public String getTime() {
            return StringUtils.isEmpty(publish_time) ? add_time : publish_time;
        }
    }

    @Override
    protected Fragment createFragment(final Bundle savedInstanceState) {
        // The id is passed to the fragment as it stands; a missing extra gives a null id.
        return ActityDetailFragment.getInstance(getIntent().getStringExtra("actityId"));
    }
}
