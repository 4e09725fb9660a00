/*
 * Wraps a Button as a form item whose metadata is typed "button" and carries the button's text.
 * updateView keeps text in step in one of two directions, and setForm pushes a model's text to
 * both the view and this item's element. Edit mode shows the edit button and disables the button;
 * leaving edit mode reverses both. bindView must run before any other method, since each one reads
 * the button field it stores.
 */
package com.brivolor.asubscribe.form;

import android.content.res.ColorStateList;
import android.widget.Button;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.asubscribe.ui.ViewAnimator;

public class ButtonField extends AbstractFormItem<Button, TextFormItemMetaData> {

	transient Button button;

	public ButtonField() {
		super(new TextFormItemMetaData());
		configureType();
	}

	private void configureType() {
		metaData.setProperty("type", "button");
	}

	@Override
	protected void updateView() {
		String text = metaData.getProperty("text");
		// With no text in the metadata, the view is the source: a button labelled "Join" stores
		// "Join", and a null label stores null. Otherwise the metadata text overwrites the label.
		if (text == null) {
			CharSequence viewText = button.getText();
			if (viewText != null) {
				text = viewText.toString();
			}
			this.metaData.setProperty("text", text);
		} else {
			button.setText(text);
		}
	}

	@Override
	public void enterEditMode() {
		ViewAnimator viewAnimator = new ViewAnimator();
		viewAnimator.show(editButton);
		// The button is disabled while editing so a tap edits the item instead of firing the
		// button.
		button.setEnabled(false);
	}

	@Override
	public void exitEditMode() {
		ViewAnimator viewAnimator = new ViewAnimator();
		viewAnimator.hide(editButton);
		button.setEnabled(true);
	}

	@Override
	public void setEditable(final boolean enabled) {
		button.setEnabled(enabled);
	}

	@Override
	public void bindView(final Button view,
	                     final Button editButton,
	                     final FormChangeListener onFormChangeListener) {
		// Stored before the superclass binds, so the overrides here that use button already have
		// it if the superclass calls them during binding.
		this.button = view;
		super.bindView(view, editButton, onFormChangeListener);
	}

	@Override
	public void onReset() {
		// stub method, no state
	}

	@Override
	public void setForm(final TextFormItemMetaData model) {
		String text = model.getProperty("text");
		button.setText(text);
		// The text is copied from the model into this item's own element rather than the model
		// being kept.
		getElement().setProperty("text", text);
	}

	@Override
	public void applyStyle(final FormItemState newStyle) {
		// The style's index is used directly as a color-state-list resource id.
		button.setTextColor(getColorStateList(newStyle.getIndex()));
		button.setBackgroundResource(getBorderResource(newStyle));
		editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, getIconResId(newStyle), 0);
	}

	protected int getBorderResource(final FormItemState newStyle) {
		// Enabled styles get the light border and disabled ones the dark border.
		return newStyle.isEnabled()
				? R.drawable.light_border_background
				: R.drawable.dark_border_background;
	}

	protected ColorStateList getColorStateList(final int index) {
		return button.getContext()
				.getResources()
				.getColorStateList(index);
	}
}
