/*
 * Shows a list of images as rounded pages in a ViewPager, loading them through an
 * ImageViewWithTagLoadHelp that exists only while the pager is attached to a window. startLoad
 * empties the pager, then posts a copy of the new list so that the pages are rebuilt on a later
 * pass. Removed pages are pooled and reused. A page gets its image requested only after setWH has
 * given both sizes above zero.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.fendabex.comlib.help.ImageViewWithTagLoadHelp;
import com.fendabex.comlib.help.ViewHelp;

import java.util.Stack;

public class ImagerPager extends ViewPager {
    /**
     * Passed to each newly built page.
     */
    private float cornerRadius = 10;
    private String[] images;
    protected ImageViewWithTagLoadHelp mImageViewLoadHelp;
    private ImageView.ScaleType imgScaleType = ImageView.ScaleType.FIT_XY;
    int width, height;

    public ImagerPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void setCornerRadius(float cr) {
        cornerRadius = cr;


    }

    /**
     * Affects the helper and pages built later; pooled pages keep the type they were created with.
     */
    public void setScaleType(ImageView.ScaleType st) {
        imgScaleType = st;
        if (mImageViewLoadHelp != null) {
            mImageViewLoadHelp.setHasImagScaleType(imgScaleType);
        }
    }

    private void initView() {
        setOffscreenPageLimit(1);
        setAdapter(new MPagerAdapter());


    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageViewLoadHelp != null) {
            mImageViewLoadHelp.destroy();
        }
        super.onDetachedFromWindow();
    }

    /**
     * The helper is created on each attach to match the destroy in onDetachedFromWindow; its sizes
     * start at zero, and binWH supplies real ones per page.
     */
    @Override
    protected void onAttachedToWindow() {

        /**
         * 加载网络图片的工具
         */
        mImageViewLoadHelp = new ImageViewWithTagLoadHelp(ImagerPager.this, 0, 0);
        mImageViewLoadHelp.setHasImagScaleType(imgScaleType);
        super.onAttachedToWindow();
    }

    public void setWH(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public void startLoad(final String[] image) {
        if (image == null) {
            return;
        }
        // Clearing images first makes getCount zero, so notifyDataSetChanged drops every page
        // before the new list arrives.
        this.images = null;
        MPagerAdapter adapter = (MPagerAdapter) getAdapter();
        Stack<ImageViewDefault> views = adapter.views;
        while (!views.empty()) {
            View v = views.pop();
            if (v != null) {
                ViewHelp.removeParentView(v);
            }
        }
        getAdapter().notifyDataSetChanged();
        // The copy and the second refresh run later on the UI thread; because the caller's array
        // is copied, later changes to it don't reach the pager.
        post(new Runnable() {
            @Override
            public void run() {
                ImagerPager.this.images = new String[image.length];
                System.arraycopy(image, 0, ImagerPager.this.images, 0,
                        ImagerPager.this.images.length);
                ImagerPager.this.getAdapter().notifyDataSetChanged();
            }
        });
    }

    private class MPagerAdapter extends PagerAdapter {
        Stack<ImageViewDefault> views = new Stack<ImageViewDefault>();

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return images == null ? 0 : images.length;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes each refresh rebuild all pages.
            return POSITION_NONE;
        }


        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            views.push((ImageViewDefault) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageViewDefault iv = null;
            try {
                // Popping an empty Stack throws; the catch leaves iv null so that a new page is
                // built.
                iv = views.pop();
            } catch (Exception e) {

            }
            if (iv == null) {
                iv = new ImageViewDefault(getContext());
                iv.setCornerRadius(cornerRadius);
                iv.setScaleType(imgScaleType);
            }
            iv.setTag(images[position]);

            if (mImageViewLoadHelp != null) {
                // Without both sizes from setWH, the page is added with no image requested.
                if (height > 0 && width > 0) {
                    mImageViewLoadHelp.binWH(width, height);
                    mImageViewLoadHelp.setImage(iv, images[position]);
                }
            }
            container.addView(iv, 0);
            return iv;
        }

    }

    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        return super.onInterceptTouchEvent(ev);
    }

    public void setIsxx() {
    }
}
