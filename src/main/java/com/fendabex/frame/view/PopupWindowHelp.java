/*
 * Keeps a registry of popups keyed by string id, so one id reuses or replaces a single popup
 * window and a popup can be closed by id or by the back key. getPopup creates or reuses the entry,
 * sizes it from the content view's layout params and swaps in the content; the two variants add
 * outside-touch or close-button dismissal. Each popup's dismiss listener removes its id from the
 * map, and MPopupWindow calls its PopupCallback on each dismiss.
 */
package com.fendabex.frame.view;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.PopupWindow;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class PopupWindowHelp {

	private static Map<String, MPopupWindow> PopupWindowManage = null;
	private static String PopupWindowManageLock = "";

	/**
	 * PopupWindow 初始化帮助
	 * 
	 * @param context
	 * @param conentView
	 * @param id
	 *            对应需要生成popup的id
	 * @param isDismissOld
	 *            是否关闭旧有同id的popup
	 * @param popupCallback
	 * @return
	 */
	public static synchronized MPopupWindow getPopup(final Context context,
			View conentView, final String id, boolean isDismissOld, MPopupWindow.PopupCallback popupCallback) {

		MPopupWindow defaultPopup = getPopupWindowManage().get(id);

		boolean is = defaultPopup != null && defaultPopup.isShowing();
		// A new popup is made only when the id is unknown, or when its popup is showing and
		// isDismissOld is true; otherwise the stored one is reused, even if not showing, and
		// context and popupCallback go unused.
		if (defaultPopup == null || (is && isDismissOld)) {
			if (is && isDismissOld) {
				// Removing before dismissing leaves the old listener nothing to remove, and the
				// new popup is stored under the id only afterwards, so that listener cannot drop
				// it.
				defaultPopup = getPopupWindowManage().remove(id);
				defaultPopup.dismiss();
			}
			defaultPopup = new MPopupWindow(context, id, popupCallback);
			defaultPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					getPopupWindowManage().remove(id);
				}
			});
		}
		// Without layout params getLayoutParams returns null, and the popup falls back to 100 by
		// 100 pixels.
		try {
			defaultPopup.setHeight(conentView.getLayoutParams().height);
			defaultPopup.setWidth(conentView.getLayoutParams().width);
		} catch (Exception e) {
			defaultPopup.setHeight(100);
			defaultPopup.setWidth(100);
		}

		defaultPopup.setBackgroundDrawable(context.getResources().getDrawable(
				android.R.color.transparent));
		defaultPopup.setFocusable(true);
		// A view can have only one parent, so it is detached from any earlier one before becoming
		// the content.
		ViewParent vp = conentView.getParent();
		if (vp != null && vp instanceof ViewGroup) {
			((ViewGroup) vp).removeView(conentView);
		}
		defaultPopup.setContentView(conentView);
		getPopupWindowManage().put(id, defaultPopup);
		return defaultPopup;
	}

	public static Map<String, MPopupWindow> getPopupWindowManage() {
		if (PopupWindowManage == null) {
			synchronized (PopupWindowManageLock) {
				// The second check makes concurrent first calls create a single map.
				if (PopupWindowManage == null) {
					PopupWindowManage = new HashMap<String, MPopupWindow>();
					PopupWindowManage = Collections
							.synchronizedMap(PopupWindowManage);
				}
			}
		}
		return PopupWindowManage;
	}

	/**
	 * PopupWindow 初始化帮助
	 * 
	 * @param context
	 * @param conentView
	 * @param id
	 * @param isDismissOld
	 * @param popupCallback
	 * @return
	 */
	public static MPopupWindow getPopup_OutsideTouchDismiss(
			final Context context, View conentView, String id,
			boolean isDismissOld,final MPopupWindow.PopupCallback popupCallback) {
		final MPopupWindow defaultPopup = getPopup(context, conentView, id,
				isDismissOld,popupCallback);
		defaultPopup.setOutsideTouchable(true);

		// With outside touch enabled, a touch outside arrives as ACTION_OUTSIDE and dismisses;
		// other events return false and pass on.
		defaultPopup.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					defaultPopup.dismiss();
					return true;
				}
				return false;
			}
		});
		return defaultPopup;
	}

	/**
	 * PopupWindow 初始化帮助
	 * 
	 * @param context
	 * @param conentView
	 * @param id
	 * @param closeId
	 * @param isDismissOld
	 * @param popupCallback
	 * @return
	 */
	public static MPopupWindow getPopup_clear(final Context context,
			View conentView, String id, int closeId, boolean isDismissOld,
			MPopupWindow.PopupCallback popupCallback) {
		final MPopupWindow defaultPopup = getPopup(context, conentView, id,
				isDismissOld,popupCallback);
		// closeId must name a view inside conentView, or findViewById returns null here.
		defaultPopup.getContentView().findViewById(closeId)
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						defaultPopup.dismiss();
					}
				});
		return defaultPopup;
	}

	/**
	 * 关闭指定id的popupwindow
	 * 
	 * @param id
	 * @return
	 */
	public static boolean dismissPopup(String id) {
		MPopupWindow p = getPopupWindowManage().get(id);
		if (p != null) {
			p.dismiss();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 返回键的常用操作，需要手动调用，不然获取不到back事件 尝试关闭一个已记录的popup
	 * 成功true，不存在的话false，继续手动处理
	 * 
	 * @return
	 */
	public static boolean backPopup() {
		// Dismisses the first entry the iterator yields, in no set order for a hash map, and
		// returns at once rather than go on over a map the dismiss listener may change; any
		// exception gives false.
		try {
			Set<Map.Entry<String, MPopupWindow>> set = PopupWindowHelp
					.getPopupWindowManage().entrySet();
			Iterator<Map.Entry<String, MPopupWindow>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, MPopupWindow> entry = it.next();
				String key = entry.getKey();
				MPopupWindow p = entry.getValue();
				if (p != null) {
					p.dismiss();
					return true;
				}
			}
		} catch (Exception e) {

		}
		return false;
	}

	/**
	 * 私有构造方法
	 * 
	 */
	private PopupWindowHelp() {
	}

	public static class MPopupWindow extends PopupWindow {
		public void setPopupCallback(PopupCallback mPopupCallback) {
			this.popupCallback = mPopupCallback;
		}

		protected String id;
		protected PopupCallback popupCallback = null;

		@Override
		public void dismiss() {
			super.dismiss();
			// The callback runs after every dismiss call, whether from dismissPopup, backPopup, an
			// outside touch, the close button or replacement in getPopup.
			if (popupCallback != null) {
				popupCallback.closePopup();
			}
		}

		public MPopupWindow(Context mContext, String id,
				PopupCallback mPopupCallback) {
			super(mContext);
			this.id = id;
			this.popupCallback = mPopupCallback;
		}

		public static interface PopupCallback {
			void closePopup();
		}
	}

}
