/*
 * Abstract support-library fragment base that inflates the layout a subclass names, runs an init
 * hook during onCreate, and offers static collection and view helpers. Objects given to
 * joinAutoCycleManager go to a child CycleHelp fragment, created on first need and found again by
 * its class-name tag after recreation, but only when CycleHelp accepts them. The header and footer
 * helpers detach a view from any parent and convert its layout params before adding it to a list
 * as a non-selectable item.
 */
package com.fendabex.comlib.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.comlib.help.CycleHelp;

import java.util.Collection;

/**
 * 基类Fragment
 * 
 */
public abstract class BaseFragment extends Fragment {
	protected MyApplicationBase application;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Requires the fragment to be attached so that getActivity is non-null, and the cast fails
		// if the application is not a MyApplicationBase.
		application = (MyApplicationBase) getActivity().getApplicationContext();
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate but before onCreateView, so subclasses must not touch views in
		// initData.
		initData();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(configLayoutResID(), container, false);
	}

	protected abstract int configLayoutResID();

	protected void initData() {}

	public <T extends View> T findViewById(int id) {
		// Unchecked cast to the caller's type; getView is null before onCreateView returns or
		// after onDestroyView, so calls outside that window throw.
		return (T) getView().findViewById(id);
	}

	public boolean isExit() {
		// True once detached, being removed or without an activity; async callbacks can check it
		// before touching the UI.
		return isDetached() || isRemoving() || getActivity() == null;
	}

	private CycleHelp mCycleHelp;

	/**
	 * Null until holdCycleHelp has run.
	 */
	protected CycleHelp getCycleHelp() {
		return mCycleHelp;
	}

	protected CycleHelp holdCycleHelp() {
		if (mCycleHelp == null) {
			// Looking the tag up first reuses a child the fragment manager restored after
			// recreation instead of adding a second one.
			mCycleHelp = (CycleHelp) getChildFragmentManager().findFragmentByTag(CycleHelp.class.getName());
			if (mCycleHelp == null) {
				mCycleHelp = new CycleHelp();
				// commit runs later, so the tag lookup would not yet find it; the cached field
				// covers that gap for this instance.
				getChildFragmentManager().beginTransaction().add(mCycleHelp, CycleHelp.class.getName()).commit();
			}
		}
		return mCycleHelp;
	}

	/**
	 * 加入管理
	 */
	public void joinAutoCycleManager(Object a) {
		// A null check result means CycleHelp does not handle this object, and no child fragment
		// is created.
		CycleHelp.CheckResult cr = CycleHelp.CheckObjectAble(a);
		if (cr != null) holdCycleHelp().addCheckResult(cr);
	}

	public static boolean isEmpty(Collection objects) {
		return objects == null || objects.isEmpty();
	}

	public static int getSize(Collection objects) {
		return objects == null ? 0 : objects.size();
	}

	/**
	 * 从父窗口里面删除自己
	 */
	public static View removeParentView(View v) {
		ViewParent cp = v.getParent();
		// Assumes the parent is a ViewGroup.
		if (cp != null) ((ViewGroup) cp).removeView(v);
		return v;
	}

	public static void addHeaderView(ListView listView, View v) {
		removeParentView(v);
		holdViewAbsListViewLayoutParams(v);
		// No data object and false makes the header not selectable.
		listView.addHeaderView(v, null, false);
	}
	public static void addFooterView(ListView listView, View v) {
		removeParentView(v);
		holdViewAbsListViewLayoutParams(v);
		listView.addFooterView(v, null, false);
	}

	/**
	 * 保证该View设置的框架布局参数是固定不变的
	 */
	public static void holdViewAbsListViewLayoutParams(View v) {
		ViewNeedIsAbsListView(v);
	}

	@Deprecated
	public static void ViewNeedIsAbsListView(View v) {
		ViewGroup.LayoutParams ll = v.getLayoutParams();
		// Existing AbsListView params are kept; other params are copied into AbsListView params;
		// none gives match-parent width and wrap-content height.
		if (!(ll instanceof AbsListView.LayoutParams)) {
			if (ll != null) {
				ll = new AbsListView.LayoutParams(ll);
			} else {
				ll = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		}
		v.setLayoutParams(ll);
	}

}
