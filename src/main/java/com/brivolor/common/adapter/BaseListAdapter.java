/*
 * Adapter base that holds a private copy of a list; the count reads zero until setItems runs.
 */
package com.brivolor.common.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected List<? extends T> items;

    @Override
    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    public void setItems(List<? extends T> items) {
        // Copying keeps later edits to the caller's list out of the adapter.
        this.items = new ArrayList<T>(items);
    }

}
