package com.brivolor.asubscribe.form;

import android.view.ViewGroup;

import com.brivolor.asubscribe.api.entity.AtomSubscriber;

import java.io.Serializable;
import java.util.Map;

/**
 * Defines a full form that is stored locally and can be marked
 * as loaded or saved when it is persisted
 **/
public interface EditableForm extends FormBinder, Serializable {
	/**
	 * Validates fields in the form.
	 */
	void validate();

	/**
	 * Clear any of the data entered on the form.
	 */
	void clear();

	/**
	 * Render the form into the given root view.
	 */
	void render(ViewGroup rootView, FormChangeListener onFormChangeListener, FormCallbacks cb);

	String getTitle();
	AtomSubscriber getSubscriber();

	void setEditable(boolean editable);

	void discard();

	/**
	 * FormStorage passes the list's form directory path here after reading.
	 */
	void markLoaded(String directory);

	/**
	 * FormEntry logs this map only when it is non-null.
	 */
	Map getMetadata();

	/**
	 * FormStorage passes the list's form directory path here after writing.
	 */
	void markSaved(String directory);
}
