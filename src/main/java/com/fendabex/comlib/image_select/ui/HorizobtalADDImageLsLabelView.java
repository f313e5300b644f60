/*
 * A horizontal strip of image thumbnails, each with an optional label, an error tip and a delete
 * button, plus an optional trailing "add" tile. The image list lives in `images`, and the inner
 * adapter renders it. Every change to the list calls `notifyDataSetChanged`, which also resizes
 * the strip through `setH`. Clicks on the last tile run the add callback while the add tile is
 * shown; other tiles go to the image click listener. The delete button removes its entry, notifies
 * the delete listener and refreshes. `setImageSize` (directly or via `init`) must run before rows
 * are drawn, because it creates the image loader that `getView` uses.
 */
package com.fendabex.comlib.image_select.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.CycleHelp;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.meetme.android.horizontallistview.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 带有标签HorizobtalADDImageLsLabelView
 */
public class HorizobtalADDImageLsLabelView extends HorizontalListView implements AdapterView.OnItemClickListener, CycleHelp.DestroyAble {
    /**
     * Pixel sizes from `setImageSize`: `h` is the strip height without delete buttons, and
     * `h_hasDelbtn` and `v_close_h` add 8dp to the image height.
     */
    private int h, imageh, imagew, h_hasDelbtn, v_close_h, v_close_w;
    ArrayList<FileEntity> images;
    /**
     * `setIsShowAddBtn(true)` in the constructor overrides `isShowAddbtn`'s initial false.
     */
    boolean isShowCloseBtn = true, isShowAddbtn = false;
    private Runnable onClickAddListener;
    ImageViewLoadHelp mImageViewLoadHelp;
    private OnImageItemClickListener mOnImageItemClickListener;
    private OnDeleteImageAfterListener onDeleteImageAfterListener;
    /**
     * Error tips keyed by image url; created lazily by `setTipsError` and read by `getView`.
     */
    private
    Map<String, String> TipsErrorIndex;

    public void setOnImageItemClickListener(OnImageItemClickListener l) {
        mOnImageItemClickListener = l;
    }

    public HorizobtalADDImageLsLabelView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HorizobtalADDImageLsLabelView(Context context, AttributeSet attrs, int imageSize) {
        this(context, attrs, imageSize, imageSize);
    }

    /**
     * Passing -1 for both sizes skips `setImageSize`, so the caller must size the view before rows
     * are drawn.
     */
    public HorizobtalADDImageLsLabelView(Context context, AttributeSet attrs, int imagew, int imageh) {
        super(context, attrs);
        if (imagew != -1 || imageh != -1)
            setImageSize(imagew, imageh);
        // The adapter is set before `setIsShowAddBtn`, which casts `getAdapter()` and notifies it.
        setAdapter(new MAdapter());
        setIsShowAddBtn(true);
        setOnItemClickListener(this);
    }

    private class MAdapter extends BaseAdapter implements View.OnClickListener {
        @Override
        public int getCount() {
            // The add tile takes one extra slot at the end; with `images` null and no add tile the
            // count is 0.
            return (images == null ? 0 : images.size()) + (isShowAddbtn ? 1 : 0);
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Each refresh also recomputes the strip height, so `images` changes resize the view.
         */
        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            setH();
        }

        @Override
        public void notifyDataSetInvalidated() {
            super.notifyDataSetInvalidated();
            setH();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Sizes are applied only when a row is inflated; recycled rows keep the sizes set at
            // that time.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_include_addimg_label, parent, false);
                convertView.findViewById(R.id.btn_close).setOnClickListener(this);
                //宽度
                View vc = convertView.findViewById(R.id.v_close_w);
                ViewGroup.LayoutParams vcl = vc.getLayoutParams();
                vcl.height = v_close_h;
                vcl.width = v_close_w;
                vc.requestLayout();
                View img = convertView.findViewById(R.id.img);
                ViewGroup.LayoutParams imgl = img.getLayoutParams();
                imgl.height = imageh;
                imgl.width = imagew;
                img.requestLayout();

                ViewHelp.setViewWidth(convertView.findViewById(R.id.tv_label), imagew);
                ViewHelp.setViewWidthHeigth(convertView.findViewById(R.id.tv_tips), imagew, imagew);
            }
            ImageView img = (ImageView) convertView.findViewById(R.id.img);
            View close = convertView.findViewById(R.id.btn_close);
            // The adapter position is stored on the delete button so `onClick` knows which entry
            // to remove.
            close.setTag(position);
            // The add tile is always the last position, and only while `isShowAddbtn` is set.
            if (isShowAddbtn && position == getCount() - 1) {
                img.setTag(null);
                img.setImageResource(R.drawable.ic_add_image);
                close.setVisibility(View.GONE);
                convertView.findViewById(R.id.v_close_w).setVisibility(View.GONE);
                ((TextView) convertView.findViewById(R.id.tv_label)).setVisibility(View.INVISIBLE);
                ((TextView) convertView.findViewById(R.id.tv_tips)).setVisibility(View.INVISIBLE);
            } else {
                // Here position is below `images.size()`, since the only extra slot is the add
                // tile handled above.
                FileEntity ib = images.get(position);
                String iamgeurl = ib.imageUrl;
                TextView tv_tips = ((TextView) convertView.findViewById(R.id.tv_tips));
                // A tip is shown only when the map holds an entry for this exact url.
                String error = TipsErrorIndex == null ? null : TipsErrorIndex.get(ib.imageUrl);
                if (error != null) {
                    tv_tips.setText(error);
                    ViewHelp.setError(tv_tips, " ");
                    tv_tips.setVisibility(View.VISIBLE);
                } else {
                    tv_tips.setVisibility(View.INVISIBLE);
                    ViewHelp.setError(tv_tips, null);
                }
                tv_tips.setTag(iamgeurl);
                img.setTag(ib);
                mImageViewLoadHelp.setImage(img, iamgeurl);
                TextView tv_label = ((TextView) convertView.findViewById(R.id.tv_label));
                if (ib.labelEntity != null) {
                    tv_label.setVisibility(View.VISIBLE);
                    tv_label.setText(ib.labelEntity.getName());
                } else {
                    tv_label.setVisibility(View.INVISIBLE);
                }
                // The close button and its spacer view are shown or hidden together.
                close.setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
                convertView.findViewById(R.id.v_close_w).setVisibility(isShowCloseBtn ? View.VISIBLE : View.GONE);
            }
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Reads the position stored in `getView`; positions shift after each removal, and the
            // following refresh re-tags the rows.
            int pos = (int) v.getTag();
            FileEntity ibe = images.remove(pos);
            // With no add tile, an emptied list goes back to null, matching the state before any
            // image was added.
            if (images.size() == 0 && !isShowAddbtn) {
                images = null;
            }
            if (onDeleteImageAfterListener != null) {

                onDeleteImageAfterListener.onRemove(ibe.imageUrl, ibe);
            }
            // Runs after the listener, so a listener that changes `images` is reflected in this
            // same refresh.
            notifyDataSetChanged();

        }
    }

    @Override
    public void destroy() {
        if (mImageViewLoadHelp != null) {
            mImageViewLoadHelp.destroy();
        }
    }

    public void init(int ImageSizeW) {
        setImageSize(ImageSizeW, ImageSizeW);
    }

    /**
     * Recreates the image loader each time; the previous loader is not destroyed here.
     */
    public void setImageSize(int w, int h) {
        imagew = w;
        imageh = h;
        // At density 3, 5dp is 15px, so a 300px image gives a 315px-wide close area.
        v_close_w = imagew + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5,
                getContext().getResources().getDisplayMetrics());
        // At density 2, 8dp is 16px, so a 300px-high image gives 316px.
        v_close_h = h_hasDelbtn = imageh + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                getContext().getResources().getDisplayMetrics());
        this.h = imageh;
        mImageViewLoadHelp = new ImageViewLoadHelp(getContext(), imagew, imageh);


    }

    /**
     * Counts images only, without the add tile that the adapter's count includes.
     */
    @Override
    public int getCount() {
        return images == null ? 0 : images.size();
    }

    /**
     * Returns null, not an empty list, when nothing has been added; the result is a new list of
     * urls.
     */
    public List<String> getImages() {
        List<String> is;

        if (images == null) {
            is = null;
        } else {
            is = new ArrayList<String>();
            for (FileEntity img : images) {
                is.add(img.imageUrl);
            }

        }
        return is;
    }

    /**
     * Returns the live list, so changes made through it skip the adapter refresh.
     */
    public List<FileEntity> getImage() {

        return images;
    }

    public String[] getImageArray() {
        List<String> ls = getImages();
        return ls == null ? null : ls.toArray(new String[ls.size()]);
    }

    public void clearImages() {
        images = null;

        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void addImage(FileEntity filepath) {
        if (images == null)
            images = new ArrayList<FileEntity>();
        images.add(filepath);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void addImage(List<FileEntity> filepath) {
        if (images == null)
            images = new ArrayList<FileEntity>();
        images.addAll(filepath);
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    public void addImage(FileEntity[] filepaths) {
        if (images == null)
            images = new ArrayList<FileEntity>();
        for (FileEntity filepath : filepaths) {
            images.add(filepath);
        }
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    /**
     * Example with `imageh` 300 and 8dp as 16px: empty with the add tile gives 300, empty without
     * it gives 0, and images with close buttons give 316. Images without close buttons keep 300.
     */
    private void setH() {
        int h = this.h;
        if (images == null || images.size() == 0) {
            if (isShowAddbtn) {
                h = this.h;
            } else {
                h = 0;
            }
        } else {
            if (isShowCloseBtn) {
                h = h_hasDelbtn;
            }
        }
        // Without layout params yet, LinearLayout params with full width are created; otherwise
        // only the height is changed.
        ViewGroup.LayoutParams l = getLayoutParams();
        if (l == null) {
            l = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, h);
            setLayoutParams(l);
        } else {
            l.height = h;
            requestLayout();
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }

    public void setIsShowCloseBtn(boolean is) {
        isShowCloseBtn = is;

    }

    /**
     * Refreshes at once because the count and the last tile's role depend on this flag.
     */
    public void setIsShowAddBtn(boolean is) {
        isShowAddbtn = is;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();

    }

    /**
     * 点击添加按钮事件
     *
     * @param r
     */
    public void setOnClickAddListener(Runnable r) {
        this.onClickAddListener = r;
    }

    public void setOnDeleteImageAfterListener(OnDeleteImageAfterListener r) {
        this.onDeleteImageAfterListener = r;
    }

    /**
     * A later call with the same url replaces its tip; the cast requires the list's adapter to be
     * `MAdapter`.
     */
    public void setTipsError(String imageUrl, String tips) {
        if (TipsErrorIndex == null) {
            TipsErrorIndex = new HashMap<String, String>();
        }
        TipsErrorIndex.put(imageUrl, tips);

        ((MAdapter) mAdapter).notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Uses the adapter's count, which includes the add tile, to detect a click on it.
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

    public interface OnDeleteImageAfterListener {
        void onRemove(String imageUrl, FileEntity fileEntity);
    }

    public interface OnImageItemClickListener {
        void onImageItemClick(int index);
    }
}
