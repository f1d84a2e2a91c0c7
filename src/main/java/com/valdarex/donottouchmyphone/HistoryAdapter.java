/*
 * Adapts history records to Android's one-line list rows, showing each record's time in the
 * yyyy-MM-dd HH:mm:ss form, and keeps which rows are checked in a map keyed by list position. Each
 * selection change calls notifyDataSetChanged, so the list redraws and getView paints checked rows
 * light gray.
 */
package com.valdarex.donottouchmyphone;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row a history record, showing its time; keeps the checked rows by list position.
 */
public class HistoryAdapter extends ArrayAdapter<History> {

    /**
     * Keys are list positions, not records, so a mark belongs to whatever record sits at that
     * position.
     */
    private final HashMap<Integer, Boolean> mSelection = new HashMap<Integer, Boolean>();

    public HistoryAdapter(Context context, ArrayList<History> histories) {
        super(context, android.R.layout.simple_list_item_1, histories);
    }

    public void setNewSelection(int position, boolean value) {
        mSelection.put(position, value);
        notifyDataSetChanged();
    }

    /**
     * A position that was never set or was removed reads as unchecked, and so does a stored false.
     */
    public boolean isPositionChecked(int position) {
        Boolean result = mSelection.get(position);
        return result == null ? false : result;
    }

    public HashMap<Integer, Boolean> getmSelection() {
        return mSelection;
    }

    public void removeSelection(int position) {
        mSelection.remove(position);
        notifyDataSetChanged();
    }

    public void clearSelection() {
        mSelection.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast relies on simple_list_item_1 being a single TextView. The parent fills it from
        // the item's toString, and the next line replaces that with the formatted time.
        TextView v = (TextView) super.getView(position, convertView, parent);
        v.setText(GernalClass.dateTimeFormat().format(getItem(position).getH_datetime()));
        // Both colors are set on every call because a recycled convertView keeps the background of
        // the row it showed before.
        v.setBackgroundColor(isPositionChecked(position) ? Color.LTGRAY : Color.TRANSPARENT);
        return v;
    }
}
