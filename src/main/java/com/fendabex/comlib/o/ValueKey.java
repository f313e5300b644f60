/*
 * Read-only pair of an id of any type and a display name.
 */
package com.fendabex.comlib.o;

public interface ValueKey {
	Object getID();

	String getName();
}
