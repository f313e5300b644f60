/*
 * Lists the device's local albums, showing each album's name with its child count and cover image,
 * and reports the tapped album to the host activity. The host activity must be a
 * SelectImageActivity, for its loader and title bar, and must also implement AlbumSetFragmentBC.
 * The album list is loaded in the background only while albumSet is null, so a recreated view on
 * the same fragment instance reuses the earlier result.
 */
package com.fendabex.comlib.image_select.ui;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comp.image_select.data.LocalAlbum;
import com.fendabex.comp.image_select.data.LocalAlbumSet;

import java.util.List;

public class AlbumSetFragment extends ListFragment {

	private List<LocalAlbum> albumSet;

	public static AlbumSetFragment getInstance() {
		AlbumSetFragment f = new AlbumSetFragment();
		return f;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The album is read from the row's tag, because getItem always returns null.
		super.onListItemClick(l, v, position, id);
		((AlbumSetFragmentBC) getActivity()).onClickAlbum((LocalAlbum) v.getTag());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.list_, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setListAdapter(new MAdapter());
		if (albumSet == null) {
			new LoadTask().execute(getActivity().getApplication());
		}
		((SelectImageActivity) getActivity()).mTitleBarView.setTitleStr("图片选取");
	}

	private class MAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return albumSet == null ? 0 : albumSet.size();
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
				v = LayoutInflater.from(getActivity()).inflate(R.layout.image_select_item_albums, parent, false);
			}
			LocalAlbum la = albumSet.get(position);
			((TextView) v.findViewById(R.id.tx_title)).setText(la.getName() + " " + la.getChildCount());
			((SelectImageActivity) getActivity()).getImageLoad().startLoadImage((ImageView) v.findViewById(R.id.img), la.getAlbumCover());
			v.setTag(la);
			return v;
		}

	}

	private class LoadTask extends AsyncTask<Application, Void, List<LocalAlbum>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ViewHelp.showProgressBar(getActivity(), "加载图片信息中", LoadTask.class.getName());
		}

		@Override
		protected List<LocalAlbum> doInBackground(Application... params) {
			Application m = params[0];
			// Runs on a background thread; the result is only handed to the adapter in
			// onPostExecute on the UI thread.
			List<LocalAlbum> ls = new LocalAlbumSet(m).reload();
			return ls;
		}

		@Override
		protected void onPostExecute(List<LocalAlbum> result) {
			// Uses the same key as onPreExecute so that the matching progress bar is closed.
			ViewHelp.disProgressBar(LoadTask.class.getName());
			super.onPostExecute(result);

			albumSet = result;
			((BaseAdapter) getListAdapter()).notifyDataSetChanged();

		}
	}

	/**
	 * Callback the host activity implements to receive the album chosen in this list.
	 */
	public interface AlbumSetFragmentBC {
		void onClickAlbum(LocalAlbum album);
	}
}
