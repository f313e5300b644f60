/*
 * Fans each task callback out to a list of BackCalls. Any change to the list marks a cached array
 * as stale. Each dispatch method rebuilds that array if it is stale and then calls every callback
 * in registration order. Because dispatch works from the snapshot, changing the list mid-dispatch
 * does not alter the loop already running.
 */
package com.fendabex.frame.task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 监听数据返回状态
 * 
 */
public class BackcallS implements Task.BackCall {
	/**
	 * True when the callback list has changed since the array snapshot was last built.
	 */
	boolean ischange = false;

	public BackcallS() {
		this(2);
	}
	public BackcallS(int capacity) {
		BaskCalls = Collections
				.synchronizedList(new ArrayList<Task.BackCall>(capacity));
	}
	final List<Task.BackCall> BaskCalls;
	public void addBaskCall(Task.BackCall BaskCall) {
		if (BaskCall == null) {
			throw new NullPointerException();
		}
		change();
		synchronized (this) {
			// A duplicate is ignored, although change() has already marked the snapshot stale.
			if (!BaskCalls.contains(BaskCall))
				BaskCalls.add(BaskCall);
		}
	}

	/**
	 * Returns the number of callbacks registered to this object.
	 * 
	 * @return the number of callbacks registered to this object.
	 */
	public int countBaskCalls() {
		return BaskCalls.size();
	}

	/**
	 * Unregisters {@code BaskCall} so that it no longer receives callbacks.
	 * 
	 * @param BaskCall
	 *            the callback to unregister.
	 */
	public synchronized void deleteBaskCall(Task.BackCall BaskCall) {
		change();
		BaskCalls.remove(BaskCall);
	}

	/**
	 * Unregisters all currently registered callbacks.
	 */
	public synchronized void deleteBaskCalls() {
		change();
		BaskCalls.clear();
	}

	private void change() {
		ischange = true;
		// Dropping the array forces the next dispatch to rebuild it.
		arrays = null;
	}

	Task.BackCall[] arrays;

	/**
	 * Copies the list only when it has changed; otherwise it returns the snapshot from before.
	 */
	public Task.BackCall[] initBaskCalls() {
		if (ischange) {
			synchronized (this) {
				int size = BaskCalls.size();
				arrays = new Task.BackCall[size];
				BaskCalls.toArray(arrays);
				ischange = false;
			}
		}
		return arrays;
	}

	public void onProgresing(Task task, ProgressData p) {
		initBaskCalls();
		// The field is read again after rebuilding. A concurrent change can null it in between,
		// and in that case this round is skipped.
		if (arrays != null) {
			for (Object array : arrays) {
				Task.BackCall receiver = (Task.BackCall) array;
				receiver.onProgresing(task,p);
			}
		}
	}
	public void onFinish(Task task, Object r) {
		initBaskCalls();
		if (arrays != null) {
			for (Object array : arrays) {
				Task.BackCall receiver = (Task.BackCall) array;
				receiver.onFinish(task,r);
			}
		}
	}
	public void onCancel(Task task) {
		initBaskCalls();
		if (arrays != null) {
			for (Object array : arrays) {
				Task.BackCall receiver = (Task.BackCall) array;
				receiver.onCancel(task);
			}
		}
	}
	public void onPreExecute(Task task) {
		initBaskCalls();
		if (arrays != null) {
			for (Object array : arrays) {
				Task.BackCall receiver = (Task.BackCall) array;
				receiver.onPreExecute(task);
			}
		}
	}


}
