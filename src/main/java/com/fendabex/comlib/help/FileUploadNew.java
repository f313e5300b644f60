/*
 * Wraps an OkHttp request body so that the bytes it writes are counted on their way to the network
 * sink and turned into whole-percent progress updates.
 */
package com.fendabex.comlib.help;

import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.IOException;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;

public class FileUploadNew {

	/**
	 * Writes the wrapped body and reports the upload progress to pua the way FileUpload does:
	 * only when the whole percentage rises.
	 */
	public static class ProgressRequestBody extends RequestBody {

		private final RequestBody body;
		private final ProgressUpAble<ProgressData<String>> pua;

		public ProgressRequestBody(RequestBody body,
				ProgressUpAble<ProgressData<String>> pua) {
			this.body = body;
			this.pua = pua;
		}

		@Override
		public MediaType contentType() {
			return body.contentType();
		}

		@Override
		public long contentLength() throws IOException {
			return body.contentLength();
		}

		@Override
		public void writeTo(BufferedSink sink) throws IOException {
			// Read once before writing; progress is bytes written times 100 divided by this total,
			// so 1500 of 2000 bytes gives 75.
			final long totalSize = contentLength();
			BufferedSink counting = Okio.buffer(new ForwardingSink(sink) {
				long num = 0;
				int oldp = 0;

				@Override
				public void write(Buffer source, long byteCount) throws IOException {
					super.write(source, byteCount);
					num += byteCount;
					int p = (int) ((num * 100) / totalSize);
					// Reports only when the percentage rises, so several writes within the same
					// percent send a single update.
					if (p > oldp) {
						oldp = p;
						if (pua != null) {
							ProgressData<String> puad = pua.getDataInstance(false);
							if (puad != null) {
								puad.set(100, p, "上传进度(" + p + "%)");
								pua.progressUpdate(puad);
							}
						}
					}
				}
			});
			body.writeTo(counting);
			// The buffered wrapper keeps the tail of the body until it is flushed; without this
			// the last bytes, and the final percentages, never pass through the counting sink.
			counting.flush();
		}
	}
}
