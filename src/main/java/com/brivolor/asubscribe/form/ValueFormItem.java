package com.brivolor.asubscribe.form;

/**
 * Base for items whose text is read from a text property, with a property holding the default text.
 */
public abstract class ValueFormItem<M extends FormElement> {

    /**
     * @return name of the property holding the text
     */
    abstract String getTextKey();

    /**
     * @return name of the property holding the default text
     */
    abstract String getDefaultTextKey();
}
