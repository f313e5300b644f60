/*
 * Shows one help article, chosen by the "id" intent extra. The hosting activity sets the title bar
 * and a white content background. Its fragment, an ArticleFragment, loads the article through
 * Api.helpDetai and parses it into HelpDetailTo, which supplies the base URL, content and node
 * models that ArticleFragment uses. On success the fragment hides tv_content and replaces the
 * default title "帮助详情" with the article's own title.
 */
package com.yd.kj.ebuy_e.ui.my;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.article.ArticleContentNodeModel;
import com.fendabex.comlib.ui.article.ArticleFragment;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.frame.task.StopAble;
import com.yd.kj.ebuy_e.MyApplication;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.netapi.Api;

import java.util.List;

public class HelpDetailActivity extends BaseFragmentWrapActivity {
	private TitleBarView mTitleBarView;

	@Override
	protected int configeContentLayoutID() {
		return R.layout.content_title;
	}

	@Override
	protected Fragment createFragment(Bundle savedInstanceState) {
		// The id extra is passed through as it is, so a missing extra gives a null id.
		return HelpDetailFragment.getInstance(getIntent().getStringExtra("id"));
	}

	public static class HelpDetailFragment extends ArticleFragment {
		private String id;

		public static HelpDetailFragment getInstance(String id) {
			HelpDetailFragment f = new HelpDetailFragment();
			Bundle data = new Bundle();
			data.putString("id", id);
			f.setArguments(data);
			return f;
		}

		@Override
		protected void initData() {
			super.initData();
			// Reads the id back from the arguments; getParam sends it with each request.
			id = getArguments().getString("id");
		}

		@Override
		protected ResponEntity<Object> getIntroData(Object[] param, StopAble sa) {
			// Reads params in the order getParam builds them: Context, then id.
			int i=-1;
			Context c = (Context) param[++i];
			String id=(String) param[++i];// helpDetai(Context c,String id, StopAble sa)
			return ResponEntity.fromJson(Api.helpDetai(c, id, sa),
					HelpDetailTo.class);
		} 

		@Override
		protected void onExecutEndSuccess(Object r, boolean hasNextPage) {
			super.onExecutEndSuccess(r, hasNextPage);
			// Hides tv_content after the base class has handled the result. The cast means the
			// fragment must be hosted by HelpDetailActivity.
			tv_content.setVisibility(View.GONE);
			if (r != null) {
				((HelpDetailActivity) getActivity())
						.setTitle_(((HelpDetailTo) r).title);
			}
		}

		@Override
		protected Object[] getParam(int pageindex) {
			// Uses the MyApplication instance as the Context for the request.
			return new Object[] { MyApplication.getInstance(getActivity()), id };
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mTitleBarView has to be set before setTitle_ is called, both here and later when the
		// fragment loads.
		mTitleBarView = TitleBarView.initfromForceAttachBack(HelpDetailActivity.this).setBtnLeftIc(
				R.drawable.btn_back);
		setTitle_("帮助详情");
		findViewById(R.id.content).setBackgroundResource(R.color.white);
	}

	/**
	 * Package-private so that the nested fragment can call it once the article title arrives.
	 */
	void setTitle_(String s) {
		mTitleBarView.setTitleStr(s);
	}

	/**
	 * Adapts the Gson-parsed help article to ArticleFragment. link serves as the base URL, and the
	 * intro is always empty.
	 */
	private static class HelpDetailTo implements ArticleFragment.ArticleDataAdapter {
		@SerializedName("article_id")
		public String article_id;
		@SerializedName("cate_id")
		public String cate_id;
		@SerializedName("store_id")
		public String store_id;
		@SerializedName("title")
		public String title;
		@SerializedName("content")
		public String content;
		@SerializedName("link")
		public String link;
		@SerializedName("add_time")
		public String add_time;
		@SerializedName("code")
		public String code;
		@SerializedName("sort_order")
		public String sort_order;
		@SerializedName("if_show")
		public String if_show;

		@Override
		public String getBaseUrl() {
			return link;
		}

		@Override
		public String getIntro() {
			return "";
		}

		@Override
		public String getContentStr() {
			return content;
		}

		@Override
		public void setContentStrNull() {
			// Clears the raw content string. The parsed node list is kept apart in articleContent,
			// through the setter and getter below.
			content = null;
		}

		@Override
		public void setArticleContentNodeModel(
				List<ArticleContentNodeModel> articleContent) {
			this.articleContent = articleContent;
		}

		@Override
		public List<ArticleContentNodeModel> getArticleContentNodeModels() {
			return articleContent;
		}

		private List<ArticleContentNodeModel> articleContent;

	}
}
