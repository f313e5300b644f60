package com.fendabex.frame.net.imageload;

/**
 * Listener for image loading progress.
 * 
 */
public interface ImageLoadingProgressListener {

	/**
	 * Is called when image loading progress changed.
	 * 
	 * @param imageUrl
	 *            Image URL
	 * @param savepath
	 *            Path the image is saved to
	 * @param downsize
	 *            Downloaded size
	 * @param total
	 *            Total size
	 */
	void onProgressUpdate(String imageUrl, String savepath, int downsize,
			int total);
}
