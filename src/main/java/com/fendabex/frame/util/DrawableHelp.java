package com.fendabex.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.fendabex.frame.file.FileSystem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Bitmap and Drawable helpers; the loaders decode in two passes so large files are subsampled and
 * then scaled instead of decoded at full size.
 */
public class DrawableHelp {

	/**
	 * 
	 * @param context
	 * @param vaguepath  模糊路径
	 * @param imagePath  找到的最终图路径
	 * @return
	 */
	public static Drawable findDrawable(Context context, String vaguepath,
			String[] imagePath, int maxw, int maxh) {
		Drawable mDrawable = null;
		if (vaguepath != null) {
			// A null path or an unresolved file leaves the result null, so callers must check it
			// before use.
			File file = FileSystem.findExistFile(context, vaguepath);
			if (imagePath != null && imagePath.length != 0 && file != null) {
				// imagePath works as an out parameter: slot 0 gets the resolved absolute path, and
				// only when the array has room and a file was found.
				imagePath[0] = file.getAbsolutePath();
			}
			if (file != null) {
				// If loadBitmap fails this still wraps a null bitmap, unlike loadDrawable, which
				// returns null in that case.
				mDrawable = new BitmapDrawable(context.getResources(),
						loadBitmap(context, file.getPath(), maxw, maxh));
			}
		}
		return mDrawable;
	}

	/**
	 * 加载并创建一个缩放后的drawable
	 * 
	 * @param mContext
	 * @param imageFile
	 * @param dw
	 * @param dh
	 * @return
	 */
	public static Drawable loadDrawable(Context mContext, String imageFile,
			int dw, int dh) {
		Drawable mDrawable = null;
		Bitmap b = loadBitmap(mContext, imageFile, dw, dh);
		// A decode failure gives null here instead of an empty drawable.
		if (b == null) {
			return null;
		}
		mDrawable = new BitmapDrawable(mContext.getResources(),
				b);
		return mDrawable;
	}

	/**
	 * 缩放drawable
	 * 
	 * @param drawable
	 * @param newWidth
	 * @param newHeight
	 * @return Drawable
	 */
	@Deprecated
	public static Drawable zoomImg(Drawable drawable, int newWidth,
			int newHeight) {
		Bitmap oldbmp = drawableToBitmap(drawable);
		drawable = new BitmapDrawable(zoomImg(oldbmp, newWidth, newHeight));

		return drawable;
	}

	/**
	 * 缩放bitmap
	 * 
	 * @param bm
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap zoomImg(Bitmap bm, int newWidth, int newHeight) {
		// 获得图片的宽高
		int width = bm.getWidth();
		int height = bm.getHeight();

		// 计算缩放比例
		float scaleWidth = newWidth <= 0 ? 1 : ((float) newWidth) / width;
		float scaleHeight = newHeight <= 0 ? 1 : ((float) newHeight) / height;
		float scale = Math.min(scaleWidth, scaleHeight);
		// At scale 1 the same instance is returned, not a copy, so callers must not recycle the
		// input in that case.
		if (scale != 1) {
			// 取得想要缩放的matrix参数
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);

			// 得到新的图片
			Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix,
					true);
			bm = newbm;
		}
		return bm;
	}

	/**
	 * Drawable转换成Bitmap
	 * 
	 * @param d
	 * @param bc
	 * @return Bitmap
	 */
	public static Bitmap drawableToBitmap(Drawable d, Bitmap.Config bc) {
		// The bitmap takes the drawable's intrinsic size, so a drawable reporting -1 (no intrinsic
		// size, as with a color) cannot be converted here.
		Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(),
				d.getIntrinsicHeight(),
				d.getOpacity() != PixelFormat.OPAQUE ? bc : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(b);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		d.draw(canvas);
		return b;
	}

	public static Bitmap drawableToBitmap(Drawable d) {
		return drawableToBitmap(d, Bitmap.Config.ARGB_4444);
	}

	/**
	 * Load a bitmap from a file
	 * 
	 * @param mContext
	 *            Application contenxt
	 * @param imageFile
	 *            path to file
	 * @param mMaxWidth
	 * @param mMaxHeight
	 * @return The resulting decoded bitmap or null if all sources fail
	 */
	public static Bitmap loadBitmap(Context mContext, String imageFile,
			final int mMaxWidth, final int mMaxHeight) {
		Bitmap b = null;
		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		try {

			// The first pass reads only the bounds, so the size is known before any pixels are
			// allocated.
			if (mMaxWidth > 0 || mMaxHeight > 0) {
				decodeOptions.inJustDecodeBounds = true;
				decodeBitmapForFile(imageFile, decodeOptions);
				final int actualWidth = decodeOptions.outWidth;
				final int actualHeight = decodeOptions.outHeight;
				// Then compute the dimensions we would ideally like to decode
				// to.
				final int desiredWidth = getResizedDimension(mMaxWidth,
						mMaxHeight, actualWidth, actualHeight);
				// The arguments are swapped relative to the width call so each axis is fitted
				// against the other, e.g. 2000x1000 with max 500x500 gives 500x250.
				final int desiredHeight = getResizedDimension(mMaxHeight,
						mMaxWidth, actualHeight, actualWidth);
				// Decode to the nearest power of two scaling factor.
				decodeOptions.inJustDecodeBounds = false;
				// A power-of-two sample size gets within 2x of the target cheaply, e.g. 2000/500
				// gives 4; the exact scale follows below.
				decodeOptions.inSampleSize = findBestSampleSize(actualWidth,
						actualHeight, desiredWidth, desiredHeight);
				Bitmap tempBitmap = decodeBitmapForFile(imageFile,
						decodeOptions);

				// If necessary, scale down to the maximal acceptable size.
				try {
					if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
						b = Bitmap.createScaledBitmap(tempBitmap,
								desiredWidth, desiredHeight, true);
						// The subsampled bitmap is released only when a scaled copy replaced it.
						tempBitmap.recycle();
					} else {
						b = tempBitmap;
					}
				} catch (Exception e) {
					e.printStackTrace();
					// If scaling throws, the unscaled subsampled bitmap is still returned, not
					// null.
					b = tempBitmap;
				}
			} else {
				// Without any bound the whole image is decoded at full size in ARGB_4444.
				decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_4444;
				b = decodeBitmapForFile(imageFile, decodeOptions);
			}
		} catch (Exception e) {
			// All failures, including a missing file, end up returning null.
			e.printStackTrace();
		}
		return b;
	}

	public static Bitmap decodeBitmapForFile(String imageFile,
			BitmapFactory.Options decodeOptions) throws FileNotFoundException {
		FileInputStream fi = new FileInputStream(imageFile);
		// The stream is closed only after the decode; if decodeStream throws, it stays open.
		Bitmap b = BitmapFactory.decodeStream(fi, null, decodeOptions);
		try {
			fi.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 计算缩放后尺寸
	 * 
	 * @param maxPrimary
	 * @param maxSecondary
	 * @param actualPrimary
	 * @param actualSecondary
	 * @return
	 */
	private static int getResizedDimension(int maxPrimary, int maxSecondary,
			int actualPrimary, int actualSecondary) {
		// If no dominant value at all, just return the actual.
		if ((maxPrimary == 0) && (maxSecondary == 0)) {
			// Both bounds zero keeps the original size. A negative bound skips this branch and the
			// ones below.
			return actualPrimary;
		}
		// If primary is unspecified, scale primary to match secondary's scaling
		// ratio.
		if (maxPrimary == 0) {
			double ratio = (double) maxSecondary / (double) actualSecondary;
			// With only the other axis bounded, this axis keeps the aspect ratio, e.g. actual
			// 800x400 with secondary max 200 gives 400.
			return (int) (actualPrimary * ratio);
		}
		if (maxSecondary == 0) {
			return maxPrimary;
		}
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = maxPrimary;
		// The primary bound is cut back when it would push the secondary axis over its own bound.
		if (resized * ratio > maxSecondary) {
			resized = (int) (maxSecondary / ratio);
		}
		return resized;
	}

	/**
	 * 寻找最合适的取样大小
	 * 
	 * @param actualWidth
	 * @param actualHeight
	 * @param desiredWidth
	 * @param desiredHeight
	 * @return The closest scale that will downsample the image
	 */
	static int findBestSampleSize(int actualWidth, int actualHeight,
			int desiredWidth, int desiredHeight) {
		double wr = (double) actualWidth / desiredWidth;
		double hr = (double) actualHeight / desiredHeight;
		double ratio = Math.min(wr, hr);
		float n = 1.0f;
		// This finds the largest power of two not above the smaller of the two ratios, so neither
		// axis falls under its target; any ratio below 2 gives 1.
		while ((n * 2) <= ratio) {
			n *= 2;
		}

		return (int) n;
	}
}
