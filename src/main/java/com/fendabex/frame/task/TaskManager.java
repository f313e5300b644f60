/*
 * Registry of running tasks keyed by serial number and by id. It can also attach extra BackCall
 * listeners to a task and swap the task's own callback.
 */
package com.fendabex.frame.task;

import java.util.Collection;

public interface TaskManager {
	
	/**
	 * In TaskManagerImple this returns the assigned serial number, or Task.serialNum_not when the
	 * task is not registered.
	 */
	public int joinManage(Task<?, ?, ?> task);

	public int getRunTaskSize();

	public Task<?, ?, ?> getRunTask(int serialNum);
	
	public Task<?, ?, ?> getRunTask(String id);

	public Collection<Task<?, ?, ?>> getAllTask();

	public Task<?, ?, ?> joinBC(String id, Task.BackCall<?, ?> newbc);
	
	public Task<?, ?, ?> joinBC(int serialNum, Task.BackCall<?, ?> newbc);

	public void removeBC(String id, Task.BackCall<?, ?> newbc);
	
	public void removeBC(int serialNum, Task.BackCall<?, ?> newbc);

	public void setBackCallResour(Task<?, ?, ?> task, Task.BackCall<?, ?> oldBackCall);
	
	public Task.BackCall<?,?> getBackCallResour(Task<?, ?, ?> task);

	public boolean checkTaskBaclCallIsWarp(Task<?, ?, ?> task);


}
