// Stand-in for the push SDK's PushType (com.mj.hx.yl.push), written for this project: a payload's
// "type" value and the handler that the payloads of that type go to.
package com.mj.hx.yl.push;

public class PushType {
	public final String type;
	public final PushHandle<?> handle;

	public PushType(String type, PushHandle<?> handle) {
		this.type = type;
		this.handle = handle;
	}
}
