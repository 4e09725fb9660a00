package com.brivolor.asubscribe.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.display.DefaultFormState;
import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

import java.util.HashMap;

/**
 * Data of a text-based form item (text, hint, defaults, examples...), held as string properties.
 */
public class TextFormItemMetaData implements FormElement {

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

    private final HashMap<String, String> properties = new HashMap<>();
    private final boolean required;
    /**
     * Not serialized; getState rebuilds it on first use.
     */
    private transient DefaultFormState state;

    public TextFormItemMetaData() {
        this(false);
    }

    public TextFormItemMetaData(boolean required) {
        this.required = required;
    }

    protected TextFormItemMetaData(Parcel source) {
        required = source.readInt() != 0;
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
    public boolean isRequired() {
        return required;
    }

    @Override
    public FormState getState() {
        if (state == null) {
            state = new DefaultFormState();
        }
        return state;
    }

    /**
     * @return the "eventKey" property, the analytics key of an edit to this item
     */
    @Override
    public String getKey() {
        return properties.get("eventKey");
    }

    /**
     * Text items are edited in place, so they have no editor type.
     */
    @Override
    public FormPresenterProvider getType() {
        return null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(required ? 1 : 0);
        dest.writeMap(properties);
    }
}
