/*
 * Binds remote images to ImageViews inside one container view, and uses each view's tag, not a
 * map, to track which URL the view awaits. setImage asks the loader for a drawable sized maxw by
 * maxh, shows a hit at once and tags a miss with its URL. Loader callbacks then search the
 * container for views tagged with that URL and apply the loading, error or final drawable.
 * Listeners added with addBC hear results before the views are updated. The helper keeps no
 * per-view state, so destroy only detaches from the loader.
 */
package com.fendabex.comlib.help;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.DecelerateInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendabex.comlib.MyApplicationBase;
import com.fendabex.frame.net.imageload.AsyncImageLoaderLs;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public abstract class ImageViewWithTagLoadHelpAbs implements
		AsyncImageLoaderLs.BackCallBinSize { 
	/**
	 * Every lookup goes through this view's findViewWithTag, so only ImageViews in its hierarchy
	 * are updated, and their tags are reserved for URLs.
	 */
	private View containView;
	private List<AsyncImageLoaderLs.BackCall> bcs = null;

	public void addBC(AsyncImageLoaderLs.BackCall bc) {
		if (bc != null) {
			if (bcs == null) {
				bcs = new ArrayList<AsyncImageLoaderLs.BackCall>();
			}
			bcs.add(bc);
		}
	}

	public void removeBC(AsyncImageLoaderLs.BackCall bc) {
		if (bcs != null)
			bcs.remove(bc);
	}

	private AsyncImageLoaderLs mAsyncImageLoaderLs;

	public AsyncImageLoaderLs getAsyncImageLoaderLs() {
		return mAsyncImageLoaderLs;
	}

	/**
	 * Takes the shared loader from the container's context, so containView must not be null.
	 */
	public ImageViewWithTagLoadHelpAbs(View containView, int maxw, int maxh) {
		this(containView,
				MyApplicationBase.getInstance(containView.getContext())
						.getAsyncImageLoaderLs(), maxw, maxh);
	}

	public ImageViewWithTagLoadHelpAbs(View containView, int maxw) {
		this(containView,
				MyApplicationBase.getInstance(containView.getContext())
						.getAsyncImageLoaderLs(), maxw, maxw);
	}

	public ImageViewWithTagLoadHelpAbs(View containView, AsyncImageLoaderLs ma,
                                       int maxw) {
		this(containView, ma, maxw, maxw);
	}

	public ImageViewWithTagLoadHelpAbs(View containView, AsyncImageLoaderLs ma,
                                       int maxw, int maxh) {
		this.containView = containView;
		mAsyncImageLoaderLs = ma;
		setHasImagScaleType(ImageView.ScaleType.CENTER_CROP);
		setLoadingImagScaleType(ImageView.ScaleType.CENTER_INSIDE);
		setNotImagScaleType(ImageView.ScaleType.CENTER_INSIDE);
		this.maxw = maxw;
		this.maxh = maxh;
		ic_bitmap_loading = defaultLoadingBitmap();
		ic_bitmap_err = defaultErrBitmap();
	}

	protected abstract int defaultErrBitmap();

	protected abstract int defaultLoadingBitmap();

	public void destroy() {
		if (mAsyncImageLoaderLs != null) {
			mAsyncImageLoaderLs.destroy(this);
		}
	}

	/**
	 * Placeholder resource ids; a value of 0 or below clears the view instead of showing a
	 * placeholder.
	 */
	protected int ic_bitmap_loading, ic_bitmap_err;

	protected Drawable loadingD, errorD;

	protected int maxw, maxh;
	/**
	 * While set, fail and succeed are ignored completely, so tagged views keep their tags.
	 */
	private boolean isPauseNotice = false;
	private boolean isShowLoading = true;
	private boolean isDisplayedAnimate = true;

	@Deprecated
	public void pauseNotice() {
		isPauseNotice = true;

	}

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

	public void setImage(ImageView iv, String imageUrl) {
		Drawable d = (mAsyncImageLoaderLs.loadDrawable(imageUrl, maxw, maxh,
				this));
		// A hit clears the tag so a late callback for an older URL skips this view. A miss stores
		// the URL and replaces any earlier one, so a reused row follows only its newest request.
		// The loading image appears only when onLoadRemote fires.
		iv.setTag(d == null ? imageUrl : null);
		if (d != null) {
			setImage(iv, d, true, imageUrl);
		}

	}

	/**
	 * Shows the loading drawable; isdowning true restores the tags so the final result can still
	 * find these views.
	 */
	@Override
	public void onLoadRemote(AsyncImageLoaderLs mAsyncImageLoaderLs,
			String imageUrl) {
		setImageForUrlToAllView(imageUrl, null, true);
	}

	/**
	 * Picks the drawable as follows: a loaded image gets hasImagScaleType and a fade. A download
	 * in progress for a non-empty URL gets the loading drawable, or is left alone when
	 * isShowLoading is off. Anything else gets the error drawable.
	 */
	protected void setImage(ImageView iv, Drawable d, boolean isdowning,
			String imageUrl) {
		if (d == null) {
			if (isdowning && imageUrl != null && imageUrl.length() > 0) {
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
						errorD = iv.getResources().getDrawable(ic_bitmap_err);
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
	 * Starts a 500 ms decelerating fade from fully transparent to opaque.
	 */
	protected void onAnimate(View imageView) {
		if (imageView != null) {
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
			if (bcs != null) {
				for (AsyncImageLoaderLs.BackCall bc : bcs) {
					bc.fail(imageUrl);
				}
			}
			setImageForUrlToAllView(imageUrl, null, false);
		}

	}

	/**
	 * Listeners are told even when no view in the container still carries this URL.
	 */
	@Override
	public void succeed(Drawable imageDrawable, String imageUrl, String savePath) {
		if (!isPauseNotice) {
			if (bcs != null) {
				for (AsyncImageLoaderLs.BackCall bc : bcs) {
					bc.succeed(imageDrawable, imageUrl, savePath);
				}
			}
			setImageForUrlToAllView(imageUrl, imageDrawable, false);
		}

	}

	/**
	 * findViewWithTag returns only one match per call, hence the loop. Example: three rows tagged
	 * u and onLoadRemote give three finds, each showing the loading image, then a fourth null
	 * find, after which all three are tagged u again. Any view tagged with a URL must be an
	 * ImageView because the cast is unchecked.
	 */
	public void setImageForUrlToAllView(String imageUrl, Drawable imageDrawable,
			boolean isdowning) {
		ImageView iv;
		List<View> findVs = new LinkedList<View>();
		// tags are cleared while searching so each view is found once; restored if still downloading
		while (true) {
			iv = (ImageView) containView.findViewWithTag(imageUrl);
			if (iv != null) {
				setImage(iv, imageDrawable, isdowning, imageUrl);
				iv.setTag(null);
				findVs.add(iv);
			} else {
				if (isdowning) {
					for (View v : findVs) {
						v.setTag(imageUrl);
					}
				}
				break;
			}
		}

	}

	/**
	 * Together with getWidth, gives the loader the decode size set by the constructor or binWH.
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
