package com.brivolor.asubscribe.form;

import android.os.Parcelable;

import java.io.Serializable;

/**
 * Represents an generic form element
 **/
public interface FormElement extends Parcelable, Serializable {
	/**
	 * Gets the value of the corresponding field on the element
	 *
	 * @param field name of the property of interst
	 * @return value containedin the field
	 */
	String getProperty(String field);

	/**
	 * Sets the value of a field on the element
	 *
	 * @param field name of the field to set
	 * @param value value to set it to
	 */
	void setProperty(String field, String value);

	/**
	 * Indicates if this data is marked as required
	 *
	 * @return true if the data is required for the form
	 */
	boolean isRequired();

	/**
	 * Returns state object that represents the rendering/UI
	 * state for this object in a given state of the application
	 *
	 * @return state object
	 */
	FormState getState();

	/**
	 * Key naming this element. FormItem returns one fixed value for every instance, so the key
	 * does not tell those items apart.
	 */
	String getKey();

	/**
	 * The editor kind of this element: a FormPresenterProvider for elements edited in
	 * FormItemEditActivity, else null.
	 */
	Object getType();
}
