/*
 * A callback that names the flag it listens on and receives the data sent there.
 */
package com.fendabex.frame.notification;

public  interface Receiver<T> 
{
	public String getFlage();
	public void onReceiver(T data);
}
