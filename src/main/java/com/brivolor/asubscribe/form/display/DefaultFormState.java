/*
 * Display state that renders a form element by handing it straight to its binder. Its initialize
 * step does nothing, so render needs no earlier setup.
 */
package com.brivolor.asubscribe.form.display;

import android.content.Context;

import com.brivolor.asubscribe.BaseActivity;
import com.brivolor.asubscribe.form.FormBinder;
import com.brivolor.asubscribe.form.FormElement;
import com.brivolor.asubscribe.form.FormState;

/**
 * Plain display state: the element is shown by binding it to its binder.
 */
public class DefaultFormState implements FormState {

    @Override
    public void initialize(Context context, FormBinder displayableForm) {
        // The default state adds no view handling of its own.
    }

    @SuppressWarnings("unchecked")
    @Override
    public void render(BaseActivity activity, FormElement formElement, FormBinder formItem) {
        // The binder is used as a raw type here, which is why the unchecked warning is suppressed;
        // any FormElement is passed on as it is.
        formItem.setForm(formElement);
    }
}
