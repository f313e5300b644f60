/*
 * Static Android UI helpers covering resource sizes, view lookup by name, custom toasts,
 * layout-based confirm dialogs, progress dialogs kept under a string key, fragment transactions,
 * the soft keyboard and list header or footer wrapping. Overloads of showTipsView,
 * showAlertDialog, showTaskProgressBar and inflate fill in defaults and call their fullest
 * variant. Progress dialogs are created and later dismissed through ProgressDialogHelp by the same
 * key. For a Task that key is getSerialNum() + getId(), so showTaskProgressBar and
 * disTaskProgressBar must build it identically for a dismiss to find its dialog.
 */
package com.fendabex.comlib.help;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewParent;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fendabex.comlib.R;
import com.fendabex.frame.task.Task;

import eu.inmite.android.lib.validations.form.FormValidator;
import eu.inmite.android.lib.validations.form.callback.SimpleErrorPopupCallback;

public class ViewHelp {

	/**
	 * 获取尺寸资源的像素值
	 */
	public static int getPX(Context c, int id) {
		return c.getResources().getDimensionPixelSize(id);
	}

	/**
	 * 根据id名获取View
	 * 
	 * @param type
	 *            id名前缀
	 * @param name
	 *            id名后缀
	 * @return
	 */
	public static <T extends View> T findViewById(View v, String type,
			String name) {
		Context c = v.getContext();
		Resources res = c.getResources();
		// The id name is the plain concatenation of prefix and suffix, e.g. "tv_" + "name" looks
		// up R.id.tv_name. An unknown name yields id 0, and the cast is unchecked, so a wrong view
		// type fails only where the caller assigns the result.
		int id = res.getIdentifier(type + name, "id", c.getPackageName());
		T t = (T) v.findViewById(id);
		return t;
	}

	public static void setSelectorNull(AbsListView listView) {
		Context c = listView.getContext();
		// A transparent colour resource is used as the selector drawable, so pressed and selected
		// rows show no highlight.
		listView.setSelector(c.getResources().getDrawable(R.color.transparen));
	}

	public static void setViewWidthHeigth(View v, int w, int h) {
		// The view must already carry layout params, from a parent or from setLayoutParams, or
		// this line throws; requestLayout makes the new size take effect.
		LayoutParams l = v.getLayoutParams();
		l.height = h;
		l.width = w;
		v.requestLayout();
	}

	public static void setViewHeigth(View v, int h) {
		LayoutParams l = v.getLayoutParams();
		l.height = h;
		v.requestLayout();
	}

	public static void setViewWidth(View v, int w) {
		LayoutParams l = v.getLayoutParams();
		l.width = w;
		v.requestLayout();
	}

	public static Drawable getDrawableBounds(Context c, int id) {
		Drawable d = c.getResources().getDrawable(id);
		if (d != null) {
			// Bounds are set to the intrinsic size because TextView.setCompoundDrawables draws
			// nothing for a drawable without bounds.
			d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		}
		return d;
	}

	public static Toast showTipsView(Context context, String tips) {
		return showTipsView(context, tips, Toast.LENGTH_SHORT);
	}

	public static Toast showTipsViewLong(Context context, String tips) {
		return showTipsView(context, tips, Toast.LENGTH_LONG);
	}

	public static Toast showTipsView(final Context context, final String tips,
			int duration) {
		Toast toast = null;
		// An empty message shows nothing and returns null, so callers must allow a null Toast.
		if (StringUtils.isEmpty(tips)) {
			return toast;
		}
		// Any failure while building or showing the toast is swallowed and reported as a null
		// return.
		try {
			toast = Toast.makeText(context, tips, duration);
			toast.setGravity(Gravity.CENTER, 0, 0);
			TextView tv = new TextView(context);
			tv.setText(tips);
			tv.setTextColor(context.getResources().getColor(R.color.white));
			tv.setBackgroundResource(R.drawable.bg_corners_9000_12);
			int px20 = context.getResources().getDimensionPixelSize(
					R.dimen.dp20px);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
			tv.setGravity(Gravity.CENTER);
			tv.setPadding(px20, px20, px20, px20);
			tv.setMinWidth(context.getResources().getDimensionPixelSize(
					R.dimen.dp260px));
			// The custom centred TextView replaces the default toast view, while the duration from
			// makeText is kept.
			toast.setView(tv);
			toast.show();

		} catch (Exception e) {
			toast = null;
		}
		return toast;

	}

	public static Dialog showDialog(Context c) {
		Dialog ad = new Dialog(c, R.style.AppTheme_dialog);
		ad.setCanceledOnTouchOutside(true);
		ad.show();
		return ad;
	}

	public static Dialog showAlertDialog(Context context,
			int layoutContentID, CharSequence tips, String okBtn,
			String cancleBtn, final Runnable okRun, final Runnable cancleRun) {
		// The dialog is shown before its content is set, and the buttons are then looked up in
		// that content through the window.
		final Dialog ad = showDialog(context);
		final Window window = ad.getWindow();
		ad.setContentView(layoutContentID);
		TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
		if (tv_tips != null) {
			tv_tips.setText(tips);
		}
		// The layout must contain tv_ok, which is used without a null check, while tv_tips and
		// tv_cancle are optional.
		final TextView tv_ok = (TextView) window.findViewById(R.id.tv_ok);
		final TextView tv_cancle = (TextView) window.findViewById(R.id.tv_cancle);
		if (okBtn != null) {
			tv_ok.setText(okBtn);
		}
		// An empty label hides the button, so one layout serves both one-button and two-button
		// dialogs.
		tv_ok.setVisibility(StringUtils.isEmpty(okBtn) ? View.GONE
				: View.VISIBLE);
		if (tv_cancle != null) {
			if (cancleBtn != null) {
				tv_cancle.setText(cancleBtn);
			}
			tv_cancle.setVisibility(StringUtils.isEmpty(cancleBtn) ? View.GONE
					: View.VISIBLE);
		}
		View.OnClickListener oc = new View.OnClickListener() {

			public void onClick(View view) {
				// Any click other than tv_ok counts as cancel, and the dialog closes after
				// whichever runnable ran. A back press or an outside touch closes it without
				// running either one.
				if (view.getId() == R.id.tv_ok) {
					if (okRun != null) {
						okRun.run();
					}
				} else {
					if (cancleRun != null) {
						cancleRun.run();
					}
				}
				ad.dismiss();

			}
		};
		tv_ok.setOnClickListener(oc);
		if (tv_cancle != null) {
			tv_cancle.setOnClickListener(oc);
		}
		return ad;
	}

	public static Dialog showAlertTipsDialog(Context context,
			CharSequence tips, String okBtn, final Runnable okRun) {
		// With a null cancel label and no cancel runnable, only the ok path remains.
		return showAlertDialog(context, R.layout.dialog_common_alert_tips, tips,
				okBtn, null, okRun, null);
	}

	public static Dialog showAlertDialog(Context context,
			CharSequence tips, String okBtn, String cancleBtn,
			final Runnable okRun, final Runnable cancleRun) {
		return showAlertDialog(context, R.layout.dialog_common_alert, tips,
				okBtn, cancleBtn, okRun, cancleRun);
	}

	public static Dialog showAlertDialog(Context context,
			CharSequence tips, final Runnable okRun, final Runnable cancleRun) {
		// The default button labels are the Chinese words for confirm and cancel.
		return showAlertDialog(context, tips, "确认", "取消", okRun, cancleRun);
	}

	public static void setError(TextView t, CharSequence error) {
		if (t != null) {
			// Focus is forced in touch mode so the error popup attached to the field becomes
			// visible.
			t.setFocusableInTouchMode(true);
			t.requestFocus();
			t.setError(error);
		}
	}

	public static void focus(View t) {
		if (t != null) {
			t.setFocusable(true);
			t.setFocusableInTouchMode(true);
			t.requestFocus();
			t.requestFocusFromTouch();
		}
	}

	public static View inflate(Context c, int id, ViewGroup paren) {
		return inflate(c, id, paren, -1, -1);
	}

	public static View inflate(Context c, int id, ViewGroup paren, int w, int h) {
		// When the parent is non-null, LayoutInflater attaches the view and returns the parent
		// rather than the inflated view.
		View mView = LayoutInflater.from(c).inflate(id, paren);
		if (paren == null) {
			// Without a parent the XML root params are dropped, so w and h are applied; the
			// defaults of -1 mean MATCH_PARENT both ways.
			mView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
		}
		return mView;
	}

	public static boolean FormValidatorDefault(Object obj, Context context) {
		// Errors are shown through a popup callback, and the method returns whether every
		// annotated field of obj passed.
		return FormValidator.validate(context, obj, new SimpleErrorPopupCallback(
				context, true));
	}

	public static ProgressDialog showTaskProgressBarDelayShow(
			Activity context, String tips, boolean isCancelAble,
			Task<?, ?, ?> task, Runnable cancel) {
		// The 1500 ms delay lets tasks that finish quickly be dismissed before any dialog appears.
		return showTaskProgressBar(context, tips, isCancelAble, task,
				1500, cancel);
	}

	public static ProgressDialog showTaskProgressBar(Context context,
			String tips, boolean isCancelAble, Task<?, ?, ?> task) {
		return showTaskProgressBar(context, tips, isCancelAble, task, 0, null);
	}

	public static ProgressDialog showTaskProgressBar(Context context,
			String tips, boolean isCancelAble, Task<?, ?, ?> task,
			Runnable cancel) {
		return showTaskProgressBar(context, tips, isCancelAble, task, 0, cancel);
	}

	public static ProgressDialog showTaskProgressBar(Context context,
			String tips, boolean isCancelAble, Task<?, ?, ?> task,
			int delayMillis) {
		return showTaskProgressBar(context, tips, isCancelAble, task,
				delayMillis, null);
	}

	public static ProgressDialog showTaskProgressBar(Context context,
			String tips, boolean isCancelAble, final Task<?, ?, ?> task,
			int delayMillis, final Runnable cancel) {
		// The key is string concatenation and must match the key built in disTaskProgressBar.
		final String id = task.getSerialNum() + task.getId();
		ProgressDialogHelp d = createProgressBar(context, tips, id);
		d.setCancelable(isCancelAble);
		d.setOnCancelListener(new DialogInterface.OnCancelListener() {

			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog, by back press when cancelable, also cancels the task
				// before the optional callback runs.
				task.cancel();
				if (cancel != null) {
					cancel.run();
				}
			}
		});
		if (delayMillis > 0) {
			// The Handler binds to the calling thread's looper, so this must run on a looper
			// thread such as the main thread.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					// The dialog is looked up again by id when the delay ends. If disProgressBar
					// ran first, the lookup misses and nothing is shown; show errors, e.g. from a
					// finished activity, are ignored.
					ProgressDialog pd = ProgressDialogHelp
							.getDialog(id);
					if (pd != null) {
						try {
							pd.show();
						} catch (Exception e) {
						}

					}
				}
			}, delayMillis);
		} else {
			d.show();
		}
		// In the delayed case the returned dialog may not be showing yet.
		return d;
	}

	public static ProgressDialogHelp createProgressBar(Context context,
			String tips, String id) {
		ProgressDialogHelp d = ProgressDialogHelp.create(context, id);
		d.setMessage(tips);
		return d;
	}

	public static ProgressDialog showProgressBar(Context context, String tips,
			String id) {
		ProgressDialogHelp d = createProgressBar(context, tips, id);
		d.show();
		return d;
	}

	public static void disProgressBar(String id) {
		ProgressDialogHelp.Dismiss(id);
	}

	public static void disTaskProgressBar(final Task<?, ?, ?> task) {
		ProgressDialogHelp.Dismiss(task.getSerialNum() + task.getId());
	}

	public static void replace(FragmentManager fm, Fragment f, int id,
			boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		// replace removes the fragments already in the container; the back-stack entry has no
		// name.
		ft.replace(id, f);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void show(FragmentManager fm, Fragment f, int id,
			boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		// add places the fragment over the existing ones without removing them.
		ft.add(id, f);
		if (addToBackStack) {
			ft.addToBackStack(null);
		}
		ft.commit();
	}

	public static void showTips(Context c, String tips) {
		Toast.makeText(c, tips, Toast.LENGTH_SHORT).show();
	}

	public static void showTipsLong(Context c, String tips) {
		Toast.makeText(c, tips, Toast.LENGTH_LONG).show();
	}

	public static Dialog showSingleList(Context c, String[] mItems,
			DialogInterface.OnClickListener bc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// With setItems, a tap dismisses the dialog automatically.
		builder.setItems(mItems, bc);
		AlertDialog ad = builder.create();
		ad.show();
		return ad;
	}

	public static Dialog showSingleChoiceList(Context c,
			String[] mItems, int checkedItem, DialogInterface.OnClickListener bc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(c);
		// With setSingleChoiceItems the dialog stays open after a tap; a checkedItem of -1 selects
		// nothing.
		builder.setSingleChoiceItems(mItems, checkedItem, bc);
		AlertDialog ad = builder.create();
		ad.show();
		return ad;
	}

	@TargetApi(android.os.Build.VERSION_CODES.JELLY_BEAN)
	public static void setBackground(View v, Drawable d) {
		// View.setBackground exists only from API 16, so older devices use the deprecated call.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			v.setBackground(d);
		} else {
			v.setBackgroundDrawable(d);
		}
	}

	public static View removeParentView(View v) {
		ViewParent cp = v.getParent();
		if (cp != null) {
			((ViewGroup) cp).removeView(v);
		}
		return v;
	}

	public static void hideSoftInputFromWindow(Context c, EditText editText) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// If editText is not attached to a window its token is null and no keyboard is hidden.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInputFromInputMethod(Context c,
			EditText editText) {
		InputMethodManager imm = (InputMethodManager) c
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	public static FrameLayout warpFrameLayout(Context c, View v) {
		FrameLayout flv = new FrameLayout(c);
		// The wrapper fills the width and wraps the content height, so it suits list headers and
		// footers.
		flv.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		if (v != null) {
			flv.addView(v);
		}
		return flv;
	}

	public static void addHeaderView(ListView listView, View v) {
		// ListView requires AbsListView.LayoutParams on headers and footers. The view is added
		// with no data and is not selectable, so taps do not act as item clicks.
		ViewNeedIsAbsListView(v);
		listView.addHeaderView(v, null, false);
	}

	public static void addFooterView(ListView listView, View v) {
		ViewNeedIsAbsListView(v);
		listView.addFooterView(v, null, false);
	}

	public static void ViewNeedIsAbsListView(View v) {
		ViewGroup.LayoutParams ll = v.getLayoutParams();
		if (!(ll instanceof AbsListView.LayoutParams)) {
			if (ll != null) {
				// The copy constructor keeps the existing width and height.
				ll = new AbsListView.LayoutParams(ll);
			} else {
				ll = new AbsListView.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		v.setLayoutParams(ll);
	}


	public static Dialog showAlertDialogPic(Context context,
			int layoutContentID, CharSequence tips,String img_url) {
		final Dialog ad = showDialog(context);
		final Window window = ad.getWindow();
		ad.setContentView(layoutContentID);
		TextView tv_tips = (TextView) window.findViewById(R.id.tv_tips);
		ImageView img_head = (ImageView) window.findViewById(R.id.img_head);
		if (tv_tips != null) {
			tv_tips.setText(tips);
		}

		if(!TextUtils.isEmpty(img_url)){
			// The image loader is sized from the dp350px dimension, and the image loads only when
			// a URL is given.
			ImageViewLoadHelp mImageViewLoadHelp = new ImageViewLoadHelp(context, ViewHelp.getPX(context, R.dimen.dp350px), null);
			mImageViewLoadHelp.setImage(img_head, img_url);
		}
		// No buttons are wired in this variant, so the dialog closes through cancel, from back or
		// an outside touch as set in showDialog.
		ad.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		return ad;
	}
}
