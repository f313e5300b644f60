/*
 * Downloads a URL into a file with a shared OkHttp client and can resume, or fetch a byte range,
 * through a Range header. download builds an uncached request and lets subclasses adjust it
 * through onBuilder. It then picks the file mode from the status: 200 overwrites, 206 appends, and
 * 416 on a resumed request counts as done. The body is copied through the onFilterInputStream and
 * onFilterOutputStream wrappers in bufSize pieces, each piece is reported to the ProgressUpAble,
 * and the StopAble is checked before each read. The streams and the body are closed in finally on
 * every path.
 */
package com.fendabex.comlib.net.http;

import android.content.Context;

import com.fendabex.frame.P;
import com.fendabex.frame.exception.FileDownloadException;
import com.fendabex.frame.exception.NotHaveMemoryException;
import com.fendabex.frame.file.FileSystem;
import com.fendabex.frame.net.Download;
import com.fendabex.frame.task.ProgressUpAble;
import com.fendabex.frame.task.StopAble;
import com.squareup.okhttp.CacheControl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class OkHttpDownload implements Download {
    Context context;
    static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 15 * 1000;
    static final int DEFAULT_READ_TIMEOUT_MILLIS = 20 * 1000;
    static final int DEFAULT_WRITE_TIMEOUT_MILLIS = 20 * 1000;

    /**
     * The shared client comes from HttpClientHelp, which applies the timeouts above.
     */
    private static final OkHttpClient client = HttpClientHelp.getHttpClient();
    /**
     * Both constructors overwrite this starting value; the one-argument constructor uses 2048.
     */
    int bufSize = 1024;

    public OkHttpDownload(Context context, int bufSize) {
        this.context = context;
        this.bufSize = bufSize;
    }

    public OkHttpDownload(Context context) {
        this(context, 1024 * 2);
    }

    /**
     * Hook called after the URL, no-cache/no-store and any Range header are set and just before
     * the request is built; by default it adds nothing.
     */
    protected void onBuilder(Request.Builder builder) {
    }

    /**
     * Downloads downurl to savepath and returns true, including when sa stops it part way or a
     * resume gets 416. startPos and endPos are byte offsets; negative values become 0, and 0 means
     * unset.
     */
    @Override
    public boolean download(final String downurl, long startPos,
                            long endPos, final String savepath,
                            final ProgressUpAble<Download.ProgressData> pu, final StopAble sa)
            throws FileDownloadException, IOException,
            NotHaveMemoryException {

        FileOutputStream fos = null;
        boolean closeFos = false;
        int downsize = 0;
        ProgressData pd;
        OutputStream bos = null;
        boolean closeBos = false;
        InputStream is = null;
        boolean closeIs = false;
        ResponseBody responseBody = null;
        int bufsize = bufSize;
        try {
            // The first progress update reports 0 of 0 before any network call; pd is used only
            // when pu is given.
            pd = pu == null ? null : pu.getDataInstance(false);
            if (pd != null) {
                pd.total = 0;
                pd.savepath = savepath;
                pd.url = downurl;
            }
            if (pu != null) {
                pd.downsize = downsize;
                pu.progressUpdate(pd);
            }

            P.p("download " + downurl);

            Request.Builder builder = new Request.Builder()
                    .url(downurl.toString());
            builder.cacheControl(new CacheControl.Builder().noCache().noStore().build());

            if (endPos < 0)
                endPos = 0;
            if (startPos < 0)
                startPos = 0;
            // With startPos 100 and endPos 0 the header is bytes=100-; with startPos 0 and endPos
            // 499 it is bytes=0-499; with both at 0 no header is sent and the whole file is
            // requested.
            if (endPos > 0 || startPos > 0) {
                builder.addHeader(
                        "Range",
                        "bytes=" + startPos
                                + (endPos > 0 ? "-" + endPos : "-"));
            }

            onBuilder(builder);

            Response response = client.newCall(builder.build()).execute();
            int responseCode = response.code();
            responseBody = response.body();
            // contentLength is cast to int; for a 206 reply it is the size of the part being sent,
            // and that is the size the free-space check gets.
            int fileSize = (int) responseBody.contentLength();

            P.p("文件大小  ："+fileSize+"  "+downurl);
            File savepathf = new File(savepath);
            File dir = savepathf.getParentFile();
            // Parent directories are created before the free-space check, which is given the
            // parent path.
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileSystem.checkAvailableMemorySize(savepathf.getParent(),
                    fileSize);

            // A 200 carries the whole file, so any old file is deleted and rewritten; a 206
            // carries only the range, so its bytes are appended to the existing file.
            if (responseCode == 200) {
                if (savepathf.exists()) {
                    savepathf.delete();
                }
                fos = new FileOutputStream(savepathf);

            } else if (responseCode == 206) {
                fos = new FileOutputStream(savepathf, true);
            } else if (responseCode == 416 && startPos != 0) {
                // Requested range lies beyond the file: already complete
                return true;
            } else {
                throw new FileDownloadException(
                        "在FileDownload 里面。HttpURLConnection.HTTP不ok"
                                + responseCode);
            }

            // Counting starts at startPos so that progress covers the whole file: resuming at 1000
            // with a 500-byte body reports a total of 1500 and downsize rising from 1000 to 1500.
            downsize = (int) startPos;

            is = responseBody.byteStream();
            byte[] buf = new byte[bufsize];

            bos = new BufferedOutputStream(fos);

            if (pd != null) {
                pd.total = (int) startPos + fileSize;
                pd.savepath = savepath;
                pd.url = downurl;
            }
            if (pu != null) {
                pd.downsize = downsize;
                pu.progressUpdate(pd);
            }
           is = onFilterInputStream(is);
            bos = onFilterOutputStream(bos);
            while (true) {

                // On stop the body is closed and the loop ends; bytes already written are still
                // flushed, and the method returns true.
                if (sa != null
                        && !sa.getIsContinue()) {
                    responseBody.close();
                    break;
                }

                int numread = is.read(buf);
                if (numread == -1) {
                    break;
                }
                bos.write(buf, 0, numread);
                downsize += numread;
                if (pu != null) {
                    pd.downsize = downsize;
                    pu.progressUpdate(pd);
                }
            }
            bos.flush();
        } finally {
            {
                // Streams close in this order: input, the filtered and buffered output, the file
                // stream, then the body. Each close catches its own failure, so the later ones
                // still run.
                if (closeIs || is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {

                        e.printStackTrace();
                    }
                    P.p("关闭顶顶顶");
                }

                if (closeBos || bos != null) {
                    try {
                        bos.flush();

                    } catch (IOException e) {

                        e.printStackTrace();

                    }
                    try {
                        bos.close();
                    } catch (IOException e) {

                        e.printStackTrace();

                    }
                }
                if (closeFos || fos != null) {
                    try {
                        fos.flush();

                    } catch (IOException e) {

                        e.printStackTrace();

                    }
                    try {
                        fos.close();
                    } catch (IOException e) {

                        e.printStackTrace();

                    }
                }
                if (responseBody != null) {
                    try {

                        responseBody.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * Whole-file form: both positions are 0, so no Range header is sent and an existing file is
     * replaced on a 200.
     */
    @Override
    public boolean download(String url, String savepath,
                            ProgressUpAble<ProgressData> pu, StopAble sa)
            throws FileDownloadException, IOException,
            NotHaveMemoryException {
        return download(url, 0, 0, savepath, pu, sa);
    }

    /**
     * Overridable hooks for wrapping the response stream and the file output; by default each
     * returns its argument unchanged.
     */
    protected  InputStream onFilterInputStream(InputStream in){return in;}
    protected OutputStream onFilterOutputStream(OutputStream out){return out;}
}
