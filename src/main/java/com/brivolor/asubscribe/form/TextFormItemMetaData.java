/*
 * Holds one text-based form item as string properties plus a fixed required flag. The flag is
 * written to the parcel as an int after the property map, and any nonzero value reads back as
 * true. AddSubscriberActivity edits the hint when the type property is "text" and the text
 * otherwise. getKey returns the eventKey property, or null when it is not set. getType is null, so
 * these items have no editor screen.
 */
package com.brivolor.asubscribe.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

/**
 * Data of a text-based form item (text, hint, defaults, examples...), held as string properties.
 */
public class TextFormItemMetaData extends PropertiesFormElement {

    public static final Parcelable.Creator<TextFormItemMetaData> CREATOR = new Parcelable.Creator<TextFormItemMetaData>() {
        @Override
        public TextFormItemMetaData createFromParcel(Parcel source) {
            return new TextFormItemMetaData(source);
        }

        @Override
        public TextFormItemMetaData[] newArray(int size) {
            return new TextFormItemMetaData[size];
        }
    };

    private final boolean required;

    public TextFormItemMetaData() {
        // By default an item is not required.
        this(false);
    }

    public TextFormItemMetaData(boolean required) {
        this.required = required;
    }

    protected TextFormItemMetaData(Parcel source) {
        super(source);
        // Read after the property map, matching the order of writeToParcel.
        required = source.readInt() != 0;
    }

    @Override
    public boolean isRequired() {
        return required;
    }

    /**
     * @return the "eventKey" property, the analytics key of an edit to this item
     */
    @Override
    public String getKey() {
        return getProperty("eventKey");
    }

    /**
     * Text items are edited in place, so they have no editor type.
     */
    @Override
    public FormPresenterProvider getType() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(required ? 1 : 0);
    }
}
