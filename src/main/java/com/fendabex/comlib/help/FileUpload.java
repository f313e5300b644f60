/*
 * Sends a multipart POST with file and text parts and reports upload progress. uploadFile builds
 * the request and wraps the body in CustomMultipartEntity, whose writeTo passes the output through
 * CountingOutputStream. Each write reports the running byte count to a ProgressListener. The
 * listener turns that count into a whole percent of totalSize and forwards rising values to the
 * caller's ProgressUpAble. The response body is returned as a string, or null if anything fails.
 */
package com.fendabex.comlib.help;

import com.fendabex.frame.NameValueP;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class FileUpload {

	public String uploadFile(String actionUrl,
			NameValueP[] params, NameValueP[] uploadFiles_,
			NameValueP[] heads, final String cookie,
			StopAble sa, final ProgressUpAble<ProgressData<String>> pua) {
		String serverResponse = null;
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost(actionUrl);
		if (heads != null) {
			for (NameValueP head : heads) {
				httpPost.addHeader(head.getName(), head.getValue());
			}
		}
		if (cookie != null) {
			httpPost.addHeader("Cookie", cookie);
		}
		// Works on a copy of the file array, so later changes to the caller's array slots do not
		// affect the parts added below.
		final NameValueP[] uploadFiles = uploadFiles_ == null ? null
				: new NameValueP[uploadFiles_.length];
		if (uploadFiles != null) {
			System.arraycopy(uploadFiles_, 0, uploadFiles, 0,
					uploadFiles_.length);
		}
		MultipartEntity multipartContent = new CustomMultipartEntity(
				new ProgressListener() {
					int oldp = 0;

					@Override
					public void transferred(long num) {
						// With totalSize 2000 and 500 bytes written, p is 25. oldp stops later
						// writes within the same percent from sending duplicate updates.
						int p = (int) ((num * 100) / totalSize);
						if (p > oldp) {
							oldp = p;
							if (pua != null) {
								ProgressData<String> puad = pua
										.getDataInstance(false);
								if (puad != null) {
									puad.set(100, p, "上传进度(" + p + "%)");
									pua.progressUpdate(puad);
								}
							}
						}
					}
				});

		if (uploadFiles != null && uploadFiles.length > 0) {
			for (int ii = 0; ii < uploadFiles.length; ii++) {
				String name = uploadFiles[ii].getName();
				// A null part name becomes an empty string, and entries with a null path are
				// skipped.
				if (name == null) {
					name = "";
				}
				String uploadFile = uploadFiles[ii].getValue();
				if (uploadFile != null) {
					FileBody fileBody = new FileBody(new File(uploadFile));
					multipartContent.addPart(name, fileBody);
				}
			}
		}
		try {
			if (params != null) {

				for (int ii = 0; ii < params.length; ii++) {
					String name = params[ii].getName();
					String content = params[ii].getValue();

					StringBody stringBody = new StringBody(content,
							ContentType.MULTIPART_FORM_DATA
									.withCharset("UTF-8"));

					multipartContent.addPart(name, stringBody);
				}
			}
			// Must be set after all parts are added and before execute, because the listener
			// divides by this field while the body is being written.
			totalSize = multipartContent.getContentLength();
			httpPost.setEntity(multipartContent);

			HttpResponse response = httpClient.execute(httpPost, httpContext);
			// The body is read into a string before the finally block aborts the request and shuts
			// down the connection manager. Each of those steps has its own try, so one failure
			// does not skip the other.
			serverResponse = EntityUtils.toString(response.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpPost != null) {
				try {
					httpPost.abort();
				} catch (Exception e) {

				}
			}
			if (httpClient != null) {
				try {
					httpClient.getConnectionManager().shutdown();
				} catch (Exception e) {

				}
			}
		}
		return serverResponse;
	}

	public static interface ProgressListener {
		void transferred(long num);
	}

	public static class CountingOutputStream extends FilterOutputStream {

		private final ProgressListener listener;
		private long transferred;

		public CountingOutputStream(final OutputStream out,
				final ProgressListener listener) {
			super(out);
			this.listener = listener;
			transferred = 0;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			// The listener receives the running total, not the size of this write.
			this.listener.transferred(this.transferred);
		}

		@Override
		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			this.listener.transferred(this.transferred);
		}
	}

	public static class CustomMultipartEntity extends MultipartEntity {

		private final ProgressListener listener;

		public CustomMultipartEntity(final ProgressListener listener) {
			super();
			this.listener = listener;
		}

		public CustomMultipartEntity(final HttpMultipartMode mode,
				final ProgressListener listener) {
			super(mode);
			this.listener = listener;
		}

		public CustomMultipartEntity(HttpMultipartMode mode,
				final String boundary, final Charset charset,
				final ProgressListener listener) {
			super(mode, boundary, charset);
			this.listener = listener;
		}

		@Override
		public void writeTo(final OutputStream outstream) throws IOException {
			// The stream is wrapped at write time, so the count covers exactly the bytes the
			// entity serializes.
			super.writeTo(new CountingOutputStream(outstream, this.listener));
		}

	}

	/**
	 * Instance state shared with the anonymous listener and set on each call to uploadFile.
	 */
	private long totalSize;

}
