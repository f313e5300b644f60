/*
 * Copies or re-encodes an image file in the background so it fits within a maximum width and
 * height, showing a progress bar meanwhile. compression() packs its arguments into an Object[]
 * parameter and runs an anonymous ATask. The order is context, source, target, max width, max
 * height, quality. The outcome reaches the subclass through the abstract onFinish, together with
 * the source and target paths.
 */
package com.fendabex.comlib.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.fendabex.comlib.help.IOHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.frame.file.FileUtil;
import com.fendabex.frame.task.ProgressData;
import com.fendabex.frame.task.Task;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * @desc 图片压缩参数
 */
public abstract class ImageCompression {
    public void compression(Context c, String source, String target, int maxW, int maxH, int quality) {
        Task<Object[], Void, Boolean> t = new ATask<Object[], Void, Boolean>(
                ImageCompression.class.getName(), c, null) {

            @Override
            public Boolean onExecuting(Object[] param) {
                try {
                    String imageFile = (param[1].toString());
                    String target = (param[2].toString());
                    // Creates the target's parent directories if they are missing, so the output
                    // stream can be opened.
                    File targetFile = new File(target).getParentFile();
                    if (targetFile != null && !targetFile.exists()) {
                        targetFile.mkdirs();
                    }

                    int dw = ((Integer) param[3]).intValue();
                    int dh = ((Integer) param[4]).intValue();
                    int quality = ((Integer) param[5]).intValue();

                    boolean iscompre = true;

                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    // The first pass reads only the image bounds and decodes no pixels.
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    FileInputStream fi = new FileInputStream(imageFile);
                    BitmapFactory.decodeStream(fi, null, bmpFactoryOptions);
                    IOHelp.close(fi);
                    // A limit of zero or less yields -1, so that side does not constrain. Example:
                    // a 4000x3000 image with limits 1000x1000 gives ratios 3 and 4, so the ratio
                    // is 4. A 1200x800 image gives round(0.8)=1 and round(1.2)=1, so the ratio is
                    // 1.
                    int heightRatio = dh <= 0 ? -1 : Math.round((float) bmpFactoryOptions.outHeight / ((float) dh));
                    int widthRatio = dw <= 0 ? -1 : Math.round((float) bmpFactoryOptions.outWidth / ((float) dw));

                    int ratio = Math.max(heightRatio, widthRatio);

                    boolean isSmall = ratio > 1;

                    // A ratio above 1 means downsampling. Otherwise a quality below 90 still
                    // forces a full-size re-encode with ratio 1, and anything else copies the file
                    // unchanged.
                    if (isSmall) {
                        iscompre = true;
                    } else {
                        if (quality < 90) {
                            iscompre = true;
                            ratio = 1;
                        } else
                            iscompre = false;

                    }

                    if (iscompre) {

                        bmpFactoryOptions.inSampleSize = ratio;
                        bmpFactoryOptions.inJustDecodeBounds = false;
                        FileInputStream fi1 = new FileInputStream(imageFile);
                        Bitmap returnBmp = BitmapFactory.decodeStream(fi1, null, bmpFactoryOptions);
                        IOHelp.close(fi1);
                        // Re-encoded output is always JPEG, whatever the source format.
                        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
                        FileOutputStream fo = new FileOutputStream(target);
                        returnBmp.compress(format, quality, fo);
                        IOHelp.close(fo);
                    } else {
                        FileUtil.CopyTo((Context) param[0], Uri.fromFile(new File(imageFile)), target);
                    }
                } catch (Exception e) {
                    // Any failure, including a missing file or an image that cannot be decoded,
                    // reports false.
                    return false;
                }
                return true;
            }

            @Override
            public ProgressData<Void> getDataInstance(boolean isNew) {
                return null;
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
                ViewHelp.showTaskProgressBar(c, "图片处理中", false, this);
            }

            @Override
            public void onEnd(Boolean r, boolean isCancel) {
                ViewHelp.disTaskProgressBar(this);

                // On cancel r may be null. The && short-circuits before unboxing it, so a
                // cancelled task reports false.
                ImageCompression.this.onFinish(!isCancel && r, getParam()[1].toString(), getParam()[2].toString());
            }
        };
        t.action();
        t.setParam(new Object[]{c, source, target, maxW, maxH, quality});
        t.execTask();

    }

    protected abstract void onFinish(boolean r, String source, String target);

}
