/*
 * Reports a failed resolution through the task framework. The static helper packs the context, API
 * info and error text into an array and runs a new task that has no task collection. onExecuting
 * unpacks the array, forwards it to AppBridge and reports success with no data, and onEnd does
 * nothing.
 */
package com.fendabex.comlib.biz;

import android.content.Context;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.entity.ResponEntity;
import com.fendabex.comlib.entity.ResponEntityAbs;
import com.fendabex.comlib.task.AutoAuthoTask;
import com.fendabex.comlib.task.TaskCollection;

public class UpDataResolveFailTask extends AutoAuthoTask<Object[], Void, ResponEntityAbs<Void>>{
	
	public static int UpDataResolveFail(Context c, String apiInfo, String error){
		return new UpDataResolveFailTask(c, null).execTask(new Object[]{c, apiInfo, error});
	}
	
	public UpDataResolveFailTask(Context c, TaskCollection mTaskCollection){
		super(UpDataResolveFailTask.class.getName(), c, mTaskCollection);
	}
	
	@Override
	public String getId() {
		// Appends this instance's hash code, so ids from separate instances normally differ and
		// several reports can be in flight at once.
		return super.getId()+hashCode();
	}
	
	@Override
	public ResponEntityAbs<Void> onExecuting(Object[] param) {
		super.onExecuting(param);
		// Starting at -1 lets each pre-increment read indexes 0, 1 and 2, in the order
		// UpDataResolveFail packs them: context, apiInfo, error.
		int ip=-1;
		Context c=(Context) param[++ip];
		String apiInfo=(String) param[++ip];
		String error=(String) param[++ip];
		AppBridge.getInstance(getContext()).upDataResolveFail(c, apiInfo, error);
		return ResponEntity.success(null);
	}
	
	@Override
	public void onEnd(ResponEntityAbs<Void> result, boolean isCancel) {
	}
}
