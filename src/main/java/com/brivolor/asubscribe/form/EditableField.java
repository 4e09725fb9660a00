package com.brivolor.asubscribe.form;

import android.view.View;

import java.io.Serializable;

/**
 * A Form item that has the ability to be edited.
 * In its current implementation, this interface will
 * tell a view to ajust views such that they can edit
 * the underlying {@link FormElement}
 */
public interface EditableField<V extends View, F extends FormElement> extends FormBinder<F>, Serializable {
	/**
	 * Exit edit mode
	 */
	void exitEditMode();

	/**
	 * Transform this view into an edit mode
	 */
	void enterEditMode();
}
