// Stand-in for the push SDK's PushHandle (com.mj.hx.yl.push), written for this project: handles
// the payloads of one push type, turned by Gson into getDataClass().
package com.mj.hx.yl.push;

import android.content.Context;

import java.lang.reflect.Type;

public interface PushHandle<T> {
	Type getDataClass();

	/** True when the payload was dealt with. */
	boolean handler(Context context, T data);
}
