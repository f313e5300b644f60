// Stand-in for the push SDK's OnReceiverPushListener (com.mj.hx.yl.push), written for this
// project: what the app (its Application) is told by PushManage.
package com.mj.hx.yl.push;

public interface OnReceiverPushListener {
	/** Every payload that arrives comes here first; true means the app has handled it. */
	boolean onReceiverPush_TextMessage(String payload);

	/** The client id under which this install receives pushes. */
	void onReceiverPushClientID(String clientid);
}
