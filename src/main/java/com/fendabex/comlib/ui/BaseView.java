/*
 * IView holder of a context and a view that subclasses assign to mView; findViewById throws while
 * mView is null.
 */
package com.fendabex.comlib.ui;

import android.content.Context;
import android.view.View;

import com.fendabex.frame.view.IView;

public class BaseView implements IView {
	private Context context;
	protected View mView;

	public BaseView(Context c) {
		context = c;
	}

	@Override
	public View getView() {
		return mView;
	}

	@Override
	public Context getContext() {
		return context;
	}
	
	public <T extends View> T findViewById(int id) {
		return (T) getView().findViewById(id);
	}

}
