/*
 * Declares injection of a FormItemEditActivity typed on FormElement, and a Builder whose build
 * returns the component.
 */
package com.brivolor.asubscribe.component;

import com.brivolor.asubscribe.form.FormElement;
import com.brivolor.asubscribe.form.FormItemEditActivity;

/**
 * Injects the form item editor screen.
 */
public interface FormItemEditComponent {

    void inject(FormItemEditActivity<FormElement> instance);

    /**
     * Builds the component.
     */
    interface Builder {
        FormItemEditComponent build();
    }
}
