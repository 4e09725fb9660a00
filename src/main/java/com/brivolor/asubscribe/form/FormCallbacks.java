package com.brivolor.asubscribe.form;

/**
 * Actions a rendered form hands back to its host.
 */
public interface FormCallbacks {

    /**
     * Called when the user submits the form.
     */
    void submit();
}
