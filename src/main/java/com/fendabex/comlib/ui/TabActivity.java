/*
 * Tab screen built from a view pager and a radio group that stay in sync. Checking a button
 * selects its page, and selecting a page checks its button. Fragments are created lazily and
 * cached in mFragments, which the adapter keeps in sync with what the fragment manager holds. When
 * isOnShowHereListening is true, each fragment is cast to OnShowHereListening and told when its
 * page is entered or left. An intent extra "goindex" can jump to a page after a delay, both at
 * creation and on a new intent.
 */
package com.fendabex.comlib.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.fendabex.comlib.R;
import com.fendabex.comlib.ui.widget.HackyViewPager;

public abstract class TabActivity extends BaseFragmentActivity implements RadioGroup.OnCheckedChangeListener,
        ViewPager.OnPageChangeListener {

    protected HackyViewPager mViewPager;
    protected RadioGroup radioGroup;
    /**
     * These arrays are sized while the superclass part of the object is built, before any subclass
     * field is set. So getPageCount must not depend on subclass fields.
     */
    protected final RadioButton[] radioButtons = new RadioButton[getPageCount()];
    protected final Fragment[] mFragments = new Fragment[getPageCount()];
    protected Fragment curF;

    public Fragment getFragmentCur() {
        return curF;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentLayoutResID());
        mViewPager = (HackyViewPager) findViewById(R.id.vp_content);

        // A limit of count minus one keeps every page alive once it has been created.
        if (isCacheAllPage())
            mViewPager.setOffscreenPageLimit(getPageCount() - 1);

        radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
        mViewPager.setOnPageChangeListener(this);
        radioGroup.setOnCheckedChangeListener(this);

        for (int i = 0; i < radioButtons.length; i++) {
            // Buttons are looked up by the id names rb_1 to rb_N, so the button at index i belongs
            // to page i.
            radioButtons[i] = (RadioButton) findViewById(getResources().getIdentifier("rb_" + (i + 1), "id", getPackageName()));
        }

        mViewPager.setAdapter(new MViewPagerAdapter(getSupportFragmentManager()));
        mViewPager.setLocked(true);

        // Without a jump, the first page gets onShowHere in a post that runs after the pager has
        // set its current item; curF is set there too.
        if (!goWhere(getIntent())) {
            if (isOnShowHereListening()) {
                mViewPager.post(new Runnable() {

                    @Override
                    public void run() {
                        curF = getFragment(mViewPager.getCurrentItem());
                        ((OnShowHereListening) curF).onShowHere();
                    }
                });
            }
        }

    }

    private boolean goWhere(Intent intent) {
        // Only indexes above 0 jump, because 0 is already the starting page and -1 means the extra
        // is absent. Example: goindex 2 switches to page 2 after 800 ms and returns true, and
        // onPageSelected then delivers the show callback.
        int index = intent.getIntExtra("goindex", -1);
        boolean isgo = false;
        if (index > 0) {
            isgo = true;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    mViewPager.setCurrentItem(index, false);
                }
            }, 800);
        }
        return isgo;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // A repeated launch can also jump to a tab.
        goWhere(intent);
        super.onNewIntent(intent);
    }


    @Override
    public void onPageSelected(int position) {
        // Makes sure the slot for this page is filled before its callback is sent.
        getFragment(position);
        radioButtons[position].setChecked(true);
        if (isOnShowHereListening()) {
            // The page being left hears onOutHere first, then the new page hears onShowHere, and
            // only then does curF move.
            if (curF != null)
                ((OnShowHereListening) curF).onOutHere();
            if (mFragments[position] != null)
                ((OnShowHereListening) mFragments[position]).onShowHere();
        }
        curF = mFragments[position];
    }

    protected abstract boolean isOnShowHereListening();



    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onCheckedChanged(RadioGroup group, int id) {
        // The checked button id is mapped to its index. An id that matches no button leaves the
        // page unchanged.
        int toindex = -1;
        for (int i = 0; i < radioButtons.length; i++) {
            if (id == radioButtons[i].getId()) {
                toindex = i;
                break;
            }
        }
        if (toindex != -1) {
            mViewPager.setCurrentItem(toindex, false);


        }

    }

    /**
     * Returns the cached fragment, or creates and caches one on first use.
     */
    private Fragment getFragment(int item) {
        Fragment f ;
        if (mFragments[item] != null) {
            f = mFragments[item];
        } else {
            f = onCreateFragment(item);
            mFragments[item] = f;
        }
        return f;
    }

    /**
     * Overridable hook around createFragment; every creation goes through it.
     */
    protected Fragment onCreateFragment(int item) {
        return createFragment(item);
    }

    protected abstract Fragment createFragment(int item);

    protected abstract int getPageCount();

    protected abstract int getContentLayoutResID();

    protected abstract boolean isCacheAllPage();

    private class MViewPagerAdapter extends FragmentPagerAdapter {
        public MViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Stores whatever the manager returns, which may be an existing or restored fragment
            // rather than one from getItem, so the array matches the pager.
            mFragments[position] = (Fragment) super.instantiateItem(container, position);
            return mFragments[position];

        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // When quick destroy is on, the fragment is removed instead of only detached. If
            // commit throws, the removal is retried allowing state loss. Clearing the slot then
            // makes getFragment create a new instance later.
            if (isQuickDestroyFragment()) {
                try {
                    getSupportFragmentManager().beginTransaction()
                        .remove(mFragments[position])
                        .commit();
                } catch(Exception e) {
                    try {
                        getSupportFragmentManager().beginTransaction()
                            .remove(mFragments[position])
                            .commitAllowingStateLoss();
                    } catch(Exception e2) {
                    }
                }



                mFragments[position] = null;
            }

        }

        @Override
        public Fragment getItem(int i) {
            // Shares the same cache as getFragment, so a page is never created twice.
            if (mFragments[i] == null)
                mFragments[i] = getFragment(i);
            return mFragments[i];

        }

        @Override
        public int getCount() {
            return getPageCount();
        }
    }

    protected abstract boolean isQuickDestroyFragment();

    /**获取没手动创建过的fragment
     * @param i
     * @return
     */
    public Fragment getFragmentNotCreate(int i) {
        return mFragments[i];
    }

}
