/*
 * Adapter for the list picker. Each row is an AwListSelectorItemView, reused when the list view
 * passes one back. Rows are bound through a small wrapper carrying the list, whether its timestamp
 * equals the selected id, and the network flag given with the items. That flag becomes the row's
 * highlight setting for its subscriber badge.
 */
package com.brivolor.asubscribe.lists;

import android.view.View;
import android.view.ViewGroup;

import com.brivolor.common.adapter.BaseListAdapter;
import com.brivolor.common.model.SyncState;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.common.recyclerview.item.ListItemWrapper;

import java.util.List;

public class SelectorListAdapter extends BaseListAdapter<MailingList> {

  /**
   * Matched against each list's timestamp; -1 means nothing is selected, and the value is 0 until
   * set.
   */
  private long selectedId;
  private boolean networkAvailable;

  void setSelectedId(long timestamp) {
    this.selectedId = timestamp;
    // Redraws the rows so the check mark and bold text move to the new selection.
    notifyDataSetChanged();
  }

  @Override
  public View getView(int position, View view, ViewGroup parent) {
    final AwListSelectorItemView listItemView;
    if (view == null) {
      listItemView = AwListSelectorItemView.create(parent.getContext());
    } else {
      // Recycled rows are cast back, so this adapter must only receive views it created itself.
      listItemView = (AwListSelectorItemView) view;
    }
    ItemBinder binder = new ItemBinder(listItemView);
    MailingList mailingList = (MailingList) getItem(position);
    binder.bindItem(new SelectableItem(mailingList, isSelected(mailingList)));

    return listItemView;
  }

  public void setItems(List<MailingList> items, boolean networkAvailable) {
    super.setItems(items);
    this.networkAvailable = networkAvailable;
  }

  private boolean isSelected(SyncState list) {
    return selectedId != -1 && list.getTimestamp() == selectedId;
  }

  @Override
  public long getItemId(int position) {
    // Ids are positions, so an id follows the slot, not the list, when the items change.
    return position;
  }

  private class SelectableItem extends ListItemWrapper<SyncState> {

    public SelectableItem(SyncState item, boolean selected) {
      super(item, selected);
    }

    public boolean isOnline() {
      return SelectorListAdapter.this.networkAvailable;
    }
  }

  private class ItemBinder {
    private final AwListSelectorItemView itemView;

    public ItemBinder(AwListSelectorItemView itemView) {
      this.itemView = itemView;
    }

    public void bindItem(SelectableItem item) {
      itemView.bind(item.getItem(), item.isSelected(), item.isOnline());
    }
  }
}
