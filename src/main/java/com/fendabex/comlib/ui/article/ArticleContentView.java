/*
 * A pull-to-refresh list that shows the node list built by ArticleContentNodeModel. initView
 * stores the node list and a view factory, and returns an adapter. The adapter reads that same
 * list on every call, so later changes to the list show up after the adapter is notified. The
 * adapter gives each node type its own view type, so the factory gets a recycled view of the
 * matching kind to reuse. TitleIndex rows are clickable and scroll the list to the Title they
 * point at.
 */
package com.fendabex.comlib.ui.article;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.fendabex.comlib.R;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.ImageViewLoadHelpFill;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.article.ArticleContentNodeModel.Type;

import java.util.List;

public class ArticleContentView extends PullToRefreshListView {

	private List<ArticleContentNodeModel> articleContent;
	private ArticleDetailViewFactoryI mArticleDetailViewFactory;

	public ArticleContentView(Context context) {
		super(context);
	}

	public ArticleContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void destroy() {
		if (mArticleDetailViewFactory != null)
			mArticleDetailViewFactory.destroy();
	}

	/**
	 * The caller must set the returned adapter on the list; nothing here attaches it.
	 */
	public MAdapter initView(ArticleDetailViewFactoryI af,
			List<ArticleContentNodeModel> articleContent) {
		this.setArticleDetailViewFactory(af);
		this.articleContent = articleContent;
		setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		return new MAdapter();
	}

	public MAdapter initView(List<ArticleContentNodeModel> articleContent) {
		// The factory is built from this view's context, and the inner call's adapter is dropped
		// in favour of a new one backed by the same list.
		initView(new ArticleDetailViewFactory(getContext()), articleContent);
		return new MAdapter();
	}

	/**
	 * The factory must already be set through initView or setArticleDetailViewFactory, or this
	 * call throws a NullPointerException.
	 */
	public void setBaseUrl(String files_url) {
		getArticleDetailViewFactory().setBaseUrl(files_url);
	}

	public void setArticleDetailViewFactory(ArticleDetailViewFactoryI af) {
		mArticleDetailViewFactory = af;
	}

	public ArticleDetailViewFactoryI getArticleDetailViewFactory() {
		return mArticleDetailViewFactory;
	}

	public interface ArticleDetailViewFactoryI {
		public View getView(int position, View convertView, ViewGroup parent,
				ArticleContentNodeModel o);

		public void setBaseUrl(String files_url);

		public void destroy();
	}

	public class ArticleDetailViewFactory implements ArticleDetailViewFactoryI,
			OnClickListener {
		private ImageViewLoadHelpFill mImageViewLoadHelp;
		private int _34px;
		private int textColor;
		private int textSize;
		private String files_url;
		private Context context;

		public ArticleDetailViewFactory(Context c) {
			this.context = c;
			_34px = context.getResources().getDimensionPixelSize(R.dimen.dp34px);
			// Images are sized for the screen width minus the same _34px margin on each side that
			// text rows use as padding.
			mImageViewLoadHelp = new ImageViewLoadHelpFill(context, context.getResources().getDisplayMetrics().widthPixels - _34px
					* 2);
			textColor = c.getResources().getColor(R.color._7d7d7d);
			textSize = context.getResources().getDimensionPixelSize(R.dimen.sp27px);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent,
				ArticleContentNodeModel am) {
			// Each casting branch relies on MAdapter giving every type its own view type, so
			// convertView is null or was made by the same branch.
			if (am.type == Type.Img || am.type == Type.video) {

				ImageView iv = (ImageView) convertView;
				if (iv == null) {
					iv = new ImageView(context);
					iv.setBackgroundColor(Color.WHITE);
					iv.setLayoutParams(new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					ViewHelp.setViewHeigth(iv, mImageViewLoadHelp.getWidth());
					convertView = iv;
				}
				// The image address is the base URL joined to the src text; a null base URL adds
				// nothing, so the src is used as it is.
				mImageViewLoadHelp.setImage(iv, (files_url == null ? ""
						: files_url) + am.content.toString());
			} else if (am.type == Type.Title) {
				TextView t = (TextView) convertView;
				if (t == null) {
					t = (TextView) LayoutInflater.from(context).inflate(
							R.layout.item_title, parent, false);
					t.setBackgroundColor(Color.WHITE);
					convertView = t;
				}
				t.setText(am.content.toString());
			} else if (am.type == Type.TitleIndex) {
				TextView t = (TextView) convertView;
				if (t == null) {
					t = (TextView) LayoutInflater.from(context).inflate(
							R.layout.item_title, parent, false);
					t.setCompoundDrawables(
							null,
							null,
							ViewHelp.getDrawableBounds(
									ArticleContentView.this.getContext(),
									R.drawable.ic_more_down), null);
					t.setBackgroundResource(R.drawable.sl_bg_line_white_bottom);

					int $34px = ViewHelp.getPX(ArticleContentView.this.getContext(), R.dimen.dp34px);
					t.setPadding($34px, t.getPaddingTop(), $34px,
							t.getPaddingBottom());
					// Only TitleIndex rows get this listener, and onClick reads the node back from
					// the tag set below.
					t.setOnClickListener(this);
					convertView = t;
				}
				t.setText(((Object[]) am.content)[1].toString());

			} else {
				TextView t = (TextView) convertView;
				if (t == null) {
					t = new TextView(context);
					t.setBackgroundColor(Color.WHITE);
					AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT);
					convertView = t;
					t.setLayoutParams(layoutParams);
					t.setPadding(_34px, 0, _34px, 0);
					t.setTextColor(textColor);
					t.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
					t.setLineSpacing(0, 1.3f);
				}
				t.setText(am.content.toString());
			}
			// The tag is reset on every bind, so a recycled row always points at the node it
			// currently shows.
			convertView.setTag(am);
			return convertView;
		}

		@Override
		public void destroy() {
			if (mImageViewLoadHelp != null)
				mImageViewLoadHelp.destroy();
		}

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			ArticleContentNodeModel o = (ArticleContentNodeModel) v.getTag();
			if (o.type == Type.TitleIndex) {
				Object[] os = (Object[]) o.content;
				// The list is made focusable and focused before the jump.
				getRefreshableView().setFocusable(true);
				getRefreshableView().setFocusableInTouchMode(true);
				getRefreshableView().requestFocus();
				getRefreshableView().requestFocusFromTouch();
				// The stored index counts content nodes only, so header views such as the intro
				// are added to get the ListView position. The target row is placed at the top
				// edge.
				getRefreshableView().setSelectionFromTop(
						((int) os[0])
								+ getRefreshableView().getHeaderViewsCount(), 0);
			}
		}

		@Override
		public void setBaseUrl(String files_url) {
			this.files_url = files_url;
		}

	}

	public class MAdapter extends BaseAdapter {

		private MAdapter() {
		}

		@Override
		public int getViewTypeCount() {
			// Five types (including video) give five recycle pools, and each ordinal is a valid
			// view type below that count.
			return ArticleContentNodeModel.Type.values().length;
		}

		@Override
		public int getItemViewType(int position) {
			return articleContent.get(position).type.ordinal();
		}

		@Override
		public int getCount() {
			// The count comes from CollectionHelp.getSize rather than size() directly.
			return CollectionHelp.getSize(articleContent);
		}

		@Override
		public Object getItem(int position) {
			return articleContent.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mArticleDetailViewFactory.getView(position, convertView,
					parent, articleContent.get(position));
		}

	}
}
