/*
 * Dialog that lists the user's mailing lists and passes the tapped one to the host's sync source;
 * the host activity must implement SyncProvider. Each resume observes the repository's list fetch.
 * While loading, a spinner replaces the list; an error dismisses the dialog; loaded lists go to
 * the adapter together with the current network state. When created without a selected id, the
 * dialog is locked: back and outside taps cannot cancel it, so the user must pick a list.
 */
package com.brivolor.asubscribe.lists;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.lifecycle.Observer;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.BaseDialogFragment;
import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.lists.AtomListRepository;
import com.brivolor.common.model.SyncProvider;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.common.state.Resource;

import java.util.ArrayList;
import java.util.List;

/**
 * SelectorFragment displays the user's lists and lets one of them be selected.
 */
public class SelectorFragment extends BaseDialogFragment {

  private ListView listView;
  private LinearLayout loadingIndicator;

  SelectorListAdapter listsAdapter;
  /**
   * Timestamp of the list to mark as selected, compared against each list's timestamp by the
   * adapter.
   */
  long selectedListId;

  private SyncProvider provider;

  @Override
  public void showDialog(Activity activity, String tag) {
    // The cast requires a BaseActivity host; any other Activity throws ClassCastException.
    showDialogIn((BaseActivity) activity, tag);
  }

  /**
   * Set in onCreate when no selected id was passed, and read by onCreateDialog to block
   * cancelling.
   */
  private boolean locked = false;

  public static SelectorFragment newInstance(long selectedListId) {
    SelectorFragment selectorFragment = new SelectorFragment();
    // -1 stores no argument, which onCreate reads as locked. For example, newInstance(42) stores
    // 42 and leaves the dialog cancellable.
    if (selectedListId != -1) {
      Bundle args = new Bundle();
      args.putLong("selectedListId", selectedListId);
      selectorFragment.setArguments(args);
    }
    return selectorFragment;
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    try {
      // Rethrown with a message naming the host, so a host without SyncProvider fails as soon as
      // it attaches.
      provider = (SyncProvider) context;
    } catch (ClassCastException cce) {
      throw new ClassCastException(
        context.toString() + " must implement SyncProvider");
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Created before any view exists, so onViewCreated and the data callbacks always find an
    // adapter.
    listsAdapter = new SelectorListAdapter();
    super.onCreate(savedInstanceState);
    // Missing arguments or a missing key mean no list is selected yet, which locks the dialog.
    if (getArguments() == null || !getArguments().containsKey("selectedListId")) {
      locked = true;
    } else {
      selectedListId = getArguments().getLong("selectedListId");
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    AtomListRepository listRepository = AtomListRepository.getInstance();
    // Observed with this fragment as lifecycle owner. By resume the view already exists, so
    // handleResource can use listView and the spinner.
    listRepository.fetchLists()
        .observe(this, this::handleResource);
  }

  /**
   * Any state other than LOADING and ERROR is treated as loaded, and a null value shows an empty
   * list instead of failing.
   */
  protected void handleResource(Resource<List<MailingList>> res) {
    if (res.getState() == Resource.LoadState.LOADING) {
      setLoading(true);
    } else {
      setLoading(false);
      if (res.getState() == Resource.LoadState.ERROR) {
        // dismiss() closes the dialog even when it is locked against cancelling.
        dismiss();
      } else {
        // update the adapter with the loaded lists
        showLists(res.getValue() != null
                ? res.getValue()
                : new ArrayList<>());
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_awlist_selector, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    listView = view.findViewById(R.id.awListsListView);
    loadingIndicator = view.findViewById(R.id.loadingIndicator);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's items, so the tapped list is synced through the host
        // before the dialog closes.
        MailingList list = (MailingList) listsAdapter.getItem(position);
        provider.getSyncSource().sync(list);
        dismiss();
      }
    });
    applySelection();
  }

  private void applySelection() {
    // Selection is applied before the adapter is attached, so the first draw already marks the
    // chosen row.
    if (selectedListId != -1) {
      listsAdapter.setSelectedId(selectedListId);
    }
    listView.setAdapter(listsAdapter);
  }

  void showLists(List<MailingList> lists) {
    // Network availability is sampled once per load; rows use it to decide whether their
    // subscriber badge is highlighted.
    listsAdapter.setItems(lists, getAppInstance().getApiClient().isNetworkAvailable(SubscribeApplication.instance));
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {

    Dialog dialog = super.onCreateDialog(savedInstanceState);

    // hide title bar
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

    // force to choose a list
    dialog.setCanceledOnTouchOutside(!locked);
    // setCancelable covers the back button and the line above covers outside touches; both are off
    // when locked.
    setCancelable(!locked);

    return dialog;
  }

  @Override
  public void showDialogIn(BaseActivity container, String tagName) {

    // Once shown, the dialog is tracked as a page view under the fixed title.
    super.showDialogIn(container, tagName);

    // track the dialog as a page view under its title
    getAppInstance().getAnalyticsTracker().trackPageView(container, getTitle(getBaseActivity()));
  }

  /**
   * Shows either the list or the spinner, never both.
   */
  void setLoading(boolean isLoading) {
    listView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    loadingIndicator.setVisibility(isLoading ? View.VISIBLE : View.GONE);
  }

  /**
   * Returns the dialog title.
   */
  public String getTitle(final Context context) {
        // The context is unused; the same fixed title is returned every time and becomes the
        // analytics page name in showDialogIn.
        return "Select Your List";
  }
}
