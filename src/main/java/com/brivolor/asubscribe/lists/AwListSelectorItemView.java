/*
 * Row view for the list picker. It shows a list's name, a check mark and accent for the selected
 * row, and a subscriber-count badge. bind() first shows a count from a shared, process-wide cache.
 * It then starts a background content-provider query whose result updates both the cache and the
 * badge. The row must be inflated, through create() or onFinishInflate(), before bind() runs,
 * because bind() uses the child views found there.
 */
package com.brivolor.asubscribe.lists;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.database.AtomDatabaseHelper;
import com.brivolor.asubscribe.ui.SubscriberBadge;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.common.model.SyncState;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AwListSelectorItemView extends RelativeLayout {

  /**
   * Shared by all rows and keyed by getVersion(). Background tasks write to it and the main thread
   * reads it, hence the synchronized wrapper.
   */
  static final Map<String, Integer> SUBSCRIBER_COUNT_BY_LIST = Collections.synchronizedMap(new HashMap<>());
  /**
   * Guards against inflating the layout twice, since create() calls onFinishInflate() itself and
   * it may be called again later.
   */
  private boolean inflated = false;

  ImageView checkMarkImage;
  TextView listNameTextView;
  // selection indicator
  View accent;
  TextView subscriberCountBadge;
  private SubscriberBadge badgeUpdater;
  private SubscriberCountTask countTask;

  final int selectedTextColor;
  final int normalTextColor;

  public AwListSelectorItemView(Context context) {
    super(context);

    this.badgeUpdater = new SubscriberBadge(context);

    // Both colors are resolved once per view, so bind() only has to swap between them.
    selectedTextColor = getResources().getColor(android.R.color.black);
    normalTextColor = getResources().getColor(R.color.list_selector_text_normal);
  }

  @Override
  public void onFinishInflate() {
    if (!inflated) {
      inflated = true;
      // Inflates the row layout with this view as parent, so the lookups below find its children.
      inflate(getContext(), R.layout.list_item_awlist, this);
      checkMarkImage = findViewById(R.id.checkmarkImage);
      listNameTextView = findViewById(R.id.listNameTextView);
      accent = findViewById(R.id.selectionIndicator);
      subscriberCountBadge = findViewById(R.id.subscriberCountBadge);
    }
    super.onFinishInflate();
  }

  /**
   * The framework calls onFinishInflate() only for views inflated from XML, so it is called here
   * to build the children before the row is returned.
   */
  public static AwListSelectorItemView create(Context context) {
    AwListSelectorItemView v = new AwListSelectorItemView(context);
    v.onFinishInflate();
    return v;
  }

  public void bind(SyncState mailingList, boolean isSelected, boolean highlightUnlessZero) {

    // A fresh count query runs on every bind. Its result arrives later and replaces the cached
    // count set just below. The previous bind's query is cancelled, so a recycled row never shows
    // the count of the list it showed before.
    if (countTask != null) {
      countTask.cancel(false);
    }
    countTask = new SubscriberCountTask(badgeUpdater, subscriberCountBadge, highlightUnlessZero);
    countTask.execute(mailingList);

    listNameTextView.setText(mailingList.getVersion());

    accent.setSelected(isSelected);

    // Shows the last cached count at once, or 0 if this list was never counted. For example, a
    // list counted earlier at 12 shows 12 until the new query returns.
    int count = SUBSCRIBER_COUNT_BY_LIST.containsKey(mailingList.getVersion())
            ? SUBSCRIBER_COUNT_BY_LIST.get(mailingList.getVersion())
            : 0;

    badgeUpdater.setCount(subscriberCountBadge, count, highlightUnlessZero);

    this.checkMarkImage.setVisibility(isSelected ? View.VISIBLE : View.GONE);

    if (isSelected) {
      listNameTextView.setTextColor(selectedTextColor);
      listNameTextView.setTypeface(Typeface.DEFAULT_BOLD, Typeface.BOLD);
    } else {
      listNameTextView.setTextColor(normalTextColor);
      listNameTextView.setTypeface(Typeface.DEFAULT, Typeface.NORMAL);
    }
  }


  /**
   * Static nested class, so it holds only the badge and its updater and not the enclosing row.
   */
  private static class SubscriberCountTask extends AsyncTask<SyncState, Void, Integer> {

    private static final String[] countProjection = new String[]{
        "count(*) AS count"
    };

    private final SubscriberBadge badgeUpdater;
    private final TextView badge;
    private final boolean highlight;

    SubscriberCountTask(SubscriberBadge badgeUpdater,
                        TextView badge,
                        boolean highlight) {
      this.badgeUpdater = badgeUpdater;
      this.badge = badge;
      this.highlight = highlight;
    }

    /**
     * Runs on a worker thread and uses only lists[0]. The list's timestamp goes into the selection
     * arguments as the list id, while the result is cached under its version.
     */
    protected Integer doInBackground(SyncState... lists) {

      SubscribeApplication application = SubscribeApplication.getInstance();

      SyncState list = lists[0]; //we just allow one list, but that's ok

      Cursor cursor = application.getContentResolver().query(
          ProviderContract.SUBSCRIBERS_URI,
          countProjection,
          "STATUS = ?  AND LIST_ID = ?",
          AtomDatabaseHelper.pendingQueryArgs(list.getTimestamp()),
              null
      );

      int count = 0;
      try {
        // count(*) yields a single row, so the first row holds the count. The finally block closes
        // the cursor even if reading fails.
        cursor.moveToFirst();
        count = cursor.getInt(
            cursor.getColumnIndex("count")
        );
      } finally {
        cursor.close();
      }

      // Cached before returning, so later binds of the same list show this count at once, even
      // when the task was cancelled after starting and never reaches onPostExecute.
      SUBSCRIBER_COUNT_BY_LIST.put(list.getVersion(), count);

      return count;
    }

    /**
     * Runs on the main thread and only if the task was not cancelled, so a superseded query never
     * updates the badge.
     */
    protected void onPostExecute(Integer count) {
      applyCount(count);
    }

    protected void applyCount(Integer count) {
      badgeUpdater.setCount(badge, count, highlight);
    }
  }

}
