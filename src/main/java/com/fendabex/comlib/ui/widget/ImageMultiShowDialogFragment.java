/*
 * Shows a list of images as full-screen pages of a ViewPager inside a dialog, with each page an
 * ImageWebView. Callers pass the list through setImages once the view exists. Each page that is
 * shown asks setImage for a path: a local or non-http entry is used as is, and an http: entry
 * starts a LoadNetImageTask download. The task records progress per position in downProgress. When
 * it ends, it stores the result in localImages and reloads every page tagged with the source
 * string. viewIndexs maps positions to live pages, and onPageSelected uses it to blank the
 * neighbouring pages and restore the current one.
 */
package com.fendabex.comlib.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ImageLoadHelp;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public abstract class ImageMultiShowDialogFragment extends DialogFragment {
    protected ViewPager mViewPager;
    protected Activity activity;
    /**
     * Source strings as passed to setImages, one per page; they double as view tags so a finished
     * download can find its pages.
     */
    protected String[] yImages;
    /**
     * Resolved path per page, null until known; its length is the page count the adapter reports.
     */
    protected String[] localImages;
    @Deprecated
    protected String[] preImages;
    /**
     * Shared by the pages built in instantiateItem, so a tap on an image body closes the dialog.
     */
    private Runnable closeListen = new Runnable() {
        @Override
        public void run() {
            ImageMultiShowDialogFragment.this.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        activity = getActivity();
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.AppTheme);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The fragment's view must contain a ViewPager with id viewpager.
        mViewPager = (ViewPager) getView().findViewById(R.id.viewpager);
        mViewPager.setAdapter(new MPagerAdapter());
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageSelected(int position) {
                ImageMultiShowDialogFragment.this.onCurItemChange(position);
                ImageWebView iv = viewIndexs.get(position);
                Object[] values = downProgress.get(position);
                // Blanks the neighbouring pages and turns off their zoom; where a side has no
                // page, get returns null and the empty catch absorbs the resulting exception.
                try {
                    ImageWebView iwv = viewIndexs.get(position - 1);
                    iwv.loadIamge("");
                    iwv.setSupportZoom(false);
                } catch (Exception e) {
                }
                try {
                    ImageWebView iwv = viewIndexs.get(position + 1);
                    iwv.loadIamge("");
                    iwv.setSupportZoom(false);
                } catch (Exception e) {
                }
                try {
                    if (iv != null) {
                        iv.setSupportZoom(true);
                        int i = 0;
                        // Zooms out until the WebView can go no further or the counter passes 25,
                        // so there are at most 26 zoomOut calls; this clears any zoom left from an
                        // earlier visit.
                        while (iv.zoomOut() && (++i <= 25)) {
                        }
                        // A download still running for this page resumes with its last recorded
                        // {progress, path}, e.g. {15, ""} just after it started.
                        if (values != null) {
                            iv.loadIamge((String) values[1], (Integer) values[0]);
                        } else
                            setImage(position, iv);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    protected abstract void onCurItemChange(int position);

    protected abstract void onImagesChange();

    /**
     * Must run after onViewCreated because it uses mViewPager; a null array changes nothing.
     * Running downloads are destroyed and every per-page array is reallocated, dropping old
     * results. localImages is sized before notifyDataSetChanged because getCount reads its length.
     */
    public void setImages(String[] images, int curItem) {
        if (images == null) {
            return;
        }
        if (downTask != null) {
            for (LoadNetImageTask t : downTask) {
                t.destroy();
            }
        }
        downTask = null;
        downProgress.clear();
        localImages = new String[images.length];
        yImages = new String[images.length];
        preImages = new String[images.length];
        dowing = new boolean[images.length];
        System.arraycopy(images, 0, yImages, 0, yImages.length);
        mViewPager.getAdapter().notifyDataSetChanged();
        mViewPager.setCurrentItem(curItem);
        onImagesChange();
        onCurItemChange(mViewPager.getCurrentItem());
    }

    protected void onBodyLongClick(int position) {

    }

    /**
     * In-flight flag per position, so showing a page again does not start a second download for
     * it.
     */
    boolean[] dowing;

    private void downImage(String netimg, int position) {
        if (netimg != null && !dowing[position]) {
            dowing[position] = true;
            LoadNetImageTask t = new LoadNetImageTask(getActivity().getApplicationContext()) {

                @Override
                protected void downImageEnd(boolean issuccess, String localpath, int position) {
                    super.downImageEnd(issuccess, localpath, position);
                    if (!issuccess) {
                        // A failed download shows a bundled error image instead.
                        localpath = "file:///android_asset/ic_bitmap_load_err.png";
                    }
                    localImages[position] = localpath;
                    String tag = yImages[position];
                    ImageWebView iv;
                    // 刷新所有绑定了该图片的页面
                    while ((iv = (ImageWebView) mViewPager.findViewWithTag(tag)) != null) {
                        iv.closeImage();
                        iv.setTag(null);
                        iv.loadIamge(localpath);
                    }
                }
            };
            t.downImage(netimg, position);

        }
    }

    /**
     * Downloads in flight: each task adds itself on start and removes itself on completion.
     */
    List<LoadNetImageTask> downTask = null;

    @Override
    public void onDestroy() {
        if (downTask != null) {
            for (LoadNetImageTask t : downTask) {
                t.destroy();
            }
        }
        downTask = null;

        super.onDestroy();
    }

    /**
     * Latest {progress, save path} per position of a running download; the entry is removed when
     * that download ends.
     */
    SparseArray<Object[]> downProgress = new SparseArray<Object[]>();

    private abstract class LoadNetImageTask extends ImageLoadHelp {
        int taskPosition;

        public LoadNetImageTask(Context context) {
            super(context);
        }

        public void downImage(String imageUrl, int position) {
            // Starting at 15 makes the bar appear at once, before any real progress arrives.
            downProgress.append(position, new Object[]{15, ""});
            ImageWebView od = viewIndexs.get(position);
            if (od != null) {
                od.updateProgress(15);
            }
            setImage(imageUrl);
            taskPosition = position;
            if (downTask == null) {
                downTask = new ArrayList<LoadNetImageTask>();
            }
            downTask.add(LoadNetImageTask.this);
        }

        @Override
        public void onFail(String imageUrl) {
            super.onFail(imageUrl);
            downImageEnd(false, null, taskPosition);

        }

        @Override
        public void onSucceed(String imageUrl, String savePath) {
            super.onSucceed(imageUrl, savePath);
            downImageEnd(true, savePath, taskPosition);

        }

        /**
         * Runs on both success and failure, clearing the task's list entry, progress record and
         * flag so that the position can be downloaded again.
         */
        protected void downImageEnd(boolean issuccess, String localpath, int position) {
            if (downTask != null) {
                downTask.remove(LoadNetImageTask.this);
            }
            downProgress.remove(position);
            dowing[position] = false;

        }

        boolean isinit = false;

        @Override
        public void onProgressUpdate(int progress, String imageUrl, String savePath) {
            super.onProgressUpdate(progress, imageUrl, savePath);
            // Progress is recorded and shown only while this task's page is current; e.g. progress
            // 40 for page 2 while page 3 is shown is dropped.
            if (mViewPager.getCurrentItem() == taskPosition) {
                ImageWebView od = viewIndexs.get(taskPosition);
                downProgress.append(taskPosition, new Object[]{progress, savePath});
                if (od != null) {
                    int percent = progress;
                    // Only the first zero progress is lifted to 15; later zeros are shown as they
                    // come.
                    if (percent == 0 && !isinit) {
                        isinit = true;
                        od.updateProgress(15);
                    } else {
                        od.updateProgress(percent);

                    }

                }
            }
        }
    }

    public ImageWebView getImageWebView(int index) {
        return viewIndexs.get(index);
    }

    private SparseArray<ImageWebView> viewIndexs = new SparseArray<ImageWebView>();

    /**
     * Uses a known local path first. Otherwise the source is used directly unless it starts with
     * http: in any case; in that case a download starts and the page shows the preImages entry or
     * nothing meanwhile. A source shorter than five characters makes substring throw, and the
     * catch also stores it as local.
     */
    private void setImage(int position, ImageWebView iv) {
        String img = localImages[position];
        String imgtag = img;
        if (img == null) {
            img = yImages[position];
            imgtag = img;
            try {
                if (img != null) {
                    // 非 http 地址直接当作本地图片
                    if (!img.substring(0, 5).equalsIgnoreCase("http:")) {
                        localImages[position] = img;
                    } else {
                        downImage(img, position);
                        if (preImages[position] != null) {
                            img = preImages[position];
                        } else {
                            img = null;
                        }
                    }
                }
            } catch (Exception e) {
                localImages[position] = img;
            }

        }
        // The tag is the local path or source string, never the preview, so a finished download
        // can match this page by its source.
        iv.setTag(imgtag);
        if (img == null) {
            img = "";
        }
        iv.loadIamge(img);
        viewIndexs.put(position, iv);
    }

    private class MPagerAdapter extends PagerAdapter {
        Stack<ImageWebView> views = new Stack<ImageWebView>();

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return localImages == null ? 0 : localImages.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged rebuild all pages, so no page of an
            // old list stays.
            return POSITION_NONE;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ImageWebView iv = (ImageWebView) object;
            iv.loadIamge("");
            container.removeView((View) object);
            views.push(iv);
            viewIndexs.remove(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageWebView iv = null;
            try {
                // Popping an empty Stack throws; the catch leaves iv null so that a new page is
                // built.
                iv = views.pop();
            } catch (Exception e) {

            }
            if (iv == null) {
                iv = new ImageWebView(activity) {
                    @Override
                    protected void onBodyLongClick() {
                        super.onBodyLongClick();
                        ImageMultiShowDialogFragment.this.onBodyLongClick(mViewPager.getCurrentItem());
                    }
                };
                // Only new pages get the listener; pooled pages already carry it.
                iv.setOnCloseListen(closeListen);

            }
            setImage(position, iv);
            container.addView(iv, 0);
            return iv;
        }
    }


}
