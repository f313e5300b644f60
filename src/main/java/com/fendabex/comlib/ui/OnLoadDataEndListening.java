/*
 * Single-method callback that implementers receive through onLoadDataEnd.
 */
package com.fendabex.comlib.ui;

public interface OnLoadDataEndListening  {
	void onLoadDataEnd();
}
