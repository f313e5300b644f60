/*
 * Shows a grid of the images in one album bucket and keeps each cell's selected mark in sync with
 * the hosting SelectImageActivity. The item list is loaded off the UI thread, and items whose
 * paths appear in the activity's image array are pre-marked. A click forwards the path to the
 * activity's add or remove handler. Selection changes come back through onImageAdd and
 * onImageRemove, which update the visible cell or the stored item. The fragment registers as a
 * callback when its view is created and unregisters when the view is destroyed.
 */
package com.fendabex.comlib.image_select.ui;

import android.app.Application;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.entity.FileEntity;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comp.image_select.data.FileItem;
import com.fendabex.comp.image_select.data.LocalAlbum;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlbumFragment extends Fragment implements SelectImageActivity.SelectImageActivityBC {
    private GridView mGridView;
    private MAdapter adapter;
    private int bucketId;
    /**
     * Page 1 gives a start offset of (1 - 1) * 100 = 0 and a limit of Integer.MAX_VALUE, so the
     * whole bucket is loaded from its start.
     */
    int pageindex = 1;
    /**
     * Holds the last scroll state, which getView reads to decide whether to start image loads.
     */
    int ScrollState;

    public static AlbumFragment getInstance(int bucketId) {
        AlbumFragment f = new AlbumFragment();
        Bundle data = new Bundle();
        data.putInt("bucketId", bucketId);
        f.setArguments(data);
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid, container, false);
    }

    private List<FileItem> fileItems;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mGridView = (GridView) view.findViewById(android.R.id.list);
        mGridView.setAdapter(adapter = new MAdapter());
        bucketId = getArguments().getInt("bucketId");
        // The parameters are, in order, Application, bucket id, page and the selected path array;
        // LoadTask reads them by position.
        new LoadTask().execute(getActivity().getApplication(), bucketId, pageindex, ((SelectImageActivity) getActivity()).getImageArray());
        mGridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // refresh after a fling stops so that deferred images get loaded
                if (scrollState == 0 && ScrollState == 2) {
                    // Updated before the refresh so that getView sees the idle state and starts
                    // real loads instead of showing cached images only.
                    ScrollState = scrollState;
                    adapter.notifyDataSetChanged();
                }
                ScrollState = scrollState;

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The item comes from the view's tag because getItem always returns null.
                FileItem f = (FileItem) v.getTag(R.id.obj);
                if (!f.isSelect) {
                    ((SelectImageActivity) getActivity()).onImageAddHand(f.getPath());
                } else {
                    ((SelectImageActivity) getActivity()).onImageRemoveHand(f.getPath());
                }
            }
        });
        ((SelectImageActivity) getActivity()).addSelectImageActivityBC(this);
    }

    @Override
    public void onDestroyView() {
        ((SelectImageActivity) getActivity()).removeSelectImageActivityBC(this);
        super.onDestroyView();
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return fileItems == null ? 0 : fileItems.size();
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
            View v = convertView;
            if (v == null) {
                v = LayoutInflater.from(getActivity()).inflate(R.layout.image_select_item_album, parent, false);
                // Each cell's height is set to the image loader's width when it is first inflated,
                // and recycled cells keep that height.
                v.getLayoutParams().height = ((SelectImageActivity) getActivity()).getImageLoad().getWidth();
                v.requestLayout();
            }
            FileItem la = fileItems.get(position);
            if (ScrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                ((SelectImageActivity) getActivity()).getImageLoad().startLoadImage((ImageView) v.findViewById(R.id.img), la.getPath());

            } else {
                // while flinging only show cached images
                ImageView iv = (ImageView) v.findViewById(R.id.img);
                Drawable d = ((SelectImageActivity) getActivity()).getImageLoad().getCacheImage(la.getPath());
                if (d != null) {
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setImageDrawable(d);
                } else {
                    ((SelectImageActivity) getActivity()).getImageLoad().setImageLonging(iv);
                }
            }
            v.findViewById(R.id.c).setVisibility(la.isSelect ? View.VISIBLE : View.GONE);
            // Two tags are kept: R.id.obj holds the item for clicks and selection updates, and the
            // plain tag holds the path so findViewWithTag can find the cell by image URL.
            v.setTag(R.id.obj, la);
            v.setTag(la.getPath());

            return v;
        }

    }

    /**
     * Items marked selected through onImageAdd, keyed by path. onImageRemove only takes an entry
     * out of this map when the cell is off screen.
     */
    private Map<String, FileItem> selectMap = new HashMap<>();

    @Override
    public void onImageAdd(FileEntity fe) {
        // When the cell is not on screen, the item is looked up in this fragment's list.
        View v = mGridView.findViewWithTag(fe.imageUrl);
        FileItem fi;
        if (v != null) {
            v.findViewById(R.id.c).setVisibility(View.VISIBLE);
            fi = (FileItem) v.getTag(R.id.obj);
        } else {
            // Paths that are not in this bucket are ignored.
            fi = findItem(fe.imageUrl);
            if (fi == null) {
                return;
            }
        }
        fi.isSelect = true;
        selectMap.put(fi.getPath(), fi);
    }

    @Override
    public void onImageRemove(FileEntity fe) {
        View v = mGridView.findViewWithTag(fe.imageUrl);
        FileItem fi = null;
        if (v != null) {
            v.findViewById(R.id.c).setVisibility(View.GONE);
            fi = (FileItem) v.getTag(R.id.obj);
        } else {
            // When the cell is not visible, the item is taken from selectMap, or else from this
            // fragment's list.
            fi = selectMap.remove(fe.imageUrl);
            if (fi == null) {
                fi = findItem(fe.imageUrl);
            }
        }

        if (fi != null) {
            fi.isSelect = false;
        }

    }

    /**
     * Scans the list in order, returning the first item with an equal path, or null when the list
     * is not loaded yet or has no match.
     */
    private FileItem findItem(String path) {
        if (fileItems != null) {
            for (FileItem f : fileItems) {
                if (f.getPath().equals(path)) {
                    return f;
                }
            }
        }
        return null;
    }

    private class LoadTask extends AsyncTask<Object, Void, List<FileItem>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ViewHelp.showProgressBar(getActivity(), "加载图片信息中", LoadTask.class.getName());
        }

        @Override
        protected List<FileItem> doInBackground(Object... params) {
            Application m = (Application) params[0];
            int bucketId = (int) params[1];
            int page = (int) params[2];
            String[] selects = (String[]) params[3];
            List<FileItem> ls = LocalAlbum.getFileItem(m, bucketId, (page - 1) * 100, Integer.MAX_VALUE);
            // The selected paths are put into a set for lookups. Every item's flag is then
            // overwritten, so items not in the set become unselected. If either array is null, the
            // flags stay as LocalAlbum returned them.
            if (selects != null && ls != null) {
                Set<String> sss = new HashSet<>();
                for (String s : selects) {
                    sss.add(s);
                }
                for (FileItem f : ls) {
                    f.isSelect = sss.contains(f.getPath());

                }

            }
            return ls;
        }

        @Override
        protected void onPostExecute(List<FileItem> result) {
            // Uses the same key that onPreExecute used, which closes the progress bar that task
            // opened.
            ViewHelp.disProgressBar(LoadTask.class.getName());
            super.onPostExecute(result);
            fileItems = result;
            adapter.notifyDataSetChanged();

        }
    }

}
