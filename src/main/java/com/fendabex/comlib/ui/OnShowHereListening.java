/*
 * TabActivity calls onShowHere on the fragment of the page that becomes current and onOutHere on
 * the one it leaves.
 */
package com.fendabex.comlib.ui;

public interface OnShowHereListening {
	void onShowHere();
	void onOutHere();
}
