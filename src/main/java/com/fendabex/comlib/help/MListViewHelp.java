/*
 * Adds two optional footer tips to a list view, one for "no network" and one for "no data", each
 * built from its own ViewFactory. Passing true creates and attaches the tip once; passing false
 * detaches it. After every call the MListViewHelpBC callback, if set, is told which state was
 * requested.
 */
package com.fendabex.comlib.help;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.fendabex.comlib.ui.view.ViewFactory;
import com.fendabex.frame.listview.ListViewHelp;

/**
 *   listview Help
 */
public abstract class MListViewHelp extends ListViewHelp {

	private MListViewHelpBC mMListViewHelpBC;
	
	public void setMListViewHelpBC(MListViewHelpBC mMListViewHelpBC) {
		this.mMListViewHelpBC = mMListViewHelpBC;
	}

	public void setAdapter(BaseAdapter base){
		// Assigns fields inherited from ListViewHelp, which getApater and getListView read back.
		mBaseAdapter=base;
	}
	public  void setListView(ListView l){
		mListView=l;
	}
	
	private View notnet_tips =null;
	
	private ViewFactory  mNotnetViewFactory;
	
	public void setNotNet_tipsView(ViewFactory vf) {
		mNotnetViewFactory= vf;
		
	}
	public ViewFactory getNotNet_tipsView(){
		return mNotnetViewFactory;
	}
	/**
	 * 添加 网络问题apater
	 * @param tips
	 */
	public void notNetTips(boolean tips) {

		if (tips) {
			// Nothing is added when no factory has been set, and repeated true calls keep the
			// existing footer instead of adding another.
			if (notnet_tips == null && mNotnetViewFactory != null) {
				notnet_tips = mNotnetViewFactory.createView(getListView());
				addFooterView(getListView(), notnet_tips);
				// Setting the adapter again after adding the footer makes the ListView wrap it
				// with the footer; on older Android releases a footer added after setAdapter is
				// otherwise not shown.
				getListView().setAdapter(getApater());
				getListView().setFooterDividersEnabled(false);
			}
		} else {
			if (notnet_tips != null) {

				removeFooterView(getListView(), notnet_tips);
				// Cleared so that a later true call builds a fresh footer view.
				notnet_tips=null;
			}
		}
		if(mMListViewHelpBC!=null)
		mMListViewHelpBC.onSetNotNetTipsAfter(tips);	
	}
	
	private View notthings_tips =null;
	
	private ViewFactory  mNotthingsViewFactory;
	public void setNotthings_tipsView(ViewFactory vf) {
		 mNotthingsViewFactory= vf;
	}
	public ViewFactory getNotthings_tipsView(){
		return mNotthingsViewFactory;
	}
	/**
	 * 添加 没有数据的提示
	 * @param tips
	 */
	public void notThingsTips(boolean tips) {

		if (tips) {
			// Same rules as the no-network tip: created once, and only when a factory is set.
			if (notthings_tips == null && mNotthingsViewFactory != null) {
				notthings_tips = mNotthingsViewFactory.createView(getListView());
				addFooterView(getListView(), notthings_tips);
				getListView().setAdapter(getApater());
				getListView().setFooterDividersEnabled(false);
			}
		} else {
			if (notthings_tips != null) {

				removeFooterView(getListView(), notthings_tips);
				// Cleared so the next true call builds a new view.
				notthings_tips=null;
			}
		}
		if(mMListViewHelpBC!=null)
		mMListViewHelpBC.onSetNotThingsTipsAfter(tips);
	}
	
	@Deprecated
	@Override
	public void binDataFail() {
		super.binDataFail();
	}

	public interface MListViewHelpBC{
		
		void onSetNotNetTipsAfter(boolean is);
		
		void onSetNotThingsTipsAfter(boolean is);
		
	}
}
