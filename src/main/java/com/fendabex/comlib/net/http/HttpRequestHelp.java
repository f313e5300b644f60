/*
 * Sends form POSTs and query-string GETs through an Apache HttpClient and reads a 200 response
 * body into a StringBuilder, reporting read progress and polling a stop flag. Both request methods
 * build the request, copy the caller's headers onto it and execute it. They then call fullResult,
 * which copies the status, the response headers and the client's cookies into the caller's Result
 * before any body is read. A 200 body goes through toString, which decodes it in reads of up to
 * 1024 chars; any other status has its body consumed and gives null. The StopAble is checked
 * between pieces of the POST upload and between body reads, and a false answer aborts the request,
 * keeping whatever was already buffered.
 */
package com.fendabex.comlib.net.http;

import com.fendabex.frame.NameValueP;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

@Deprecated
class HttpRequestHelp {

	/**
	 * Turns the caller's pairs into BasicNameValuePairs in the same order; a null or empty array
	 * gives an empty list, never null, so the form entity always gets a list.
	 */
	public static List<NameValuePair> convertParams(NameValueP[] params) {
		List<NameValuePair> nvps;
		if (params == null || params != null && params.length == 0) {
			nvps = new ArrayList<NameValuePair>();
		} else {
			nvps = new ArrayList<NameValuePair>();
			for (NameValueP p : params) {
				nvps.add(new BasicNameValuePair(p.getName(), p.getValue()));
			}
		}
		return nvps;
	}

	/**
	 * Posts params as a URL-encoded form in the given encoding and returns the decoded body on
	 * status 200, or null on any other status. outResult is filled before the body is read, so it
	 * holds the status and headers even when null is returned.
	 */
	public static StringBuilder HttpRequestPostStr(
			final AbstractHttpClient httpClient, final String Url,
			final NameValueP[] params, final NameValueP[] headers,
			final Result outResult, final String encoding,
			ProgressUpAble<ProgressData<StringBuilder>> pa,
            final StopAble sa) throws Exception {
        final HttpPost request;
		StringBuilder contenStr = null;


        request = new HttpPost(Url);

		// The anonymous entity overrides writeTo to send the encoded bytes in pieces and check sa
		// before each piece; request is final so that writeTo can abort it.
		request.setEntity(new UrlEncodedFormEntity(convertParams(params),
				encoding) {
			@Override
			public void writeTo(OutputStream outstream) throws IOException {
				if (outstream == null) {
					throw new IllegalArgumentException(
							"Output stream may not be null");
				}
				// content is the form as already encoded by the superclass in the requested
				// encoding.
				byte[] c = content;
				int length = c.length;
                // Write in chunks so the stop flag can abort the upload
                int tmpSize = length / 100;
                // Piece size is a hundredth of the body, else a tenth, else the whole body: 5000
                // bytes gives 50; 500 bytes gives 5, then 50; 50 bytes gives 0, then 5, then 50.
                if (tmpSize < 10) {
                    tmpSize = length / 10;
                }
                if (tmpSize < 10) {
                    tmpSize=length;
				}
                int sylength = length;
                // A do-while, so a zero-length form still runs once, writes nothing and leaves
                // sylength at 0.
                do {
                    // On stop, the bytes already written are flushed and the request is aborted;
                    // the break leaves the remaining bytes unsent.
                    if (sa != null && !sa.getIsContinue()) {
                        outstream.flush();
                        request.abort();
                        break;
                    }

                    // Shrinks only the last piece: 5020 bytes in pieces of 50 sends one hundred
                    // full pieces and then a 20-byte piece.
                    if (sylength < tmpSize) {
                        tmpSize = sylength;
                    }
                    // The offset length - sylength is the number of bytes already sent.
                    outstream.write(c, length - sylength, tmpSize);
                    sylength -= tmpSize;

                } while (!(sylength == 0));
                outstream.flush();

			}
		});
		// setHeader replaces an earlier header of the same name, so when names repeat in headers
		// the last one wins.
		if (null != headers && headers.length != 0) {
			for (NameValueP p : headers) {
				request.setHeader(p.getName(), p.getValue());
			}
		}
		HttpResponse response = httpClient.execute(request);
		fullResult(outResult, httpClient, response);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			contenStr = toString(response.getEntity(),
					encoding == null ? null : Charset.forName(encoding),
                    request, httpClient, pa, sa);
		} else {
			// Consuming the non-200 body releases the connection for reuse by the client.
			EntityUtils.consume(response.getEntity());
		}
		return contenStr;
	}

	/**
	 * Appends params to the URL as a query string and issues a GET, then treats the response the
	 * same way the POST method does.
	 */
	public static StringBuilder HttpRequestGetStr(final DefaultHttpClient httpClient,
			final String Url, final NameValueP[] params, final NameValueP[] headers,
			final Result outResult, final String encoding,
			final ProgressUpAble<ProgressData<StringBuilder>> pa,
            final StopAble sa)
			throws Exception {


		String Url2 = Url;
		StringBuilder paramss = null;

		if (null != params && params.length > 0) {

			for (NameValueP n : params) {
				if (null == paramss) {
					paramss = new StringBuilder();
					paramss.append(Url2.contains("?") ? "&" : "?");
				} else {
					paramss.append("&");
				}
				paramss.append(n.getName());
				paramss.append("=");
				paramss.append(n.getValue());
			}
			Url2 += paramss.toString();
		}
		StringBuilder httpContent = null;
        final HttpGet request;


        request = new HttpGet(Url2);
		if (null != headers && headers.length != 0) {
			for (NameValueP p : headers) {
				request.setHeader(p.getName(), p.getValue());
			}
		}
		HttpResponse response = httpClient.execute(request);
		fullResult(outResult, httpClient, response);

		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			httpContent = toString(response.getEntity(),
					encoding == null ? null : Charset.forName(encoding),
                    request, httpClient, pa, sa);
		} else {
			EntityUtils.consume(response.getEntity());
		}

		return httpContent;

	}

	/**
	 * Copies the status, every response header and every cookie now in the client's cookie store
	 * into r, as NameValueP arrays in their original order, and does nothing when r is null. A
	 * null client leaves cookies unset, and a null response leaves headers unset and sets the
	 * status to 0.
	 */
	private static void fullResult(Result r, AbstractHttpClient c,
			HttpResponse hr) {
		List<Cookie> cs;
		Header[] hs = null;
		if (null != r ) {

			if(c == null){
				cs = null;
			}
			else{
				cs = c.getCookieStore().getCookies();
			}
			if(hr!=null) {
				hs = hr.getAllHeaders();
			}
			r.setStatusCode(hr == null?0:hr.getStatusLine().getStatusCode());

			if (null != cs ) {

				NameValueP[] cookies = new NameValueP[cs.size()];
				for (int i = 0; i < cookies.length; i++) {
					Cookie ck = cs.get(i);
					cookies[i] = new NameValueP(ck.getName(), ck.getValue());
				}
				r.setCookies(cookies);
			}
			if (null != hs ) {
				NameValueP[] headers = new NameValueP[hs.length];
				for (int i = 0; i < headers.length; i++) {
					Header he = hs[i];
					headers[i] = new NameValueP(he.getName(), he.getValue());
				}
				r.setHeaders(headers);
			}

		}

	}

    /**
     * Reads the entity through a Reader into a StringBuilder, calling pa after each read and
     * stopping early when sa says not to continue. Returns null when the entity has no content
     * stream; otherwise it returns what was read, which is only part of the body after a stop.
     */
    public static StringBuilder toString(final HttpEntity entity,
            final Charset defaultCharset, final HttpRequestBase httpRequestBase,
            final AbstractHttpClient httpClient,
            final ProgressUpAble<ProgressData<StringBuilder>> pa, final StopAble sa)
            throws IOException, ParseException {
        if (entity == null) {
            throw new IllegalArgumentException("HTTP entity may not be null");
        }

        StringBuilder buffer;

        InputStream in = entity.getContent();

        if (in == null) {
            buffer = null;
        } else {

            InputStreamPo instream = new InputStreamPo(in);
            try {

                // This length check keeps the int cast below from wrapping.
                if (entity.getContentLength() > Integer.MAX_VALUE) {
                    throw new IllegalArgumentException(
                            "HTTP entity too large to be buffered in memory");
                }

                int i = (int) entity.getContentLength();
                // A negative length means the length is unknown, and 4096 then serves as both the
                // initial capacity and the progress maximum.
                if (i < 0) {
                    i = 4096;
                }

                int tmpsize = 1024;
                final ContentType contentType = ContentType.getOrDefault(entity);
                // The charset comes first from the Content-Type, then from the caller's default,
                // then falls back to ISO-8859-1.
                Charset charset = contentType.getCharset();
                if (charset == null) {
                    charset = defaultCharset;
                }
                if (charset == null) {
                    charset = Charset.forName("ISO-8859-1");
                }
                final Reader reader = new InputStreamReader(instream, charset);
                buffer = new StringBuilder(i);
                char[] tmp = new char[tmpsize];
                int l;
                ProgressData<StringBuilder> pd = null;

                if (pa != null) {
                    pd = pa.getDataInstance(false);
                    pd.setMax(i);
                }
                while ((l = reader.read(tmp)) != -1) {

                    if (sa != null
                            && !sa.getIsContinue()) {
                        // Aborting ends the transfer; the chars read so far stay in buffer and are
                        // returned.
                        httpRequestBase.abort();

                        break;
                    }

                    buffer.append(tmp, 0, l);
                    if (pa != null) {
                        // Progress is taken from instream's position and measured against the
                        // maximum chosen above.
                        pd.setProgres(instream.getPos());
                        pd.setData(buffer);

                        pa.progressUpdate(pd);
                    }
                }
            } finally {

                try {
                    // Close errors are swallowed, so an exception from the read loop, if there is
                    // one, is the one that propagates.
                    instream.close();
                } catch (Exception e) {
                }

            }
        }

        return buffer;
    }

}
