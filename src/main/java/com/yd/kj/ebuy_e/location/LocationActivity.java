/*
 * Lets the user pick a location, either by fixing the current position or by typing a place name
 * and choosing from a POI search. The choice is returned as a StoresFragmentParam in the activity
 * result. Each edit of tv_search goes through onTextChanged to onSearchTextChange. Non-empty text
 * creates an AddressSearchFragment in R.id.content if none is shown and forwards the text to it;
 * empty text removes that fragment. The fragment runs PoiSearch queries scoped to the activity's
 * cityCode, lists the results, and on a tap calls back onSelectOK. The back-stack listener drops
 * the activity's reference once the fragment reports isExit, so the next keystroke creates a fresh
 * fragment.
 */
package com.yd.kj.ebuy_e.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.fendabex.comlib.FXBM;
import com.fendabex.comlib.help.CollectionHelp;
import com.fendabex.comlib.help.StringUtils;
import com.fendabex.comlib.help.ViewHelp;
import com.fendabex.comlib.ui.BaseFragment;
import com.fendabex.comlib.ui.BaseFragmentWrapActivity;
import com.fendabex.comlib.ui.BaseHoldAdapter;
import com.fendabex.comlib.ui.IHoldView;
import com.fendabex.comlib.ui.widget.TitleBarView;
import com.yd.kj.ebuy_e.R;
import com.yd.kj.ebuy_e.help.LocationHelp;

import java.util.List;

public class LocationActivity extends BaseFragmentWrapActivity implements TextWatcher, FragmentManager.OnBackStackChangedListener, LocationHelp.LocationListener {

    private EditText tv_search;
    /**
     * Passed as the city of every POI query through getCityCode.
     */
    private String cityCode;
    /**
     * Non-null only while a search fragment is shown; otherwise null, which tells
     * onSearchTextChange to create a new one.
     */
    private AddressSearchFragment mAddressSearchFragment;

    @Override
    protected int configeContentLayoutID() {
        return R.layout.activity_location;
    }

    @Override
    protected Fragment createFragment(Bundle savedInstanceState) {
        // Returns an empty Fragment as the base activity's initial fragment; the search fragment
        // is added separately on demand.
        return new Fragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarView.initfromForceAttachBack(this);

        tv_search = (EditText) findViewById(R.id.tv_search);
        // The activity itself is the watcher, so every edit triggers a search.
        tv_search.addTextChangedListener(this);
        tv_search.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false does not consume the touch, so the EditText still handles focus
                // and cursor placement.
                return false;
            }
        });
        // Paired with the removal in onDestroy.
        getSupportFragmentManager().addOnBackStackChangedListener(this);
    }

    @Override
    public void onBackStackChanged() {
        if (mAddressSearchFragment != null) {
            // Once the fragment reports that it has exited, the reference is cleared so that later
            // non-empty text creates a new instance instead of feeding a dead one.
            if (mAddressSearchFragment.isExit()) {
                mAddressSearchFragment = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        getSupportFragmentManager().removeOnBackStackChangedListener(this);
        // Paired with LocationHelp.local in onLocationCurPoint.
        LocationHelp.removeLocal(this);
        super.onDestroy();
    }

    public void onBack(View v) {
        onBackPressed();
    }

    /**
     * 重新定位
     */
    public void onLocationCurPoint(View v) {
        // The tag "LocationListener" matches the disProgressBar call in onLocationChanged, which
        // hides the spinner on both success and failure.
        ViewHelp.showProgressBar(this, "定位中", "LocationListener");
        LocationHelp.local(application, this);
    }

    @Override
    public void onLocationChanged(boolean isSuccess, LocationHelp.LocationResult locationResult) {
        ViewHelp.disProgressBar("LocationListener");
        if (isSuccess) {
            // On success the activity finishes with a result built from the fix; on failure it
            // shows a tip and stays open.
            onSelectOK(new StoresFragmentParam(locationResult));
        } else {
            ViewHelp.showAlertTipsDialog(activity, "定位失败", "确定", null);
        }
    }

    /**
     * Shows POI search results for the typed text in a list and reports the tapped item back to
     * the enclosing LocationActivity, which it casts getActivity() to.
     */
    public static class AddressSearchFragment extends BaseFragment implements PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener {
        public static AddressSearchFragment getInstance() {
            AddressSearchFragment fragment = new AddressSearchFragment();
            return fragment;
        }

        private ListView mListView;
        private ProgressBar progressBar1;

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            view.setBackgroundResource(R.color.bg_global);


            // The list id comes from the list_progress layout returned by configLayoutResID.
            mListView = (ListView) view.findViewById(android.R.id.list);


            mListView.setAdapter(mMAdapter = new MAdapter());
            mListView.setOnItemClickListener(this);


            progressBar1 = (ProgressBar) view.findViewById(R.id.progressBar1);

            // Searches whatever text is present when the view is built, so text typed before the
            // view existed still produces results.
            search(((LocationActivity) getActivity()).getSearchText());
        }

        private List<PoiItem> resoulist;

        private void onSearchTextChange(String s) {
            // Ignores text changes once the fragment has exited.
            if (!isExit()) {
                search(s);
            }
        }

        PoiSearch poiSearch;

        private void search(String s) {
            // Keyword s, an empty category string, and the activity's city code as the search
            // city.
            PoiSearch.Query query = new PoiSearch.Query(s, "", ((LocationActivity) getActivity()).getCityCode());
            // Asks for only the first page, holding up to 30 results; no further pages are
            // requested.
            query.setPageSize(30);
            query.setPageNum(0);
            // One PoiSearch is created and then reused by swapping its query, so this fragment
            // stays the single listener for every result.
            if (poiSearch == null) {
                poiSearch = new PoiSearch(getActivity().getApplication(), query);
                poiSearch.setOnPoiSearchListener(this);
            } else {
                poiSearch.setQuery(query);
            }
            poiSearch.searchPOIAsyn();
            progressBar1.setVisibility(View.VISIBLE);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (poiSearch != null) {
                // Detaching the listener keeps a late asynchronous result from being delivered to
                // this destroyed fragment.
                poiSearch.setOnPoiSearchListener(null);
            }
        }

        @Override
        public void onPoiItemSearched(PoiItem arg0, int arg1) {

        }

        @Override
        public void onPoiSearched(PoiResult poiresult, int rCode) {
            // rCode is not consulted; a null result leaves resoulist null, and the progress bar is
            // hidden either way.
            this.resoulist = poiresult == null ? null : poiresult.getPois();
            mMAdapter.notifyDataSetChanged();
            progressBar1.setVisibility(View.GONE);
        }

        private MAdapter mMAdapter;

        @Override
        protected int configLayoutResID() {
            return R.layout.list_progress;
        }

        /**
         * Reads resoulist straight from the fragment, so notifyDataSetChanged after each search
         * result is enough to refresh the rows.
         */
        private class MAdapter extends BaseHoldAdapter {

            @Override
            public int getCount() {
                return CollectionHelp.getSize(resoulist);
            }

            @Override
            public Object getItem(int position) {
                return resoulist.get(position);
            }

            public MAdapter() {
                // The adapter is given null here; its rows come from getCount, getItem and
                // createHoldView.
                super(null);
            }

            @Override
            public IHoldView<PoiItem> createHoldView(int position, View convertView, ViewGroup parent) {
                return new HoldView(getActivity());
            }
        }

        private class HoldView extends LinearLayout implements IHoldView<PoiItem> {
            private TextView tv_title;
            private TextView tv_content;

            public HoldView(Context context) {
                super(context);
                // Inflates the row layout into this LinearLayout, which makes this view the row
                // root that carries the tag.
                getActivity().getLayoutInflater().inflate(R.layout.item_title_content, this);
                setOrientation(LinearLayout.VERTICAL);
                int pp = ViewHelp.getPX(getActivity(), R.dimen.dp34px);
                setPadding(pp, pp, pp, pp);

                tv_title = (TextView) findViewById(R.id.tv_title);
                tv_content = (TextView) findViewById(R.id.tv_content);
            }

            @Override
            public Object binData(PoiItem obj, int position, boolean isonPause) {
                // Tags the row with its PoiItem; onItemClick reads the item back from the tag
                // instead of indexing resoulist.
                setTag(obj);
                tv_title.setText(obj.getTitle());
                tv_content.setText(obj.getSnippet());
                return null;
            }

        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            PoiItem o = (PoiItem) view.getTag();
            FXBM.D();
            // Turns the point's doubles into strings, with longitude before latitude to match the
            // parameter order (city, title, longitude_y, latitude_x, cityCode).
            StoresFragmentParam mStoresFragmentParam = new StoresFragmentParam(o.getCityName(), o.getTitle(), "" + o.getLatLonPoint().getLongitude(), "" + o.getLatLonPoint().getLatitude(), o.getCityCode());
            ((LocationActivity) getActivity()).onSelectOK(mStoresFragmentParam);
        }


    }


    private void onSelectOK(StoresFragmentParam mStoresFragmentParam) {
        Intent data = new Intent();
        // Callers must read the result under the key "mStoresFragmentParam"; the value travels as
        // a Serializable.
        data.putExtra("mStoresFragmentParam", mStoresFragmentParam);
        setResult(RESULT_OK, data);
        // Finishing after setResult delivers the result to the activity that started this one.
        finish();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Ignores the CharSequence passed in and rereads the whole field text instead.
        onSearchTextChange(getSearchText());
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    private void onSearchTextChange(String s) {
        // Empty text removes the fragment and pops the back stack. The reference is cleared before
        // the pop, so onBackStackChanged then sees null.
        if (StringUtils.isEmpty(s)) {
            if (mAddressSearchFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(mAddressSearchFragment).commit();
                mAddressSearchFragment = null;
                getSupportFragmentManager().popBackStack();
            }
        } else {
            // The fragment is created on the first non-empty text and reused for later keystrokes.
            if (mAddressSearchFragment == null) {
                mAddressSearchFragment = AddressSearchFragment.getInstance();
                ViewHelp.show(getSupportFragmentManager(), mAddressSearchFragment, R.id.content, true);
            }
            mAddressSearchFragment.onSearchTextChange(s);
        }

    }

    private String getSearchText() {
        return tv_search.getText().toString();
    }

    private String getCityCode() {
        return cityCode;
    }

    private void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

}
