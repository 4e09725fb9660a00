package com.brivolor.asubscribe.form;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Binds views for the elements of a form.
 **/
public interface FormViewHost<X extends FormElement> {

	/**
	 * Attaches the view to a given parent rootView subtree
	 *
	 * @param rootView the window hosting the views.
	 */
	void attachTo(ViewGroup rootView);

	/**
	 * Add the specified element to an existing FormState
	 *
	 * @param element the form element to bind
	 */
	void bindItem(X element);

	/**
	 * Remove the specified element from existing FormState
	 *
	 * @param element the form element to unbind
	 */
	void unbindItem(X element);

	/**
	 * Save the state of any view bound to a given FormElement
	 */
	void saveState(Bundle outState);

	/**
	 * Obtained layout id to use to inflate the view
	 */
	int getLayoutResId();

	/**
	 * Resource id of the item's title
	 */
	int getTitleResId();

	/**
	 * Restore the state of any view
	 */
	void restoreState(Bundle savedInstanceState);
}
