/*
 * Wraps a read-only TextView as a "textView" form item with text metadata, keeping the view hidden
 * whenever its text equals the "textDefault" property. Entering edit mode shows the view, narrows
 * it to the edit-mode width, makes it single-line and ellipsized, animates its padding and shows
 * the edit button. Exiting shrinks the edit button over 200 ms; only when that animation ends are
 * the line mode, padding and full width restored, default text re-hidden and the button set to
 * GONE. Default text is also faded out by ViewAnimator as soon as exiting starts. bindView must
 * run first, since every other method reads the stored textView.
 */
package com.brivolor.asubscribe.form;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.asubscribe.ui.ViewAnimator;

public class TextViewField extends AbstractFormItem<TextView, TextFormItemMetaData> {

	transient TextView textView;

	public TextViewField() {
		super(new TextFormItemMetaData());
		metaData.setProperty("type", "textView");
	}

	@Override
	protected void updateView() {
		String text = metaData.getProperty("text");
		// With no text in the metadata the view's text is copied in; otherwise the metadata text
		// is shown.
		if (text == null) {
			CharSequence viewText = textView.getText();
			if (viewText != null) {
				text = viewText.toString();
			}
			this.metaData.setProperty("text", text);
		} else {
			textView.setText(text);
		}
		// After syncing, text equal to textDefault hides the view: with textDefault "None" and
		// text "None" it becomes GONE. A missing textDefault never matches, so the view stays
		// visible.
		if (textView.getText() != null && textView.getText()
		                                          .toString()
		                                          .equals(metaData.getProperty("textDefault"))) {
			textView.setVisibility(View.GONE);
		}
	}

	@Override
	public void enterEditMode() {
		ViewAnimator viewAnimator = new ViewAnimator();
		// Only a hidden view is animated in; an already visible one is left alone.
		if (textView.getVisibility() == View.GONE) {
			viewAnimator.show(textView);
		}

		// make the textView visible before resizing it
		textView.setVisibility(View.VISIBLE);

		ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
		// The width comes from a dimension resource so the view leaves space for the edit button.
		layoutParams.width = textView.getContext()
		                             .getResources()
		                             .getDimensionPixelSize(R.dimen.text_view_width_edit_mode);
		textView.setLayoutParams(layoutParams);
		textView.setEllipsize(TextUtils.TruncateAt.END);
		textView.setSingleLine();
		// Padding grows only after the view is single-line and at its edit-mode width.
		animatePadding(true);

		viewAnimator.show(editButton);
	}

	@Override
	public void exitEditMode() {
		ViewAnimator viewAnimator = new ViewAnimator();
		// The tension of 3.0 makes the button pull back before it collapses; the layout
		// restoration happens in that animation's end callback.
		animateScale(editButton, 1f, 0.01f, new AnticipateInterpolator(3.0f));

		if (textView.getText()
		            .toString()
		            .equals(metaData.getProperty("textDefault"))) {
			// Default text fades out now, while the callback sets it GONE once the button
			// animation finishes.
			viewAnimator.hide(textView);
		}
	}

	/**
	 * true animates the left and right padding from the horizontal-padding dimension to 100 px and
	 * the top padding from the submit-mode to the edit-mode dimension; false runs the same ranges
	 * backwards. Bottom padding never changes.
	 */
	private void animatePadding(boolean inOut) {
		int editModeHeightPadding = textView.getContext()
		                                    .getResources()
		                                    .getDimensionPixelSize(R.dimen.text_view_top_padding_edit_mode);
		int nonEditModeHeightPadding = textView.getContext()
		                                       .getResources()
		                                       .getDimensionPixelSize(R.dimen.text_view_top_padding_submit_mode);
		ValueAnimator valueAnimator = new ValueAnimator();
		if (inOut) {
			// "width" and "height" are only keys for the two values, read back by the listener;
			// they drive padding, not view size.
			valueAnimator.setValues(PropertyValuesHolder.ofInt("width",
			                                                   textView.getContext().getResources().getDimensionPixelSize(R.dimen.text_view_horizontal_padding),
			                                                   100),
			                        PropertyValuesHolder.ofInt("height",
			                                                   nonEditModeHeightPadding,
			                                                   editModeHeightPadding));
		} else {
			valueAnimator.setValues(PropertyValuesHolder.ofInt("width",
			                                                   100,
			                                                   textView.getContext()
			                                                           .getResources()
			                                                           .getDimensionPixelSize(R.dimen.text_view_horizontal_padding)),
			                        PropertyValuesHolder.ofInt("height",
			                                                   editModeHeightPadding,
			                                                   nonEditModeHeightPadding));
		}
		final int bottom = textView.getPaddingBottom();

		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				int left = (Integer) animation.getAnimatedValue("width");
				int top = (Integer) animation.getAnimatedValue("height");
				// The animated horizontal value is applied to both sides, so the text stays
				// centred in its padding.
				textView.setPadding(left, top, left, bottom);
				textView.requestLayout();
			}
		});
		// Entering takes 200 ms; exiting uses zero duration, so the padding snaps back at the end
		// of the button animation.
		valueAnimator.setDuration(inOut ? 200 : 0);
		valueAnimator.start();
	}

	@Override
	public void bindView(final TextView view,
	                     final Button editButton,
	                     final FormChangeListener onFormChangeListener) {
		this.textView = view;
		super.bindView(view, editButton, onFormChangeListener);
	}

	@Override
	public void setForm(final TextFormItemMetaData model) {
		String text = model.getProperty("text");
		textView.setText(text);
		// The text goes into this item's own element so the metadata matches what the view shows.
		getElement().setProperty("text", text);
	}

	@Override
	public void onReset() {
		// stub
	}

	private void animateScale(final View target,
	                          float from,
	                          float to,
	                          Interpolator interpolator) {
		// Arguments are fromX, toX, fromY, toY: with from 1 and to 0.01, the width stays at full
		// scale while the height collapses about the target's centre.
		Animation scale = new ScaleAnimation(from, from, from, to,
		                                     Animation.RELATIVE_TO_SELF,
		                                     0.5f,
		                                     Animation.RELATIVE_TO_SELF,
		                                     0.5f);
		scale.setDuration(200);
		scale.setInterpolator(interpolator);
		scale.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(final Animation animation) {

			}

			@Override
			public void onAnimationEnd(final Animation animation) {
				// The view is restored only after the button has finished shrinking, so the text
				// does not reflow under a button that is still visible.
				textView.setEllipsize(null);
				textView.setSingleLine(false);
				animatePadding(false);
				ViewGroup.LayoutParams layoutParams = textView.getLayoutParams();
				layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
				textView.setLayoutParams(layoutParams);

				if (textView.getText()
				            .toString()
				            .equals(metaData.getProperty("textDefault"))) {
					textView.setVisibility(View.GONE);
				}
				// A ScaleAnimation without fill-after returns the view to full size when it ends,
				// so the button is set to GONE to keep it hidden.
				target.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(final Animation animation) {

			}
		});
		target.startAnimation(scale);
	}

	@Override
	public void applyStyle(final FormItemState newStyle) {
		// The style's index is used directly as a color-state-list resource id.
		textView.setTextColor(getColorStateList(newStyle.getIndex()));
		editButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, getIconResId(newStyle), 0);
	}

	protected ColorStateList getColorStateList(final int index) {
		return textView.getContext()
		               .getResources()
		               .getColorStateList(index);
	}

	/**
	 * Has no effect; this field exposes no input to enable or disable.
	 */
	@Override
	public void setEditable(final boolean shouldEnable) {

	}
}
