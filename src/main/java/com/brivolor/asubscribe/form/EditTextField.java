/*
 * Wraps an EditText as a "text" form item whose metadata carries its hint. bindView caps the
 * view's width and records its original right padding, and that saved value is what the edit-mode
 * padding animation starts from and returns to. Entering edit mode disables typing, ellipsizes the
 * text, widens the right padding to 100 px over 200 ms and shows the edit button, so the button
 * has room beside the text. Exiting re-enables typing, hides the button and restores the padding
 * at once. updateView syncs the hint in whichever direction the metadata allows.
 */
package com.brivolor.asubscribe.form;

import android.animation.ValueAnimator;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.asubscribe.ui.ViewAnimator;

/**
 * A form field paired with an {@link EditText}.
 *
 * In edit mode the right padding of the text box is widened to
 * leave room for the edit button
 **/
public class EditTextField extends AbstractFormItem<EditText, TextFormItemMetaData> {

	/**
	 * Right padding captured at binding; both padding animations use it as one end, so bindView
	 * must run before edit mode is entered or left.
	 */
	transient int savedPaddingRight;
	transient EditText editText;

	public EditTextField() {
		super(new TextFormItemMetaData(true));
		configureType();
	}

	private void configureType() {
		metaData.setProperty("type", "text");
	}

	@Override
	protected void updateView() {
		String hint = metaData.getProperty("hint");
		// With no hint in the metadata the view's hint is copied in, null included; otherwise the
		// metadata hint is pushed onto the view.
		if (hint == null) {
			CharSequence viewHint = editText.getHint();
			if (viewHint != null) {
				hint = viewHint.toString();
			}
			metaData.setProperty("hint", hint);
		} else {
			editText.setHint(hint);
		}
	}

	@Override
	public void enterEditMode() {
		editText.setEnabled(false);
		// Ellipsizing keeps long text from running under the edit button once the padding grows.
		editText.setEllipsize(TextUtils.TruncateAt.END);
		animatePadding(true);
		ViewAnimator viewAnimator = new ViewAnimator();
		viewAnimator.show(editButton);
	}

	@Override
	public void exitEditMode() {
		editText.setEnabled(true);
		ViewAnimator viewAnimator = new ViewAnimator();
		viewAnimator.hide(editButton);
		animatePadding(false);
		editText.setEllipsize(null);
	}

	/**
	 * true animates right padding from the saved value to 100 px, for example 16 to 100; false
	 * runs from 100 back to the saved value.
	 */
	private void animatePadding(boolean inOut) {
		ValueAnimator valueAnimator;
		if (inOut) {
			valueAnimator = ValueAnimator.ofInt(savedPaddingRight, 100);
		} else {
			valueAnimator = ValueAnimator.ofInt(100, savedPaddingRight);
		}
		// The other three paddings are read once before the animation, so each frame changes only
		// the right side.
		final int left = editText.getPaddingLeft(), top =
				editText.getPaddingTop(), bottom = editText.getPaddingBottom();

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int right = (Integer) animation.getAnimatedValue();

				editText.setPadding(left, top, right, bottom);
				editText.requestLayout();
			}
		});
		// Entering takes 200 ms; exiting uses zero duration, so the padding snaps back without a
		// visible animation.
		valueAnimator.setDuration(inOut ? 200 : 0);
		valueAnimator.start();
	}

	@Override
	public void onReset() {
		// Only the typed text is cleared; the hint and metadata stay as they are.
		editText.getText().clear();
	}

	@Override
	public void setEditable(final boolean enabled) {
		editText.setEnabled(enabled);
	}

	@Override
	public void bindView(final EditText view,
	                     final Button editButton,
	                     final FormChangeListener onFormChangeListener) {
		/*
		Cap the width at the view's current width
		 */
		view.setMaxWidth(view.getWidth());
		this.editText = view;
		savedPaddingRight = view.getPaddingRight();
		super.bindView(view, editButton, onFormChangeListener);
	}

	@Override
	public void setForm(final TextFormItemMetaData model) {
		String hint = model.getProperty("hint");
		editText.setHint(hint);
		// The hint is written to this item's own element, keeping the metadata in line with what
		// the view shows.
		getElement().setProperty("hint", hint);
	}

	@Override
	public void applyStyle(final FormItemState newStyle) {
		// Enabled styles use the plain white input background and disabled ones the bordered
		// variant.
		if (newStyle.isEnabled()) {
			editText.setBackgroundResource(R.drawable.white_input_background);
		} else {
			editText.setBackgroundResource(R.drawable.bordered_white_input_background);
		}
	}
}
