/*
 * Keeps an element's string properties in a map, which is the first thing written to its parcel.
 * Subclasses call super.writeToParcel before writing their own fields and super(source) before
 * reading them, so both sides stay in the same order. The state field is left out of the parcel,
 * so an unparcelled element gets a new DefaultFormState on its first getState call. getProperty
 * returns null for a key that was never set.
 */
package com.brivolor.asubscribe.form;

import android.os.Parcel;

import com.brivolor.asubscribe.form.display.DefaultFormState;

import java.util.HashMap;

/**
 * Base of the form elements whose data is a map of string properties, parcelled first.
 */
public abstract class PropertiesFormElement implements FormElement {

    private final HashMap<String, String> properties = new HashMap<>();
    /**
     * Not serialized; getState rebuilds it on first use.
     */
    private transient DefaultFormState state;

    protected PropertiesFormElement() {
    }

    protected PropertiesFormElement(Parcel source) {
        // Must read exactly what writeToParcel writes with writeMap, before any subclass field.
        source.readMap(properties, String.class.getClassLoader());
    }

    @Override
    public String getProperty(String field) {
        return properties.get(field);
    }

    @Override
    public void setProperty(String field, String value) {
        properties.put(field, value);
    }

    @Override
    public FormState getState() {
        if (state == null) {
            state = new DefaultFormState();
        }
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(properties);
    }
}
