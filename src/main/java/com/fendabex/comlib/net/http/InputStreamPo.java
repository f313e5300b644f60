package com.fendabex.comlib.net.http;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Counts the bytes read through it; getPos is the count so far.
 */
public class InputStreamPo extends FilterInputStream {

	private int pos;

	public InputStreamPo(InputStream in) {
		super(in);
	}

	public int getPos() {
		return pos;
	}

	@Override
	public int read() throws IOException {
		int b = in.read();
		if (b != -1) {
			pos++;
		}
		return b;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int l = in.read(b, off, len);
		// Only positive counts are added; -1 at the end adds nothing. Bytes passed over by skip()
		// are never counted.
		if (l > 0) {
			pos += l;
		}
		return l;
	}
}
