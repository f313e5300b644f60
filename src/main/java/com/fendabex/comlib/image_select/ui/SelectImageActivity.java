/*
 * A screen for picking images from local albums, showing the picks in a bottom strip and returning
 * them as a `FileEntity` array under "datas". An album fragment opens first, and clicking an album
 * replaces it with that album's fragment on the back stack. Add and remove requests arrive through
 * `onImageAddHand` and `onImageRemoveHand`. These keep `imageMap` (url to entity) and fan out to
 * every registered `SelectImageActivityBC`, including the strip itself. In label mode, each add
 * first goes to a label activity, and the entity is created when that result returns in
 * `onActivityResult`.
 */
package com.fendabex.comlib.image_select.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.fendabex.comlib.AppBridge;
import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.entity.FileLabelEntity;
import com.fendabex.comlib.help.ImageViewLoadHelp;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.ImageMultiShowFragment;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.fendabex.comp.image_select.ImageLoad;
import com.fendabex.comp.image_select.data.LocalAlbum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择图片
 */
public class SelectImageActivity extends FragmentActivity implements AlbumSetFragment.AlbumSetFragmentBC, TitleBarView.TitlebarBC {
    private ViewGroup contentGroup;
    public TitleBarView mTitleBarView;
    private ImageSelectSetViewImpl mImageSelectSetView;
    /**
     * -1 means no limit; `onCreate` turns it into `Integer.MAX_VALUE`.
     */
    private int Max_Choose = -1;
    private ImageLoadImpl mImageLoad;
    private boolean isSetLabel;
    //以imageUrl为key
    private Map<String, FileEntity> imageMap;

    /**
     * Request codes distinguish a new labelled image from editing an existing image's label in
     * `onActivityResult`.
     */
    private static final int requestCodeImageSetLabel = 1, requestCodeImageSetLabelEdit = 2;

    /**
     * Extras are read back in `onCreate` under the same keys; the result comes back to the
     * caller's `onActivityResult`.
     */
    public static void goSelectImageActivity(Activity cxt, int Max_Choose, boolean isSetLabel, int requestCode) {
        Intent getImage = new Intent(cxt, SelectImageActivity.class);
        getImage.putExtra("Max_Choose", Max_Choose);
        getImage.putExtra("isSetLabel", isSetLabel);
        cxt.startActivityForResult(getImage, requestCode);
    }

    public static void goSelectImageActivity(Fragment cxt, int Max_Choose, boolean isSetLabel, int requestCode) {
        Intent getImage = new Intent(cxt.getActivity(), SelectImageActivity.class);
        getImage.putExtra("Max_Choose", Max_Choose);
        getImage.putExtra("isSetLabel", isSetLabel);
        cxt.startActivityForResult(getImage, requestCode);
    }

    private List<SelectImageActivityBC> SelectImageActivityBCs = new ArrayList<SelectImageActivityBC>();

    public void addSelectImageActivityBC(SelectImageActivityBC bc) {
        this.SelectImageActivityBCs.add(bc);
    }

    public void removeSelectImageActivityBC(SelectImageActivityBC bc) {
        this.SelectImageActivityBCs.remove(bc);
    }

    /**
     * Built lazily, because it depends on `contentGroup`, which is set in `onCreate`.
     */
    protected ImageLoad getImageLoad() {
        if (mImageLoad == null) {
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                    getResources().getDisplayMetrics());
            // Three columns with four 7dp gaps; at 1080px wide and density 3 the padding is 21px,
            // so each cell is (1080 - 84) / 3 = 332px.
            int maxw = (getResources().getDisplayMetrics().widthPixels - padding * 4) / 3;
            mImageLoad = new ImageLoadImpl(contentGroup, maxw, maxw);
            mImageLoad.setHasImagScaleType(ImageView.ScaleType.CENTER_CROP);
        }
        return mImageLoad;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activit);
        imageMap = new HashMap<>();
        isSetLabel = getIntent().getBooleanExtra("isSetLabel", false);
        Max_Choose = getIntent().getIntExtra("Max_Choose", -1);
        Max_Choose = Max_Choose == -1 ? Integer.MAX_VALUE : Max_Choose;
        mTitleBarView = TitleBarView.initfrom(this);
        // The strip is added to the parent of the fragment container, next to the album content.
        contentGroup = (ViewGroup) findViewById(R.id.content).getParent();

        // Registered as a listener so it receives every add and remove that the handlers fan out.
        mImageSelectSetView = new ImageSelectSetViewImpl(this, null, Max_Choose);
        mImageSelectSetView.setBackgroundResource(R.drawable.bg_line_white_top);
        addSelectImageActivityBC(mImageSelectSetView);
        contentGroup.addView(mImageSelectSetView);

        // Only adds the album list when none exists, so a recreated activity keeps its restored
        // fragment.
        Fragment f = getSupportFragmentManager().findFragmentById(R.id.content);
        if (f == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, AlbumSetFragment.getInstance())
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        if (mImageLoad != null) {
            mImageLoad.destroy();
        }
        super.onDestroy();
    }


    @Override
    public void onClickAlbum(LocalAlbum album) {
        // The back stack entry lets Back return from the album to the album list.
        mTitleBarView.setTitleStr(album.getName());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, AlbumFragment.getInstance(album.getId()))
                .addToBackStack(null)
                .commit();
    }

    public void onImageAddHand(String imageUrl) {
        // Compares against the strip's image count, so the add tile never counts toward the limit.
        if (mImageSelectSetView.getCount() >= Max_Choose) {
            ViewHelp.showTipsView(this, "已经超出数量！");
        } else {
            if (isSetLabel) {
                // In label mode nothing is added yet; the image is added when the label activity
                // returns RESULT_OK.
                AppBridge.getInstance(getApplicationContext()).goImageSetLabelActivity(this, imageUrl, requestCodeImageSetLabel);
            } else {
                FileEntity ilbe = new FileEntity();
                ilbe.imageUrl = imageUrl;
                ilbe.labelEntity = null;
                // Adding a url already in the map replaces its map entry.
                imageMap.put(ilbe.imageUrl, ilbe);
                for (SelectImageActivityBC bc : SelectImageActivityBCs) {
                    bc.onImageAdd(ilbe);
                }
            }
        }

    }

    public boolean onImageRemoveHand(String imageUrl) {
        // Listeners are notified only when the url was in the map; the return value is true in
        // every case.
        FileEntity ilbe = imageMap.remove(imageUrl);
        if (ilbe != null) {
            for (SelectImageActivityBC bc : SelectImageActivityBCs) {
                bc.onImageRemove(ilbe);
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so a label request that never returns adds nothing.
        if (resultCode == Activity.RESULT_OK) {
            String imageUrl = data.getStringExtra("imageUrl");
            FileLabelEntity ile = (FileLabelEntity) data.getSerializableExtra("data");

            // Edit mode updates the existing entity in place, so the strip only needs a redraw.
            if (requestCode == requestCodeImageSetLabelEdit) {
                imageMap.get(imageUrl).labelEntity = ile;
                ((BaseAdapter) mImageSelectSetView.getAdapter()).notifyDataSetChanged();
            } else {
                // Any other OK request code is handled as a new labelled image.
                FileEntity ilbe = new FileEntity();
                ilbe.imageUrl = imageUrl;
                ilbe.labelEntity = ile;
                imageMap.put(ilbe.imageUrl, ilbe);
                for (SelectImageActivityBC bc : SelectImageActivityBCs) {
                    bc.onImageAdd(ilbe);
                }
            }
        }
    }

    @Override
    public void onClickLeft(View v) {
        onBackPressed();
    }

    @Override
    public void onClickRight(View v) {
        Intent data = new Intent();
        // Returns an empty array rather than null when nothing was picked.
        if (mImageSelectSetView == null) {
            data.putExtra("datas", new FileEntity[0]);
        } else {
            List<FileEntity> ls = mImageSelectSetView.getImage();
            data.putExtra("datas", ls == null ? new FileEntity[0] : ls.toArray(new FileEntity[ls.size()]));
        }
        setResult(RESULT_OK, data);
        finish();
    }

    public static interface SelectImageActivityBC {
        public void onImageAdd(FileEntity ilbe);

        public void onImageRemove(FileEntity ilbe);
    }

    public String[] getImageArray() {
        return mImageSelectSetView.getImageArray();
    }

    public class ImageSelectSetViewImpl extends HorizobtalADDImageLsLabelView implements SelectImageActivityBC {
        int Max_Choose;

        public ImageSelectSetViewImpl(Context context, AttributeSet attrs, int Max_Choose) {
            // Uses a 100dp square for each thumbnail, passed through the one-size constructor.
            super(context, attrs, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100,
                    context.getResources().getDisplayMetrics()));
            setIsShowAddBtn(false);
            setIsShowCloseBtn(true);

            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 7,
                    getResources().getDisplayMetrics());
            setPadding(padding, padding, padding, padding);
            // Starts hidden, since the list is empty at this point.
            switchShow();
            setOnImageItemClickListener(new OnImageItemClickListener() {

                @Override
                public void onImageItemClick(int index) {
                    if (isSetLabel) {
                        // Opening the label editor reads labelEntity.getIDLong(), so in label mode
                        // every image needs a label.
                        String imageUrl = getImages().get(index);
                        AppBridge.getInstance(getApplicationContext()).goImageSetLabelActivityEdit(
                                SelectImageActivity.this, imageUrl, imageMap.get(imageUrl).labelEntity.getIDLong(),
                                requestCodeImageSetLabelEdit);
                    } else {

                        // Outside label mode, a tap opens a viewer over all picked urls, starting
                        // at the tapped index.
                        ImageMultiShowFragment.show(((FragmentActivity) getContext())
                                .getSupportFragmentManager(), getImageArray(), index);

                    }
                }
            });
            // A delete in the strip goes through the activity handler, so `imageMap` and the other
            // listeners stay in step.
            setOnDeleteImageAfterListener(new OnDeleteImageAfterListener() {

                @Override
                public void onRemove(String imgUrl, FileEntity ibe) {
                    onImageRemoveHand(imgUrl);
                }
            });
            this.Max_Choose = Max_Choose;
        }


        private void switchShow() {
            if (getCount() > 0) {
                setVisibility(View.VISIBLE);

            } else {
                setVisibility(View.GONE);

            }
        }

        @Override
        public void onImageAdd(FileEntity ilbe) {
            addImage(ilbe);
            switchShow();
        }

        @Override
        public void onImageRemove(FileEntity ilbe) {
            // A count of 0 also covers `images` being null, so `getImage()` is never dereferenced
            // while null.
            if (getCount() == 0)
                return;

            // For a delete from the strip, the entry was already removed from the list by the
            // adapter.
            getImage().remove(ilbe);
            switchShow();
            ((BaseAdapter) getAdapter()).notifyDataSetChanged();
        }
    }

    public static class ImageLoadImpl extends ImageViewLoadHelp implements ImageLoad {
        Drawable bitmap_loading = null;

        public ImageLoadImpl(View containView, int maxw, int maxh) {
            super(containView.getContext(), maxw, maxh);
        }

        @Override
        public void startLoadImage(ImageView iv, String imageUrl) {
            setImage(iv, imageUrl);
        }

        @Override
        public void setImageLonging(ImageView iv) {
            // The loading drawable is fetched once and cached; with no resource id it stays null,
            // and the view is cleared.
            if (bitmap_loading == null) {
                if (ic_bitmap_loading > 0) {
                    bitmap_loading = iv.getResources().getDrawable(ic_bitmap_loading);
                } else {
                    bitmap_loading = null;
                }
            }
            iv.setImageDrawable(bitmap_loading);
        }

        @Override
        public Drawable getCacheImage(String imageUrl) {

            // Returns whatever the loader's cache holds for this url, without starting a load.
            return getAsyncImageLoaderLs().getCacheImage(imageUrl);
        }
    }

}
