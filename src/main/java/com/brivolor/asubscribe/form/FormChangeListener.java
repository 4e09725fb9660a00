package com.brivolor.asubscribe.form;

/**
 * Listener notified when a form element changes
 **/
public interface FormChangeListener {
	/**
	 * Called when form data changes
	 * 
	 * @param element the changed data
	 */
	void onFormChanged(FormElement element);
}
