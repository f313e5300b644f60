/*
 * A base fragment for an article screen. The subclass's getIntroData supplies the data, and
 * onExecuting parses its raw HTML into nodes using two config switches that subclasses can
 * override. onViewCreated must run first: it moves tv_content into a list header and sets the
 * ArticleContentView adapter. That adapter is backed by articleContent, the same list later passed
 * to binDataAuto. On success binData shows or hides the intro, sets the image base URL and passes
 * the parsed nodes on.
 */
package com.fendabex.comlib.ui.article;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.LoadListPullToRefreshFragment;
import com.fendabex.comlib.ui.view.ListFooterLoadView;
import com.fendabex.frame.task.StopAble;

import java.util.ArrayList;
import java.util.List;

public abstract class ArticleFragment extends
		LoadListPullToRefreshFragment<Object[]> {
	private ArticleContentView mArticleDetailView;
	/**
	 * Shared by reference with the adapter made in onViewCreated, so it is final and never swapped
	 * for another list.
	 */
	private final List<ArticleContentNodeModel> articleContent = new ArrayList<>();
	protected TextView tv_content;
	@Override
	protected int configLayoutResID() {
		return R.layout.fragment_article;
	}
	@Override
	protected ResponEntity<Object> onExecuting(Object[] param, StopAble sa) {
		ResponEntity<Object> re = getIntroData(param, sa);
		// getData must be an ArticleDataAdapter or null, or this cast throws.
		ArticleDataAdapter id = (ArticleDataAdapter) re.getData();
		if (id != null) {
			id.setArticleContentNodeModel(ArticleContentNodeModel.parser(
					id.getContentStr(), configIsParserSubTitle(),
					configIsTitleIndexInHead()));
			// The raw HTML is released once parsed, so getContentStr cannot be parsed a second
			// time.
			id.setContentStrNull();
		}
		return re;
	}
	
	/**
	 * Both defaults are true, so headings become Title rows and an index of them is placed at the
	 * top.
	 */
	protected boolean configIsParserSubTitle() {
		return true;
	}
	
	protected boolean configIsTitleIndexInHead() {
		return true;
	}

	@Override
	protected void onExecutEndSuccess(Object r , boolean hasNextPage) {
		boolean isDownPullRefresh = false;
		if (r != null) {
			ArticleDataAdapter mDiaryDetailTo = (ArticleDataAdapter) r;
			binData(mDiaryDetailTo);
		} else {
			// A null result passes null to binDataAuto with the same shared list.
			binDataAuto(articleContent, null, isDownPullRefresh);
		}
	}

	public void binData(ArticleDataAdapter mDiaryDetailTo) {
		boolean isDownPullRefresh = false;
		if (!StringUtils.isEmpty(mDiaryDetailTo.getIntro())) {
			tv_content.setText(mDiaryDetailTo.getIntro());
			tv_content.setVisibility(View.VISIBLE);
		}else{
			tv_content.setVisibility(View.GONE);
		}
		mArticleDetailView.setBaseUrl(mDiaryDetailTo.getBaseUrl());
		binDataAuto(articleContent,
				mDiaryDetailTo.getArticleContentNodeModels(),
				isDownPullRefresh);
	}
	@Override
	protected ListFooterLoadView initListFooterLoadView(ListView mListView) {
		return null;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The layout must use an ArticleContentView as its pull-to-refresh list, or this cast
		// fails.
		mArticleDetailView = (ArticleContentView) mPullToRefreshListView;
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content.setVisibility(View.GONE);
		// tv_content is taken out of the layout and wrapped as a list header, so the intro scrolls
		// with the content, and onClick adds the header count for it.
		ViewHelp.removeParentView(tv_content);
		ViewHelp.addHeaderView(mlistView,
				ViewHelp.warpFrameLayout(getActivity_(), tv_content));
		setAdapter(mArticleDetailView.initView(articleContent));
	}
	protected Context getActivity_() {
		return getActivity();
	}

	protected abstract ResponEntity<Object> getIntroData(Object[] param,
			StopAble sa);

	public interface ArticleDataAdapter {
		public void setArticleContentNodeModel(
				List<ArticleContentNodeModel> articleContentNodeModels);
		public List<ArticleContentNodeModel> getArticleContentNodeModels();
		public String getBaseUrl();
		void setContentStrNull();
		public String getContentStr();
		public String getIntro();
	}
}
