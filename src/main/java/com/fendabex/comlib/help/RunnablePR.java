/*
 * Generic callback that takes one value of type P and returns a result of type R.
 */
package com.fendabex.comlib.help;

public interface RunnablePR<P,R> {
    public R run(P p);
}
