/*
 * Builds a View to be placed in the given parent container.
 */
package com.fendabex.comlib.ui.view;

import android.view.View;
import android.view.ViewGroup;

public interface ViewFactory {
    public View createView(ViewGroup parent);
}
