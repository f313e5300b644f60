/*
 * Groups the serial numbers of tasks that belong to one owner so they can be cancelled together,
 * and keeps an optional key–value tag map. Each method first calls the UI-thread check helper.
 * Task objects are looked up in the TaskManager only at cancel time.
 */
package com.fendabex.frame.task;

import com.fendabex.frame.util.ThreadHelp;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class TaskCollection {

	/**
	 * Only serial numbers are kept, not Task objects; the set ignores duplicates.
	 */
	private final Set<Integer> runTasks;

	private TaskManager _TaskManager;

	public TaskCollection(TaskManager tm) {
		ThreadHelp.checkIsUiThread();
		this._TaskManager = tm;
		this.runTasks = new HashSet<Integer>();
	}

	private Map<Object, Object> mapTasks;

	public void setTag(Object key, Object o) {
		ThreadHelp.checkIsUiThread();
		// The map is created on the first setTag, so removeTag before that returns null.
		if (mapTasks == null) {
			mapTasks = new HashMap<Object, Object>();
		}
		mapTasks.put(key, o);
	}

	public Object removeTag(Object key) {
		ThreadHelp.checkIsUiThread();
		return mapTasks == null ? null : mapTasks.remove(key);
	}

	public void add(Integer serialNum) {
		ThreadHelp.checkIsUiThread();
		runTasks.add(serialNum);
	}

	public void add(Task<?, ?, ?> t) {
		ThreadHelp.checkIsUiThread();
		add(t.getSerialNum());
	}

	public void remove(Integer serialNum) {
		ThreadHelp.checkIsUiThread();
		runTasks.remove(serialNum);
	}

	public void remove(Task<?, ?, ?> task) {
		ThreadHelp.checkIsUiThread();
		remove(task.getSerialNum());
	}

	public void cancelAllTask() {
		ThreadHelp.checkIsUiThread();
		Iterator<Integer> runTaskis = runTasks.iterator();
		while (runTaskis.hasNext()) {
			// Serials whose task is no longer registered give null and are skipped; entries are
			// not removed from the set here.
			Task<?, ?, ?> t = _TaskManager.getRunTask(runTaskis.next());
			if (t != null) {
				t.cancel();
			}
		}
	}

}
