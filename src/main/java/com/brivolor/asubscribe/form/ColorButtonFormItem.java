/*
 * A color-choosing button that also paints a separate view with the color stored as its metadata's
 * index.
 */
package com.brivolor.asubscribe.form;

import android.view.View;
import android.widget.Button;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;

public class ColorButtonFormItem extends ButtonFormItem<FormItem> {

  public transient View viewToColor;

  public ColorButtonFormItem(FormItem metaData) {
    super(metaData);
  }

  /**
   * Paints with the incoming item's index, so viewToColor must have been set first.
   */
  @Override
  public void setForm(FormItem item) {
    this.viewToColor.setBackgroundColor(item.getIndex());
  }

  @Override protected int getIconResId(FormItemState state) {
    return state.isEnabled() ? R.drawable.dark_choose_color : R.drawable.light_choose_color;
  }

  public void setViewToColor(View viewToColor) {
    this.viewToColor = viewToColor;
  }

  @Override
  public void bind(Button button, FormChangeListener listener) {
    super.bind(button, listener);
    // Painting is skipped when no view to color was set.
    if (this.viewToColor != null) {
      int color = this.metaData.getIndex();
      // A stored 0 is replaced by the gray background color and written back, so later reads of
      // the index return that color.
      if (color == 0) {
        color = button.getResources().getColor(R.color.add_subscriber_gray_background);
        this.metaData.setIndex(color);
      }
      this.viewToColor.setBackgroundColor(color);
    }
  }
}
