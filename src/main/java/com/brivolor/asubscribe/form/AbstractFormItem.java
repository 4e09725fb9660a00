/*
 * Base for a form field that pairs a view with its element metadata and an edit button. bindView
 * stores the button and then calls bind, which attaches a click listener that reports the element
 * to the FormChangeListener and then asks the subclass to refresh its view.
 */
package com.brivolor.asubscribe.form;

import android.view.View;
import android.widget.Button;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.state.FormItemState;

public abstract class AbstractFormItem<V extends View, F extends FormElement> implements FormField<V, F> {
  final F metaData;
  transient protected Button editButton;

  public AbstractFormItem(F metaData) {
    this.metaData = metaData;
  }

  /**
   * editButton must already be set, as bindView does before calling bind.
   */
  protected void bindEditListener(final FormChangeListener listener) {
    editButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onFormChanged(getElement());
      }
    });
  }

  @Override
  public F getElement() {
    return this.metaData;
  }

  /**
   * Wires the edit button to the listener and refreshes the view.
   */
  public void bind(V itemView, FormChangeListener listener) {
    this.bindEditListener(listener);
    updateView();
  }

  public void bindView(V itemView, Button indicator, FormChangeListener listener) {
    this.editButton = indicator;
    bind(itemView, listener);
  }

  /**
   * Enabled states get the white edit icon and all others the grey one.
   */
  protected int getIconResId(FormItemState state) {
    return state.isEnabled() ? R.drawable.ic_mode_edit_white_24dp : R.drawable.ic_mode_edit_grey600_24dp;
  }

  protected abstract void updateView();
}
