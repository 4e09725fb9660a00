/*
 * Pairs a SyncState item with a selection flag for list display. Equality and hash come from the
 * item alone, so a selected and an unselected wrapper of the same item are equal.
 */
package com.brivolor.common.recyclerview.item;

import com.brivolor.common.model.SyncState;

public class ListItemWrapper<A extends SyncState> {
    private final A item;

    private boolean selected;

    public ListItemWrapper(A item, boolean selected) {
        this.item = item;
        this.selected = selected;
    }

    public A getItem() {
        return item;
    }

    public boolean isSelected() {
        return selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ListItemWrapper that = (ListItemWrapper) o;

        // The item must not be null, since equals and hashCode call its methods directly.
        return item.equals(that.item);

    }

    @Override
    public int hashCode() {
        return item.hashCode();
    }
}
