/*
 * Tracks running tasks in a serial-number map and an id map. joinManage registers a task and wraps
 * its callback in an MBackcall, which forwards each event to the original callback and then to the
 * extra callbacks joined for that serial number. When a task finishes or is cancelled, MBackcall
 * removes it from the maps, calls onEndTask and discards its extra callbacks. Callbacks joined by
 * id can move to a newer task that has taken over the same id.
 */
package com.fendabex.frame.task;

import android.util.SparseArray;

import com.fendabex.frame.util.ThreadHelp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class TaskManagerImple implements TaskManager {

	public TaskManagerImple() {
		init();
	}

	/**
	 * Extra callbacks per serial number, notified by MBackcall after the task's own callback.
	 */
	private final SparseArray<BackcallS> inserbacks = new SparseArray<BackcallS>();
	/**
	 * Callbacks joined by id with carry-over requested; on cancel they move to a newer task
	 * registered under the same id.
	 */
	private final Map<String, BackcallS> inserbacksTempForIdRerun = new HashMap<String, BackcallS>();
	/**
	 * A later task with the same id overwrites the entry, so this always holds the newest task for
	 * each id.
	 */
	private final Map<String, Task<?, ?, ?>> runTaskMps = new HashMap<String, Task<?, ?, ?>>();

	private final SparseArray<Task<?, ?, ?>> runTasks = new SparseArray<Task<?, ?, ?>>();

	/**
	 * nextSerialNum pre-increments, so the first serial is 1 and none equals Task.serialNum_not.
	 */
	private int serialNum = 0;

	private int nextSerialNum() {
		return ++serialNum;
	}

	private void init() {
		serialNum = 0;
	}

	@Override
	public int joinManage(Task<?, ?, ?> task) {
		checkThread();
		int serial = 0;
		// A veto from the subclass hook, a null task or an already cancelled task all return
		// Task.serialNum_not without registering.
		boolean isBreak = onStartTask(task);
		if (isBreak) {
			return Task.serialNum_not;
		}
		if (task == null || (task != null && !task.getIsContinue())) {
			return Task.serialNum_not;
		}
		// A task that already has a serial number keeps it, so joining it again replaces its map
		// entries under the same key.
		serial = task.getSerialNum();
		if (serial == Task.serialNum_not) {
			serial = nextSerialNum();
			task.setSerialNum(serial);
		}
		runTasks.put(serial, task);
		runTaskMps.put(task.getId(), task);
		// Wrapped only once, so a task joined again does not get nested MBackcall layers.
		if (!checkTaskBaclCallIsWarp(task)) {
			task.setBackCall(new MBackcall(task.getBackCall()));
		}
		return serial;
	}

	/**
	 * Wraps the task's original callback (resour): each event goes to resour first, then to the
	 * extra callbacks for the task's serial number.
	 */
	private class MBackcall<PR, R> implements Task.BackCall<PR, R> {

		private Task.BackCall<PR, R> resour;

		public MBackcall(Task.BackCall<PR, R> r) {
			resour = r;
		}

		@Override
		public void onPreExecute(Task<?, PR, R> task) {
			
			if (resour != null) {
				resour.onPreExecute(task);
			}
			BackcallS bs = inserbacks.get(task.getSerialNum());

			if (bs != null) {
				bs.onPreExecute(task);
			}
		}

		@Override
		public void onProgresing(Task<?, PR, R> task, ProgressData<PR> progressData) {
			if (resour != null) {
				resour.onProgresing(task, progressData);
			}
			BackcallS bs = inserbacks.get(task.getSerialNum());
			if (bs != null) {
				bs.onProgresing(task, progressData);
			}
		}

		@Override
		public void onFinish(Task<?, PR, R> task, R result) {
			// Removal happens before any callback runs, so listeners already find the task gone
			// from getRunTask.
			boolean isTaskIdExistNewObj = removeTask(task, false);

			if (resour != null) {
				resour.onFinish(task, result);
			}
			BackcallS bs = inserbacks.get(task.getSerialNum());

			if (bs != null) {
				bs.onFinish(task, result);
				// clear runs only when extra callbacks were joined for this serial; without them,
				// any carried-over id callbacks are left untouched.
				clear(task, isTaskIdExistNewObj, false);
			}

		}

		@Override
		public void onCancel(Task<?, PR, R> task) {

			boolean isTaskIdExistNewObj = removeTask(task, true);

			if (resour != null) {
				resour.onCancel(task);
			}
			BackcallS bs = inserbacks.get(task.getSerialNum());
			if (bs != null) {

				bs.onCancel(task);

				clear(task, isTaskIdExistNewObj, true);

			}
		}

		private void clear(Task<?, ?, ?> oldTask, boolean isTaskIdExistNewObj, boolean isCancel) {
			if (oldTask != null) {
				int serialNum = oldTask.getSerialNum();
				BackcallS bs = inserbacks.get(serialNum);

				if (bs != null) {
					bs.deleteBaskCalls();
					inserbacks.remove(serialNum);
				}
				// Example: task A (id "x", serial 3) is cancelled after task B (id "x", serial 4)
				// was registered. The id map points to B, so the callbacks saved for "x" are
				// joined to B, which also calls their onPreExecute.
				if (isTaskIdExistNewObj && isCancel) {// 释放以后，查看是否有相同名字的，如果有，把临时存入记录的
					BackcallS bs1 = inserbacksTempForIdRerun.remove(oldTask.getId());
					if (bs1 != null) {
						Task<?, ?, ?> newTask = getRunTask(oldTask.getId());
						Task.BackCall[] backs = bs1.initBaskCalls();
						if (backs != null && newTask != null) {
							for (Task.BackCall<?, ?> backCall : backs) {
								joinBC(newTask, backCall, true);
							}
						}
					}
				} else if (!isTaskIdExistNewObj) {
					// The id still belonged to this task, so no other task can take over its saved
					// callbacks, and they are discarded.
					inserbacksTempForIdRerun.remove(oldTask.getId());
				}
			}
		}

		private boolean removeTask(Task<?, PR, R> task, boolean isCancel) {
			Task<?, ?, ?> curTaskOfId = runTaskMps.get(task.getId());
			// True unless the id map still points at this very task (same serial); also true when
			// no task is mapped for the id.
			boolean isTaskIdExistNewObj = curTaskOfId != null && (curTaskOfId.getSerialNum() == task.getSerialNum()) ? false : true;
			if (!isTaskIdExistNewObj) {
				runTaskMps.remove(task.getId());
			}
			// The serial entry is always removed, and onEndTask runs for both finish and cancel.
			runTasks.remove(task.getSerialNum());
			onEndTask(task, isCancel);
			return isTaskIdExistNewObj;
		}

	}

	@Override
	public int getRunTaskSize() {
		return runTasks.size();
	}

	@Override
	public Task<?, ?, ?> getRunTask(int serialNum) {
		return runTasks.get(serialNum);
	}

	@Override
	public Task<?, ?, ?> getRunTask(String id) {
		return runTaskMps.get(id);
	}

	@Override
	public Collection<Task<?, ?, ?>> getAllTask() {
		// Returns a snapshot copy in ascending serial order; later registrations do not change it.
		Collection<Task<?, ?, ?>> cs = new ArrayList<Task<?, ?, ?>>(runTasks.size());
		for (int index = 0, size = runTasks.size(); index < size; index++) {
			cs.add(runTasks.valueAt(index));
		}
		return cs;
	}

	/**
	 * Joins by id request carry-over, so after a cancel the callback follows a replacement task
	 * with the same id.
	 */
	@Override
	public Task<?, ?, ?> joinBC(String id, Task.BackCall<?, ?> newbc) {
		Task<?, ?, ?> task = null;

		if (id != null && newbc != null) {
			task = getRunTask(id);
			task = joinBC(task, newbc, true);
		}

		return task;
	}

	public Task<?, ?, ?> joinBC(String id, Task.BackCall<?, ?> newbc, boolean isRequestHoldOnceCompleterun) {
		Task<?, ?, ?> task = null;

		if (id != null && newbc != null) {
			task = getRunTask(id);
			task = joinBC(task, newbc, isRequestHoldOnceCompleterun);
		}

		return task;
	}

	/**
	 * Joins by serial number do not request carry-over.
	 */
	@Override
	public Task<?, ?, ?> joinBC(int serialNum, Task.BackCall<?, ?> newbc) {
		Task<?, ?, ?> task = null;
		if (serialNum != Task.serialNum_not && newbc != null) {
			task = getRunTask(serialNum);
			task = joinBC(task, newbc, false);
		}
		return task;
	}

	/**
	 * Adds newbc to the serial's extra callbacks, and also to the id carry-over list if requested.
	 * It then calls newbc's onPreExecute at once, so a late listener still sees the start. Returns
	 * null when the task or callback is null.
	 */
	public Task<?, ?, ?> joinBC(Task<?, ?, ?> task, Task.BackCall<?, ?> newbc, boolean isRequestHoldOnceCompleterun_ID) {
		checkThread();
		if (task != null && newbc != null) {

			if (isRequestHoldOnceCompleterun_ID) {
				BackcallS bs = inserbacksTempForIdRerun.get(task.getId());
				if (bs == null) {
					bs = new BackcallS();
					inserbacksTempForIdRerun.put(task.getId(), bs);
				}
				bs.addBaskCall(newbc);
			}
			BackcallS bs = inserbacks.get(task.getSerialNum());
			if (bs == null) {
				bs = new BackcallS();
				inserbacks.put(task.getSerialNum(), bs);
			}
			bs.addBaskCall(newbc);
			((Task.BackCall) newbc).onPreExecute(task);
		} else {
			task = null;
		}
		return task;
	}

	public void removeBC(Task<?, ?, ?> task, Task.BackCall<?, ?> newbc) {

		if (task != null && newbc != null) {
			// Expects the task's callback to be the MBackcall set by joinManage. If newbc is the
			// wrapped original it is detached; otherwise it is removed from both the serial list
			// and the id carry-over list.
			if (((MBackcall<?, ?>) task.getBackCall()).resour == newbc) {
				((MBackcall<?, ?>) task.getBackCall()).resour = null;
			} else {
				BackcallS obs = null;
				if (task != null) {
					obs = inserbacks.get(task.getSerialNum());
				}
				if (obs != null) {
					obs.deleteBaskCall(newbc);
				}
				BackcallS ibs = inserbacksTempForIdRerun.get(task.getId());
				if (ibs != null) {
					ibs.deleteBaskCall(newbc);
				}
			}
		}
	}

	@Override
	public void removeBC(String id, Task.BackCall<?, ?> newbc) {
		Task<?, ?, ?> task = getRunTask(id);
		removeBC(task, newbc);
	}

	@Override
	public void removeBC(int serialNum, Task.BackCall<?, ?> newbc) {
		Task<?, ?, ?> task = getRunTask(serialNum);
		removeBC(task, newbc);
	}

	/**
	 * Returning true makes joinManage refuse the task.
	 */
	protected boolean onStartTask(Task<?, ?, ?> t) {
		return false;
	}

	/**
	 * Called after a task leaves the maps; isCancel tells a cancel from a finish.
	 */
	protected void onEndTask(Task<?, ?, ?> t, boolean isCancel) {

	}

	@Override
	public void setBackCallResour(Task<?, ?, ?> task, Task.BackCall<?, ?> oldBackCall) {
		// Does nothing when the task has no callback; otherwise it replaces the original inside
		// the wrapper, or the callback itself when unwrapped.
		if (task != null && task.getBackCall() != null) {
			if (checkTaskBaclCallIsWarp(task)) {
				((MBackcall<?, ?>) task.getBackCall()).resour = (Task.BackCall) oldBackCall;
			} else {
				task.setBackCall((Task.BackCall) oldBackCall);
			}
		}

	}

	@Override
	public Task.BackCall<?, ?> getBackCallResour(Task<?, ?, ?> task) {
		// Gives the original callback inside the wrapper, or null when the task is null or not
		// wrapped.
		return task != null && task.getBackCall() != null && task.getBackCall() instanceof MBackcall ? ((MBackcall<?, ?>) task.getBackCall()).resour : null;
	}

	@Override
	public boolean checkTaskBaclCallIsWarp(Task<?, ?, ?> task) {
		return task != null && task.getBackCall() != null && task.getBackCall() instanceof MBackcall;
	}

	private void checkThread() {
		// Throws IllegalThreadStateException when the helper reports a non-UI thread.
		if (!ThreadHelp.checkIsUiThread()) {
			throw new IllegalThreadStateException("请在UI线程中调用");
		}
	}

}
