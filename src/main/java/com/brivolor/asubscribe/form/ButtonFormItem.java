/*
 * Base for a form item shown as a Button: bind stores the button and reports the item's metadata
 * to the listener on each click, applyStyle tints the text and sets the subclass's icon, and edit
 * mode toggles the button between visible and gone.
 */
package com.brivolor.asubscribe.form;

import android.content.res.ColorStateList;
import android.view.View;
import android.widget.Button;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;

import com.brivolor.asubscribe.form.state.FormItemState;

public abstract class ButtonFormItem<F extends FormElement> implements EditableField<Button, F> {
  transient Button button;
  protected F metaData;

  public ButtonFormItem(F metaData) {
    this.metaData = metaData;
  }

  protected abstract int getIconResId(FormItemState state);

  protected ColorStateList getColorStateList2(@ColorRes int colorResId) {
    return this.button.getContext().getResources().getColorStateList(colorResId);
  }

  @Override
  public void applyStyle(@NonNull FormItemState style) {
    // The style's index is used as a color resource id, and the button comes from bind, so bind
    // must run before any styling.
    final ColorStateList colorStateList = getColorStateList2(style.getIndex());
    this.button.setTextColor(colorStateList);
    // Only the left drawable is set; the zeros leave the top, right and bottom with no drawable.
    this.button.setCompoundDrawablesWithIntrinsicBounds(getIconResId(style), 0, 0, 0);
  }

  public void bind(Button button, final FormChangeListener listener) {
    this.button = button;
    this.button.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        listener.onFormChanged(metaData);
      }
    });
  }

  @Override
  public void enterEditMode() {
    button.setVisibility(View.VISIBLE);
  }

  @Override
  public void exitEditMode() {
    button.setVisibility(View.GONE);
  }

}
