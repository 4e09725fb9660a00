/*
 * Drives the tag editing screen. attachTo finds the entry field, the tag layout and the content
 * view; bindItem copies the element's tags into tagList and shows one row per tag; unbindItem
 * writes tagList back. Tags come in through the keyboard's next action or by typing commas. They
 * leave when a row is tapped, with a snackbar offering undo, or on backspace in the entry field.
 * Rows sit before the entry prompt, which stays the layout's last child, in the same order as
 * tagList, so a row's child index is its list index.
 */
package com.brivolor.asubscribe.form;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.customviews.BackspaceAwareEditText;
import com.brivolor.asubscribe.text.CaseFolder;
import com.brivolor.common.util.EmptyUtils;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

/**
 * A full screen for adding and removing tags.
 *
 * <p/>
 * Tags are added and removed from {@link #tagList}.
 */
public class TagFormItemEditPropertyPresenter implements FormViewHost<TagsFormItemMetaData> {

  public BackspaceAwareEditText addTagEditText;
  public ViewGroup tagListLayout;
  public List<String> tagList;
  /**
   * Row taps remove with a snackbar; backspace removals go through removeLastTag without one.
   */
  private View.OnClickListener rowClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      removeTag(v, true);
    }
  };
  private View contentView;

  @Override
  public void attachTo(ViewGroup root) {
    this.addTagEditText = root.findViewById(R.id.add_tag_edit_text);
    this.tagListLayout = root.findViewById(R.id.tag_list_layout);
    this.contentView = root.findViewById(R.id.editFormItemContent);
  }

  @Override
  public void bindItem(TagsFormItemMetaData metaData) {
    // A list restored by restoreState is kept; the element's tags are copied only when there is
    // none.
    if (tagList == null) {
      final List<String> tags = metaData.getTags();
      tagList = new ArrayList<>();
      if (!tags.isEmpty()) {
        tagList.addAll(tags);
      }
    }
    setEditorListeners();
    setupTagList();
  }

  @Override
  public void unbindItem(TagsFormItemMetaData metaData) {
    metaData.setTags(tagList);
  }

  @Override
  public void restoreState(Bundle savedInstanceState) {
    if (savedInstanceState.containsKey("tagList")) {
      tagList = savedInstanceState.getStringArrayList("tagList");
    }
  }

  @Override
  public void saveState(Bundle outState) {
    // Nothing is saved for a null or empty list, and restoreState then leaves tagList as it is.
    // The cast holds because tagList is built as an ArrayList or comes from getStringArrayList.
    if (EmptyUtils.isNotEmpty(tagList)) {
      outState.putStringArrayList("tagList", (ArrayList<String>) tagList);
    }
  }

  private void setEditorListeners() {
    addTagEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean handled = false;
        // The next action commits the whole field as a tag and empties the field; other actions
        // are left to the system.
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
          addTag(addTagEditText.getText().toString());
          addTagEditText.getText().clear();
          handled = true;
        }
        return handled;
      }
    });
    addTagEditText.setBackspaceListener(new BackspaceAwareEditText.BackspaceListener() {
      @Override public void onBackspace() {
        removeLastTag();
      }
    });
    addTagEditText.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
        if (s.length() >= 1) {
          // Example: "red,blue" adds red and leaves blue in the field; "red," splits into red and
          // an empty part, adds red and clears the field. setText re-enters this watcher, but the
          // remainder holds no comma, so that pass adds nothing.
          String[] parts = TextUtils.split(s.toString(), ",");
          int length = parts.length;
          if (length > 1) {
            // every part before the last comma is a finished tag; the rest stays in the field
            int last = length - 1;
            for (int i = 0; i < last; i++) {
              addTag(parts[i]);
            }
            addTagEditText.setText(parts[last]);
          }
        }
      }

      public void beforeTextChanged(CharSequence s, int start,
          int count, int after) {
        // NONE
      }

      public void onTextChanged(CharSequence s, int start, int before,
          int count) {
        // NONE
      }
    });
  }

  private void setupTagList() {
    // Tapping anywhere in the tag area focuses the entry field and opens the soft keyboard.
    tagListLayout.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        addTagEditText.requestFocus();
        InputMethodManager keyboard =
            (InputMethodManager) tagListLayout.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(addTagEditText, 0);
      }
    });
    if (EmptyUtils.isNotEmpty(tagList)) {
      for (final String tag : tagList) {
        this.appendTagView(tag);
      }
    }
  }

  private void addTag(String text) {
    // Null, blank and already present tags are ignored. The text is trimmed and passed through
    // CaseFolder.foldToLower before the duplicate check, so the check compares folded forms.
    if (text != null) {
      String entered = text.trim();
      if (!entered.isEmpty()) {
        entered = CaseFolder.foldToLower(entered);
        if (!tagList.contains(entered)) {
          tagList.add(entered);
          this.appendTagView(entered);
        }
      }
    }
  }

  private void appendTagView(final String tag) {
    final int insertLocationIndex = tagListLayout.getChildCount() - 1; //upon removal of tags, we still need the prompt in the list.
    // With three tag rows and the prompt, childCount is 4 and the new row goes to index 3, just
    // before the prompt.
    insertTagView(tag, insertLocationIndex);
  }

  private void insertTagView(String tag, int insertLocationIndex) {
    final ViewGroup tagView = (ViewGroup) LayoutInflater.from(tagListLayout.getContext())
        .inflate(R.layout.tag_list_item, tagListLayout, false);
    TextView label = tagView.findViewById(R.id.tagText);
    label.setText(tag);
    tagListLayout.addView(tagView, insertLocationIndex);

    tagView.setOnClickListener(rowClickListener);
  }

  private void removeLastTag() {
    final int childCount = tagListLayout.getChildCount();
    if (childCount > 1) { //avoid removing the edit text view
      this.removeTag(tagListLayout.getChildAt(childCount - 2), false); //childCount - 1 is the index of the addTagEditText
    }
  }

  private void removeTag(View tagView, boolean showMessage) {
    final TextView label = tagView.findViewById(R.id.tagText);
    final String tagText = label.getText().toString();
    // Because a row's child index equals its tagList position, removing at that index keeps both
    // aligned; the index is read before the view is removed.
    final int indexOfDeletedTag = tagListLayout.indexOfChild(tagView);
    tagListLayout.removeView(tagView);
    tagList.remove(indexOfDeletedTag);
    if (showMessage) {
      final Context context = tagListLayout.getContext();
      final Snackbar snackbar =
          Snackbar.make(contentView, context.getString(R.string.deleted_tag, tagText), Snackbar.LENGTH_LONG);
      // Undo remembers the tag and its old position.
      snackbar.setAction(R.string.action_undo, makeUndoListener(tagText, indexOfDeletedTag));
      final View view = snackbar.getView();
      final TextView snackbarText = view.findViewById(R.id.snackbar_text);
      snackbarText.setTextColor(Color.WHITE);
      snackbar.show();
    }
  }

  public UndoRemoveListener makeUndoListener(String tagText, int indexOfDeletedTag) {
    return new UndoRemoveListener(tagText, indexOfDeletedTag);
  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_edit_tag;
  }

  @Override
  public int getTitleResId() {
    return R.string.add_tags;
  }

  /**
   * Puts a removed tag back at its old place in both the layout and tagList.
   */
  private class UndoRemoveListener implements View.OnClickListener {

    final int position;
    final String tag;

    UndoRemoveListener(String tag, int position) {
      this.tag = tag;
      this.position = position;
    }

    @Override public void onClick(View v) {
      // Tags removed since may leave fewer than position; the tag then goes back at the end.
      final int at = Math.min(position, tagList.size());
      insertTagView(tag, at);
      tagList.add(at, tag);
    }
  }
}
