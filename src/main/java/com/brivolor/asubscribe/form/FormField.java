package com.brivolor.asubscribe.form;

import android.view.View;

/**
 * A {@link FormElement} paired with a single view type to provide MVC style
 * coupling for a form's data and display.
 **/
public interface FormField<V extends View, F extends FormElement> extends EditableField<V, F> {

	void setEditable(boolean shouldEnable);

	F getElement();

	/**
	 * Clears user-entered content. Views with nothing to clear do nothing.
	 */
	void onReset();
}
