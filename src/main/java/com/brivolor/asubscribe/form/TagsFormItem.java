/*
 * Shows the tags element as a button. bind and setForm both refresh the label: it shows the
 * add-tags text when the list is empty and otherwise the tags joined with ", ", so tags a and b
 * show "a, b". setForm copies the edited tags into this item's own element, so the element
 * returned by the editor is not kept. The icon is white when enabled and grey otherwise.
 */
package com.brivolor.asubscribe.form;

import android.text.TextUtils;
import android.widget.Button;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;

/**
 * The tags button of the form. It shows the current tags, or the add-tags label when there are none,
 * and a click reports the tags element for editing.
 */
public class TagsFormItem extends ButtonFormItem<TagsFormItemMetaData> {

    public TagsFormItem(TagsFormItemMetaData metaData) {
        super(metaData);
    }

    @Override
    protected int getIconResId(FormItemState state) {
        return state.isEnabled() ? R.drawable.ic_mode_edit_white_24dp : R.drawable.ic_mode_edit_grey600_24dp;
    }

    @Override
    public void bind(Button button, FormChangeListener listener) {
        // super.bind runs first, and only then is the label written to the button.
        super.bind(button, listener);
        updateButtonText();
    }

    /**
     * Takes the edited tags into this item's element and shows them.
     */
    @Override
    public void setForm(TagsFormItemMetaData element) {
        metaData.setTags(element.getTags());
        updateButtonText();
    }

    private void updateButtonText() {
        if (metaData.getTags().isEmpty()) {
            button.setText(R.string.add_tags);
        } else {
            button.setText(TextUtils.join(", ", metaData.getTags()));
        }
    }
}
