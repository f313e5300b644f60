/*
 * Generic callback that takes one argument of type PP and returns an R.
 */
package com.fendabex.frame;

public interface RunnablePR<PP, R> {
	R run(PP obj);
}
