/*
 * Grid of selectable text chips backed by an IChoiceItem array, in single or multiple selection
 * mode. binData installs the array and resets the single selection; rendering and clicks then
 * write the choice flag back into the items, so getData returns the current selection. In single
 * mode singechoiceindex is the source of truth and each render forces the rendered item's flag to
 * match it.
 */
package com.fendabex.comlib.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fendabex.comlib.R;
import com.fendabex.comlib.o.IChoiceItem;

public class ChoiceCard extends LinearLayout implements
        AdapterView.OnItemClickListener {

    private GridView mGridView;
    private MAdapter mAdapter;

    public interface ChoiceCardBC {
        public void onChoiceChangeListener(ChoiceCard v, IChoiceItem changeItem,
                                           int changeItemIndex);
    }

    private ChoiceCardBC mChoiceCardBC;

    private IChoiceItem[] choiceItems;
    private int choiceBgId;
    private int notChoiceBgId;
    private int notChoiceTextColor;
    private int choiceTextColor;
    /**
     * -1 means nothing is selected in single mode.
     */
    private int singechoiceindex = -1;
    private boolean isMultiple;

    public void setChoiceCardBC(ChoiceCardBC l) {
        this.mChoiceCardBC = l;
    }

    public ChoiceCard(Context context) {
        super(context);
        init();
    }

    public ChoiceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(
                R.layout.view_choice_card, this);
        mGridView = (GridView) findViewById(R.id.gridview);

        // Backgrounds are stored as resource ids for setBackgroundResource, text colors as
        // resolved color ints; the setters below follow the same split.
        choiceBgId = R.color._7d7d7d;
        notChoiceTextColor = getResources().getColor(R.color._7d7d7d);
        notChoiceBgId = R.color.white;
        choiceTextColor = Color.WHITE;

        mGridView.setAdapter(mAdapter = new MAdapter());
        mGridView.setOnItemClickListener(this);
    }

    private void setError(String error) {
    }

    public void binData(IChoiceItem[] choiceItems2) {
        // Resetting lets the next render adopt the first item whose flag is already set.
        singechoiceindex = -1;
        choiceItems = choiceItems2;
        mAdapter.notifyDataSetChanged();

    }

    public void setNumColumns(int c) {
        mGridView.setNumColumns(c);
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return choiceItems == null ? 0 : choiceItems.length;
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
        public View getView(final int pos, View v, ViewGroup vg) {
            TextView tv = (TextView) v;
            if (tv == null) {
                tv = (TextView) LayoutInflater.from(getContext()).inflate(
                        R.layout.item_choice, vg, false);
            }

            final IChoiceItem ci = choiceItems[pos];
            tv.setText(ci.getName());
            if (!isMultiple) {
                // Example in single mode with flags A false, B true, C true rendered in order: A
                // stays off, B becomes index 1, C is forced off.
                if (ci.getIsChoice() && singechoiceindex == -1) {
                    singechoiceindex = pos;
                }

                // This overwrites the item's own flag, so each rendered item matches the single
                // index.
                ci.setIsChoice(singechoiceindex == pos);
            }
            if (ci.getIsChoice()) {
                tv.setTextColor(choiceTextColor);
                tv.setBackgroundResource(choiceBgId);
            } else {
                tv.setTextColor(notChoiceTextColor);
                tv.setBackgroundResource(notChoiceBgId);
            }
            // onItemClick reads the item back from this tag.
            tv.setTag(ci);
            return tv;
        }
    }

    public IChoiceItem[] getData() {
        return choiceItems;
    }

    public void initData(boolean isMultiple2) {
        // Read at render and click time; nothing is refreshed here.
        this.isMultiple = isMultiple2;
    }

    public void setNotChoiceTextColor(int notChoiceTextColor) {
        this.notChoiceTextColor = notChoiceTextColor;
    }

    public void setChoiceTextColor(int choiceTextColor) {
        this.choiceTextColor = choiceTextColor;
    }

    /**
     * Takes a resource id passed to setBackgroundResource, not a color value.
     */
    public void setNotChoiceBgId(int notChoiceBgColor) {
        this.notChoiceBgId = notChoiceBgColor;
    }

    public void setChoiceBgId(int choiceBgColor) {
        this.choiceBgId = choiceBgColor;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View v, int pos, long arg3) {
        TextView tv = (TextView) v;
        IChoiceItem ci = (IChoiceItem) tv.getTag();
        if (isMultiple) {
            // Multiple mode just flips the tapped item.
            ci.setIsChoice(!ci.getIsChoice());
        } else {
            // Tapping the selected item clears the selection; tapping another clears the previous
            // item and selects the new one.
            if (singechoiceindex == pos) {
                singechoiceindex = -1;
                ci.setIsChoice(false);
            } else {
                if (singechoiceindex != -1) {
                    choiceItems[singechoiceindex].setIsChoice(false);
                }
                singechoiceindex = pos;
                ci.setIsChoice(true);
            }

        }

        setError(null);

        // The listener runs after the flags change but before the grid is redrawn.
        if (mChoiceCardBC != null) {
            mChoiceCardBC.onChoiceChangeListener(ChoiceCard.this, ci, pos);
        }
        mAdapter.notifyDataSetChanged();
    }

}
