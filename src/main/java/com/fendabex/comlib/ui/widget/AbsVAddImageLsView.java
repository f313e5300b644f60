/*
 * Non-scrolling grid of images, each with an optional delete button, plus an optional trailing add
 * tile. Callers run init first, which sizes the tiles from the screen width and installs the inner
 * adapter. The add, remove and clear methods then edit the shared images list and refresh through
 * notifyDataSetChanged_. Subclasses supply the item binding and the path array, and clicks go to
 * the add listener for the trailing tile or to the image listener for any other position.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ImageViewLoadHelp;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsVAddImageLsView<T> extends GridViewNoScroll
        implements AdapterView.OnItemClickListener {

    public void setOnImageItemClickListener(
            OnImageItemClickListener mOnImageItemClickListener) {
        this.mOnImageItemClickListener = mOnImageItemClickListener;
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(int positio);
    }

    /**
     * 图片的集合
     */
    protected List<T> images;
    private AbsVAddImageLsView<T>.MAdapter mAdapter;
    private int v_close_w;
    private int v_close_h;
    /**
     * Full tile size in pixels; the *_close pair is 5dp smaller and is used for the image while
     * the delete button is shown.
     */
    private int imagew, imageh;
    private int imagew_close, imageh_close;
    private OnImageItemClickListener mOnImageItemClickListener;
    private Runnable onDeleteImageAfterListener;
    private Runnable onClickAddListener;

    public int getImageW() {
        return imagew;
    }

    public int getImageH() {
        return imageh;
    }

    public AbsVAddImageLsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AbsVAddImageLsView(Context context) {
        super(context);
    }

    public void init(int allExtpadding, int numColumns, int spacing) {
        setVerticalSpacing(spacing);
        setHorizontalSpacing(spacing);
        setNumColumns(numColumns);
        // Gaps exist only between columns. Example: screen 1080px, 3 columns, spacing 10,
        // allExtpadding 40 gives 20 + 40 = 60 and square tiles of (1080 - 60) / 3 = 340px.
        int allInPadding = (numColumns - 1) * spacing;

        int allPadding = allInPadding + allExtpadding;
        int imagew = (getResources().getDisplayMetrics().widthPixels - allPadding)
                / numColumns;
        setImageSize(imagew, imagew);
        // The size must be set before this line, because the adapter's constructor builds the
        // image loader from imagew and imageh; a later setImageSize does not reach that loader.
        setAdapter(mAdapter = new MAdapter());
        setOnItemClickListener(this);
    }

    public void setImageSize(int w, int h) {
        imagew = w;
        imageh = h;
        v_close_w = imagew;
        // With a density of 3, 5dp is 15px, so a 340px tile gives a 325px image when the close
        // button is shown.
        imagew_close = imagew
                - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getContext()
                        .getResources().getDisplayMetrics());

        v_close_h = imageh;
        imageh_close = imageh
                - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5, getContext()
                        .getResources().getDisplayMetrics());
    }

    public void destroy() {
        if (mImageViewLoadHelp != null)
            mImageViewLoadHelp.destroy();
    }

    @Override
    public int getCount() {
        // Counts images only, while the inner adapter's count also includes the add tile;
        // onItemClick asks mAdapter instead.
        return images == null ? 0 : images.size();
    }

    /**
     * Read at each getView; setIsShowCloseBtn does not refresh, so a change shows on the next
     * refresh.
     */
    boolean isShowCloseBtn = true;
    boolean isShowAddbtn = false;

    private class MAdapter extends BaseAdapter implements OnClickListener {

        MAdapter() {
            mImageViewLoadHelp = new ImageViewLoadHelp(getContext(),
                    imagew, imageh);
        }

        @Override
        public int getCount() {
            return (images == null ? 0 : images.size())
                    + (isShowAddbtn ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {

            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        getItemLayoutID(), parent, false);
                // The listener is set once per inflated view; the position it acts on comes from
                // the tag refreshed on every bind.
                convertView.findViewById(R.id.btn_close)
                        .setOnClickListener(MAdapter.this);

                // On first inflation the close frame gets the full tile size and the image starts
                // at full size; later binds shrink or restore the image as needed.
                View vc = convertView.findViewById(R.id.v_close_w);
                ViewGroup.LayoutParams vcl = vc.getLayoutParams();
                vcl.height = v_close_h;
                vcl.width = v_close_w;
                vc.requestLayout();

                {
                    View img = convertView.findViewById(R.id.img);
                    ViewGroup.LayoutParams imgl = img.getLayoutParams();
                    imgl.height = imageh;
                    imgl.width = imagew;
                    img.requestLayout();
                }
            }
            {
                ImageView img = (ImageView) convertView
                        .findViewById(R.id.img);

                View close = convertView.findViewById(R.id.btn_close);
                // Stored on every bind, including recycled views, so onClick removes the item
                // currently shown.
                close.setTag(position);
                // Here getCount() resolves to the adapter's own count, so with 2 images and the
                // add button on, position 2 is the add tile.
                if (isShowAddbtn && position == getCount() - 1) {// 显示加号按钮

                    // The add tile carries no data tag and no close button, and uses the full
                    // image size.
                    convertView.setTag(null);
                    close.setVisibility(View.GONE);
                    convertView.findViewById(R.id.v_close_w).setVisibility(
                            View.GONE);
                    ViewGroup.LayoutParams imgl = img.getLayoutParams();
                    // Params are rewritten and relaid out only when the height differs, sparing a
                    // layout pass on most binds.
                    if (imgl.height != imageh) {
                        imgl.height = imageh;
                        imgl.width = imagew;
                        img.requestLayout();
                    }
                    img.setImageResource(R.drawable.ic_add_image);
                } else {
                    T imageUrl = images
                            .get(position);
                    convertView.setTag(imageUrl);
                    binDataToItemView(convertView, mImageViewLoadHelp, img,
                            imageUrl);

                    close.setVisibility(isShowCloseBtn ? View.VISIBLE
                            : View.GONE);
                    convertView.findViewById(R.id.v_close_w).setVisibility(
                            isShowCloseBtn ? View.VISIBLE : View.GONE);
                    if (isShowCloseBtn) {
                        ViewGroup.LayoutParams imgl = img.getLayoutParams();
                        if (imgl.height != imageh_close) {
                            imgl.height = imageh_close;
                            imgl.width = imagew_close;
                            img.requestLayout();
                        }
                    } else {
                        ViewGroup.LayoutParams imgl = img.getLayoutParams();
                        if (imgl.height != imageh) {
                            imgl.height = imageh;
                            imgl.width = imagew;
                            img.requestLayout();
                        }
                    }
                }
            }
            return convertView;
        }

        /**
         * getView中的close点击事件
         */
        public void onClick(View v) {
            // Removal uses the index tagged at bind time; the delete listener runs before the
            // refresh, so it sees the shortened list.
            int pos = (int) v.getTag();
            images.remove(pos);
            // With no add tile an emptied list is reset to null; getCount treats null and empty
            // the same.
            if (images.size() == 0 && !isShowAddbtn) {
                images = null;
            }

            if (onDeleteImageAfterListener != null) {
                onDeleteImageAfterListener.run();
            }

            notifyDataSetChanged_();
        }
    }

    /**
     * 将Data查询图片的路径数组
     */
    public abstract String[] getImageArray();

    /**
     * 清空数据
     */
    public void clearImages() {
        images = null;
        notifyDataSetChanged_();
    }

    /**
     * 插入图片在index的位置
     */
    public void addImage(T filepath, int index) {
        if (images == null) {
            images = new ArrayList<T>();
        }
        // A negative index appends; a too-large index is clamped to the end, e.g. with 2 images
        // index 5 inserts at 2.
        if (index < 0) {
            images.add(filepath);
        } else {
            images.add(Math.min(index, images.size()), filepath);
        }
        notifyDataSetChanged_();
    }

    public void addImage(T filepath) {
        addImage(filepath, -1);
    }

    public void addImage(T[] filepath) {
        if (images == null) {
            images = new ArrayList<T>(filepath.length);
        }
        for (T s : filepath) {
            images.add(s);
        }
        notifyDataSetChanged_();
    }

    public void setIsShowCloseBtn(boolean is) {
        isShowCloseBtn = is;
    }

    public void setIsShowAddBtn(boolean is) {
        // Refreshes at once, since it changes the adapter count by one.
        isShowAddbtn = is;
        notifyDataSetChanged_();
    }

    public void setOnClickAddListener(Runnable r) {
        this.onClickAddListener = r;
    }

    public void setOnDeleteImageAfterListener(Runnable r) {
        this.onDeleteImageAfterListener = r;
    }

    /**
     * Refreshes now and again 200ms later on this view's message queue. getAdapter() is null until
     * init runs, so every mutator that calls this needs init first.
     */
    private void notifyDataSetChanged_() {

        ((BaseAdapter) getAdapter()).notifyDataSetChanged();

        postDelayed(new Runnable() {

            @Override
            public void run() {
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        }, 200);
    }

    protected int getItemLayoutID() {
        return R.layout.item_include_addimg_v;
    }

    /**
     * item绑定数据
     */
    protected abstract void binDataToItemView(View root,
                                              ImageViewLoadHelp mImageViewLoadHelp2, ImageView img, T imageUrl);

    /**
     * Created by the adapter's constructor, so it stays null until init; destroy() checks for
     * that.
     */
    protected ImageViewLoadHelp mImageViewLoadHelp;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // For every non-add tile the position equals its index in images, so listeners can use it
        // directly.
        if (isShowAddbtn && position == mAdapter.getCount() - 1) {
            if (onClickAddListener != null) {
                onClickAddListener.run();
            }
        } else {

            if (mOnImageItemClickListener != null) {
                mOnImageItemClickListener.onImageItemClick(position);
            }
        }

    }

}
