package com.brivolor.asubscribe.form;

import android.content.Context;

import com.brivolor.asubscribe.BaseActivity;

/**
 * FormState represents a single state that a form can present to the user from a
 * {@link FormElement} element's {@link #render(BaseActivity, FormElement, FormBinder)}.
 *
 * This is pared with a {@link FormBinder} to allow for separation of Form display/behaviors
 * from the data backing it.
 *
 * Additionally formStates should define handle as part of {@link #initialize(Context, FormBinder)}
 * to modify a {@link FormBinder}, which will implement the required interactions beyond basic setting of
 * properties
 **/
public interface FormState {

	/**
	 * Initilization hook to allow implemenation of {@link FormState}
	 * to specify all handle required for a form item to handle their
	 * view moding transitions.
	 * @param context context to allow inflation of resource items
	 * @param displayableForm element to initiaize
	 */
	void initialize(Context context, FormBinder displayableForm);

	/**
	 * Renders the prepared form and view modebehaviors on a given view via a FormField
	 * @param activity hosting activity
	 * @param formElement
	 * @param formItem
     */
	void render(BaseActivity activity, FormElement formElement, FormBinder formItem);
}
