/*
 * Keeps a backing list of items and pairs each list change with the matching RecyclerView
 * notification so the view stays in step. add appends and then notifies the new index. removeAt
 * deletes, notifies the removal, then marks the following positions as changed. appendItem and
 * addItemsToList change the list without notifying, so their callers must send notifications
 * themselves.
 */
package com.brivolor.common.recyclerview.adapter;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Class containing logic needed by all recyclerview adapters.
 *
 */
public abstract class GenericRecyclerViewAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected ArrayList<T> items = new ArrayList<>();

    public T getItem(int position) {
        return items.get(position);
    }

    public void add(T item) {
        // The size before appending is the new item's index, e.g. 3 items puts it at position 3.
        final int positionInserted = items.size();
        appendItem(item);
        notifyInserted(positionInserted);
    }

    public void appendItem(T item) {
        items.add(item);
    }

    public void notifyInserted(int position) {
        notifyItemInserted(position);
    }

    public void addItemsToList(List<? extends T> items) {
        this.items.addAll(items);
    }

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public void remove(T item) {
        int index = items.indexOf(item);
        removeAt(index);
    }

    public void notifyRemoved(int position) {
        notifyItemRemoved(position);
    }

    public void removeAt(int position) {
        removeFromList(position);
        notifyRemoved(position);

        // Later items shift up by one, e.g. removing position 2 of 5 leaves 4, so positions 2–3
        // (count 2) rebind; skipped when the last item was removed.
        int positionsAffected = items.size() - position;
        if (positionsAffected > 0) {
            notifyRangeChanged(position, (positionsAffected));
        }
    }

    protected void removeFromList(int position) {
        items.remove(position);
    }

    public void notifyRangeChanged(int positionStart, int itemCount) {
        notifyItemRangeChanged(positionStart, itemCount);
    }

}
