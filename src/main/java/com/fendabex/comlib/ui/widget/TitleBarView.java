/*
 * A title bar inflated from a layout, with a center title, left and right text or image buttons,
 * and a network warning tip. Static helpers find the bar by its titlebar id in an activity or
 * fragment, and some also attach a TitlebarBC that receives left and right clicks. While attached
 * to a window with listening on, the bar registers with the application's network state listener.
 * onNetworkStateChange adds or removes the tip, and clicking the tip opens system settings. Texts
 * come from styled attributes, setters, or intent extras written by applyStrToIntent and read by
 * setStrFormBundle.
 */
package com.fendabex.comlib.ui.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.MyApplicationL;
import com.fendabex.comlib.NetworkStateListener;
import com.fendabex.comlib.R;

public class TitleBarView extends LinearLayout implements View.OnClickListener,
		NetworkStateListener {

	public TextView tx_left, tx_right, text_title;
	public ImageView img_left, img_right;
	private FrameLayout fl_titleBar;
	private View fl_left, fl_right;

	private ViewGroup content;
	private TitlebarBC bc;
	private View tv_nonet_tips;

	/**
	 * Uses the activity as the callback when it implements TitlebarBC; otherwise the left button
	 * calls onBackPressed and the right does nothing. The layout must contain a TitleBarView, or
	 * tc is null and the call throws.
	 */
	public static TitleBarView initfromForceAttachBack(final Activity activity) {
		TitleBarView tc = (TitleBarView) activity.findViewById(R.id.titlebar);
		if (activity instanceof TitlebarBC) {
			tc.setTitlebarBC((TitlebarBC) activity);
		} else {
			tc.setTitlebarBC(new TitlebarBC() {
				public void onClickRight(View v) {
				}

				@Override
				public void onClickLeft(View v) {

					activity.onBackPressed();
				}
			});
		}
		return tc;
	}

	/**
	 * Same as the activity version, but the fragment's view must already exist, so call it from
	 * onViewCreated or later.
	 */
	public static TitleBarView initfromForceAttachBack(final Fragment fragment) {
		TitleBarView tc = (TitleBarView) fragment.getView().findViewById(
				R.id.titlebar);
		if (fragment instanceof TitlebarBC) {
			tc.setTitlebarBC((TitlebarBC) fragment);
		} else {
			tc.setTitlebarBC(new TitlebarBC() {
				public void onClickRight(View v) {
				}

				@Override
				public void onClickLeft(View v) {

					fragment.getActivity().onBackPressed();
				}
			});
		}
		return tc;
	}
	
	/**
	 * 获取bar
	 */
	public static TitleBarView init(Activity a) {
		TitleBarView tc = (TitleBarView) a.findViewById(R.id.titlebar);
		return tc;
	}
	/**
	 * The activity must implement TitlebarBC, or the cast throws ClassCastException.
	 */
	public static TitleBarView initfrom(Activity a) {
		TitleBarView tc = (TitleBarView) a.findViewById(R.id.titlebar);
		tc.setTitlebarBC((TitlebarBC) a);
		return tc;
	}

	public static TitleBarView init(Fragment f) {
		TitleBarView t = (TitleBarView) f.getView().findViewById(R.id.titlebar);
		return t;
	}

	public static TitleBarView initfrom(Fragment f) {
		TitleBarView t = (TitleBarView) f.getView().findViewById(R.id.titlebar);
		t.setTitlebarBC((TitlebarBC) f);
		return t;
	}

	public TextView getTx_right() {
		return tx_right;
	}

	@TargetApi(16)
	public TitleBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);

		// Inflating with this as root attaches the layout and returns this bar, so content is the
		// bar itself, and the network tip is later added below the inflated children.
		content = (ViewGroup) LayoutInflater.from(getContext()).inflate(
				R.layout.include_title_bar, this);
		// Gives the bar the fixed id the static helpers look up, replacing any id set in XML.
		setId(R.id.titlebar);

		fl_titleBar = (FrameLayout) content.findViewById(R.id.fl_titleBar);
		text_title = (TextView) findViewById(R.id.tv_title);

		fl_left = findViewById(R.id.fl_left);
		fl_right = findViewById(R.id.fl_right);
		fl_left.setOnClickListener(this);
		fl_right.setOnClickListener(this);
		tx_left = (TextView) findViewById(R.id.tx_left);
		tx_right = (TextView) findViewById(R.id.tx_right);
		img_left = (ImageView) findViewById(R.id.img_left);
		img_right = (ImageView) findViewById(R.id.img_right);
		// Image buttons start hidden and become visible only when a drawable attribute or a
		// positive resource id is given.
		img_left.setVisibility(GONE);
		img_right.setVisibility(GONE);


		TypedArray typedArray = getContext().getTheme()
				.obtainStyledAttributes(attrs, R.styleable.titlebar, 0, 0);
		int n = typedArray.getIndexCount();
		for (int i = 0; i < n; i++) {
			int attr = typedArray.getIndex(i);
			if (attr == R.styleable.titlebar_titlestr) {
				setTitleStr(typedArray.getString(attr));
			} else if (attr == R.styleable.titlebar_leftstr) {
				setLeftStr(typedArray.getString(attr));
			} else if (attr == R.styleable.titlebar_rightstr) {
				setRightStr(typedArray.getString(attr));
			} else if (attr == R.styleable.titlebar_button_left) {
				img_left.setImageDrawable(typedArray.getDrawable(attr));
				img_left.setVisibility(VISIBLE);
			} else if (attr == R.styleable.titlebar_button_right) {

				img_right.setImageDrawable(typedArray.getDrawable(attr));
				img_right.setVisibility(VISIBLE);
			}
		}
		typedArray.recycle();
	}

	public void setTitlebarBC(TitlebarBC bc) {
		this.bc = bc;
	}

	/**
	 * These keys are the ones setStrFormBundle reads back.
	 */
	public static void applyStrToIntent(Intent in, String title, String leftstr,
			String rightstr) {
		in.putExtra("title", title);
		in.putExtra("leftstr", leftstr);
		in.putExtra("rightstr", rightstr);
	}

	/**
	 * 字符传过来的
	 */
	public void setStrFormBundle(Bundle b) {
		if (b != null) {
			String title = b.getString("title");
			if (title != null) {
				setTitleStr(title);
			}
			title = b.getString("leftstr");
			if (title != null) {
				setLeftStr(title);
			}
			title = b.getString("rightstr");
			if (title != null) {
				setRightStr(title);
			}
		}
	}

	public TitleBarView setBtnLeftIc(int resid) {
		setBtnIc(img_left, resid);
		return this;
	}

	public TitleBarView setBtnRightIc(int resid) {
		setBtnIc(img_right, resid);
		return this;
	}

	private void setBtnIc(ImageView img_left, int resid) {
		// Zero or negative ids hide the button and clear its image; 0 is never a valid resource
		// id.
		if (resid < 1) {
			img_left.setVisibility(View.GONE);
			img_left.setImageDrawable(null);
		} else {
			img_left.setVisibility(View.VISIBLE);
			img_left.setImageResource(resid);
		}
	}

	/**
	 * 设置Title
	 */
	public TitleBarView setTitleStr(String s) {
		text_title.setText(s);
		// A null string hides the text view, while an empty string keeps it visible with no text.
		text_title.setVisibility(s == null ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * 设置左边按钮
	 */

	public TitleBarView setLeftStr(String s) {
		tx_left.setText(s);
		tx_left.setVisibility(s == null ? View.GONE : View.VISIBLE);
		return this;
	}

	/**
	 * 设置右边标题按钮
	 */
	public TitleBarView setRightStr(String s) {
		tx_right.setText(s);
		tx_right.setVisibility(s == null ? View.GONE : View.VISIBLE);
		return this;
	}

	@Override
	public void onClick(View arg0) {

		int id = arg0.getId();
		if (id == R.id.fl_left) {
			if (bc != null)
				bc.onClickLeft(arg0);
		} else if (id == R.id.fl_right) {
			if (bc != null)
				bc.onClickRight(arg0);
		} else if (arg0 == tv_nonet_tips) {
			// API levels above 10 open the general settings screen; older ones open the wireless
			// settings.
			if (Build.VERSION.SDK_INT > 10)
				getContext()
						.startActivity(new Intent(Settings.ACTION_SETTINGS));
			else {
				getContext().startActivity(
						new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			}
		}

	}


	/**
	 * The tip is inflated once on the first offline report, then removed and dropped on reconnect,
	 * so repeated reports of the same state do nothing.
	 */
	public void onNetworkStateChange(boolean isNetworkOK) {
		if (!isNetworkOK) {
			if (tv_nonet_tips == null) {
				tv_nonet_tips = LayoutInflater
						.from(getContext())
						.inflate(R.layout.include_title_bar_notnet_tips,
								content, false);

				content.addView(tv_nonet_tips);
				tv_nonet_tips.setClickable(true);
				tv_nonet_tips.setOnClickListener(this);
			}
		} else if (tv_nonet_tips != null) {
			content.removeView(tv_nonet_tips);
			tv_nonet_tips = null;
		}

	}

	/**
	 * When true, the bar registers itself on attach and unregisters on detach.
	 */
	private boolean isListenerNetworkState=true;
	/**
	 * Registers or unregisters at once only when the flag changes. Turning listening off also
	 * removes any shown tip by reporting the network as available.
	 */
	public void setIsListenerNetworkState(boolean is) {
		if(isListenerNetworkState!=is){
			isListenerNetworkState=is;
			if(isListenerNetworkState){
				MyApplicationL.getInstance(getContext())
				.registerNetworkStateListener(this);
			}else{
				MyApplicationL.getInstance(getContext())
				.unRegisterNetworkStateListener(this);
			}
		}
		
		if (!is) {
			onNetworkStateChange(true);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if(isListenerNetworkState){
			MyApplicationL.getInstance(getContext())
			.registerNetworkStateListener(this);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isListenerNetworkState) {
			MyApplicationL.getInstance(getContext())
			.unRegisterNetworkStateListener(this);
		}

	}

	/**
	 * Callback for the left and right button areas; the view passed is the fl_left or fl_right
	 * container, not the text or image inside it.
	 */
	public interface TitlebarBC {
		void onClickRight(View v);

		void onClickLeft(View v);
	}

	public void setLeftBackground(int resid) {
		fl_left.setBackgroundResource(resid);
	}
	public void setRightBackground(int resid) {
		fl_right.setBackgroundResource(resid);
	}
	public void setTitleBarBackground(int resid) {
		fl_titleBar.setBackgroundResource(resid);
	}
}
