package com.brivolor.asubscribe.form;

import com.brivolor.asubscribe.form.state.FormItemState;

/**
 * Interface to define how a form element can bind an element with a view
 * It also defines how a style can act on all views the form element is
 * responsible for.
 */
public interface FormBinder<F extends FormElement> {
	/**
	 * @param element the element to bind
	 */
	void setForm(F element);

	/**
	 * Applies the style to every view this binder is responsible for.
	 */
	void applyStyle(FormItemState style);
}
