package com.brivolor.asubscribe.form.presenter;

import com.brivolor.asubscribe.form.FormViewHost;

/**
 * Type of a form element that is edited on its own screen; supplies that screen's presenter.
 */
public interface FormPresenterProvider {

    /**
     * @return a new presenter for the element's editor screen
     */
    FormViewHost<?> getPresenter();
}
