/*
 * Binds remote images to ImageViews through an AsyncImageLoaderLs, showing a loading or error
 * drawable until the loader reports back. setImage asks the loader for a drawable sized maxw by
 * maxh. A hit is shown at once; a miss queues a weak reference to the view under its URL. The
 * loader callbacks (onLoadRemote, succeed, fail) then walk that URL's queue, and viewValidMap,
 * keyed by view hashCode, decides whether each view still wants that URL. Listeners added with
 * addBC hear results before the views do, and destroy detaches from the loader and clears both
 * maps.
 */
package com.fendabex.comlib.help;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class ImageViewLoadHelpAbs implements AsyncImageLoaderLs.BackCallBinSize,
		CycleHelp.DestroyAble {
	/**
	 * Extra listeners, created on the first add; fail and succeed forward to each one in the order
	 * they were added.
	 */
	private List<AsyncImageLoaderLs.BackCall> bcs= null;
	public void addBC(AsyncImageLoaderLs.BackCall bc){
		if (bc!=null) {
			if (bcs==null) {
				bcs= new ArrayList<AsyncImageLoaderLs.BackCall>();
			}
			bcs.add(bc);
		}
	}
	public void removeBC(AsyncImageLoaderLs.BackCall bc){
		if (bcs!=null)bcs.remove(bc);
	}
	private AsyncImageLoaderLs	mAsyncImageLoaderLs;
	public AsyncImageLoaderLs getAsyncImageLoaderLs() {
		return mAsyncImageLoaderLs;
	}
	public ImageViewLoadHelpAbs(Context c, int maxw, int maxh) {
		this(c, MyApplicationBase.getInstance(c).getAsyncImageLoaderLs(), maxw, maxh);
	}

	public ImageViewLoadHelpAbs(Context c, int maxw) {
		this(c, MyApplicationBase.getInstance(c).getAsyncImageLoaderLs(), maxw,
				maxw);
	}

	/**
	 * Registers this helper with ch as a DestroyAble; the other constructors do not register with
	 * any CycleHelp.
	 */
	public ImageViewLoadHelpAbs(Context c, int maxw, CycleHelp ch) {
		this(c, MyApplicationBase.getInstance(c).getAsyncImageLoaderLs(), maxw,
				maxw);
		if (ch != null) {
			ch.joinManage(this);
		}
	}

	public ImageViewLoadHelpAbs(Context c, AsyncImageLoaderLs ma, int maxw) {
		this(c, ma, maxw, maxw);
	}

	/**
	 * Defaults are crop for loaded images and centre-inside for the placeholders. The two abstract
	 * hooks run here, during superclass construction, so overrides must not read subclass fields.
	 */
	public ImageViewLoadHelpAbs(Context c, AsyncImageLoaderLs ma, int maxw,
                                int maxh) {
		mAsyncImageLoaderLs = ma;
		setHasImagScaleType(ImageView.ScaleType.CENTER_CROP);
		setLoadingImagScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setNotImagScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.maxw = maxw;
		this.maxh = maxh;
		ic_bitmap_loading = defaultLoadingBitmap();
		ic_bitmap_err = defaultErrBitmap();
	}
	protected abstract int defaultErrBitmap( );
	protected abstract int defaultLoadingBitmap( );
	
	@Override
	public void destroy() {
		if (mAsyncImageLoaderLs != null) {
			mAsyncImageLoaderLs.destroy(this);
		}
		viewCache.clear();
		viewValidMap.clear();
	}

	/**
	 * Placeholder resource ids; a value of 0 or below means the view is cleared instead of showing
	 * a placeholder.
	 */
	protected int ic_bitmap_loading , ic_bitmap_err;

	/**
	 * Drawables resolved from the ids on first use and reset to null whenever the matching id
	 * changes.
	 */
	protected Drawable loadingD, errorD;

	/**
	 * Maps each URL to the views waiting for it; weak references let views that are gone be
	 * collected.
	 */
	private final Map<String, List<WeakReference<View>>> viewCache = new HashMap<String, List<WeakReference<View>>>();
	/**
	 * Maps each view's hashCode to the URL last requested for it, so a reused list row stops
	 * accepting results for its earlier URL.
	 */
	private final SparseArray<String> viewValidMap = new SparseArray<String>();

	protected int maxw, maxh;
	private boolean isPauseNotice = false;
	private boolean isShowLoading = true;
	private boolean isDisplayedAnimate = true;
	/**
	 * While paused, fail and succeed do nothing at all, so views stay queued and listeners hear
	 * nothing.
	 */
	@Deprecated
	public void pauseNotice() {
		isPauseNotice = true;

	}

	/**
	 * notifyDataSetChanged makes rows bind again, which re-requests results that were dropped
	 * during the pause.
	 */
	@Deprecated
	public void resumeNotice(BaseAdapter ba) {
		if (ba != null)
			ba.notifyDataSetChanged();
		isPauseNotice = false;
	}

	public void setLoadingImg(int rid) {
		ic_bitmap_loading = rid;
		loadingD = null;
	}

	public void setErrorImg(int rid) {
		ic_bitmap_err = rid;
		errorD = null;
	}

	private ImageView.ScaleType loadingImagScaleType, hasImagScaleType, notImagScaleType;

	public void setLoadingImagScaleType(ImageView.ScaleType loadingImagScaleType) {
		this.loadingImagScaleType = loadingImagScaleType;
	}

	public void setHasImagScaleType(ImageView.ScaleType hasImagScaleType) {
		this.hasImagScaleType = hasImagScaleType;
	}

	public void setNotImagScaleType(ImageView.ScaleType notImagScaleType) {
		this.notImagScaleType = notImagScaleType;
	}

	public void setIsShowLoading(boolean is) {
		isShowLoading = is;
		if (!is) {
			loadingD = null;
		}
	}

	public void binWH(int w, int h) {
		maxw = w;
		maxh = h;
	}

	/**
	 * On a miss the view keeps its current drawable until onLoadRemote shows the loading image.
	 * Calling again for the same view and URL adds a second entry.
	 */
	public void setImage(ImageView iv, String imageUrl) {
		Drawable d = (mAsyncImageLoaderLs.loadDrawable(imageUrl, maxw, maxh,
				this));
		if (d == null) {
			List<WeakReference<View>> ls = viewCache.get(imageUrl);
			if (ls == null) {
				ls = new ArrayList<WeakReference<View>>();
				viewCache.put(imageUrl, ls);
			}
			WeakReference<View> rv = new WeakReference<View>(iv);
			ls.add(rv);

			// Recording the URL on a miss already makes the view ignore results for any URL it
			// asked for earlier.
			viewValidMap.put(iv.hashCode(), imageUrl);

		} else {
			viewValidMap.put(iv.hashCode(), imageUrl);
			setImage(iv, d, true, imageUrl);
		}

	}



	/**
	 * Shows the loading drawable on queued views; isdowning true keeps them queued for the final
	 * result.
	 */
	@Override
	public void onLoadRemote(AsyncImageLoaderLs mAsyncImageLoaderLs,
			String imageUrl) {
		setImageForUrlToAllView(imageUrl, null, true);
	}

	/**
	 * Example: if fail arrives with an empty URL, d is null and the URL check fails, so the error
	 * drawable is shown. If isShowLoading is false while downloading, the view is left untouched.
	 */
	protected void setImage(ImageView iv, Drawable d, boolean isdowning, String imageUrl) {
		if (d == null) {
			if (isdowning && imageUrl!= null && imageUrl.length() > 0) {
				if (isShowLoading) {
					if (ic_bitmap_loading > 0) {
						if (loadingD == null) {
							loadingD = iv.getResources().getDrawable(
									ic_bitmap_loading);
						}
						if (loadingImagScaleType != null) {
							iv.setScaleType(loadingImagScaleType);
						}
						iv.setImageDrawable(loadingD);
					} else {
						iv.setImageDrawable(null);
					}
				}
			} else {
				if (ic_bitmap_err > 0) {
					if (errorD == null) {
						errorD = iv.getResources()
								.getDrawable(ic_bitmap_err);
					}
					if (notImagScaleType != null) {
						iv.setScaleType(notImagScaleType);
					}
					iv.setImageDrawable(errorD);
				} else {
					iv.setImageDrawable(null);
				}
			}
		} else {
			if (hasImagScaleType != null) {
				iv.setScaleType(hasImagScaleType);
			}
			iv.setImageDrawable(d);
			if (isDisplayedAnimate) {
				onAnimate(iv);
			}
		}
	}

	/**
	 * clearAnimation first so a fade already running restarts from fully transparent.
	 */
	protected void onAnimate(View imageView) {
		if (imageView != null) {
			imageView.clearAnimation();
			AlphaAnimation fadeImage = new AlphaAnimation(0, 1);
			fadeImage.setDuration(500);
			fadeImage.setInterpolator(new DecelerateInterpolator());
			imageView.startAnimation(fadeImage);
		}

	}

	public void setIsDisplayedAnimate(boolean is) {
		isDisplayedAnimate = is;
	}

	public void restartDisplayedAnimate() {
		if (isDisplayedAnimate) {
			setIsDisplayedAnimate(!isDisplayedAnimate);
			setIsDisplayedAnimate(!isDisplayedAnimate);
		}
	}

	@Override
	public void fail(String imageUrl) {
		if (!isPauseNotice) {
			if (bcs!=null) {
				for(AsyncImageLoaderLs.BackCall bc:bcs){
					bc.fail(imageUrl);
				}
			}
			setImageForUrlToAllView(imageUrl, null, false);
		}

	}

	@Override
	public void succeed(Drawable imageDrawable, String imageUrl, String savePath) {
		if (!isPauseNotice) {
			if (bcs!=null) {
				for(AsyncImageLoaderLs.BackCall bc:bcs){
					bc.succeed(imageDrawable, imageUrl, savePath);
				}
			}
			setImageForUrlToAllView(imageUrl, imageDrawable, false);
		}

	}


	/**
	 * A final result (isdowning false) removes the URL's queue, so each queued view gets at most
	 * one final image per load. Views whose references were cleared are skipped.
	 */
	public void setImageForUrlToAllView(String imageUrl, Drawable imageDrawable,
			boolean isdowning) {
		List<WeakReference<View>> ls;
		if (isdowning) {
			ls = viewCache.get(imageUrl);
		} else {
			ls = viewCache.remove(imageUrl);
		}
		if (ls != null) {
			WeakReference<View> wr;
			ImageView iv;
			for (Iterator<WeakReference<View>> it = ls.iterator(); it.hasNext();) {
				wr = it.next();
				iv = (ImageView) wr.get();
				if (iv != null) {
					int key = iv.hashCode();
					if (!imageUrl.equals(viewValidMap.get(key)))// 用于列表和设置图像时保证 一个imageview只能对应一个url
					{
						// The view has moved on to another URL. Its stale queue entry is removed and
						// the view is left untouched.
						it.remove();
					}else{
						setImage(iv, imageDrawable, isdowning, imageUrl);
					}
				}
			}
		}

	}

	/**
	 * Together with getWidth, tells the loader what size to decode to, as set by the constructor
	 * or binWH.
	 */
	@Override
	public int getHeight() {
		return maxh;
	}

	@Override
	public int getWidth() {
		return maxw;
	}

}
