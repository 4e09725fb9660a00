package com.brivolor.asubscribe.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.display.DefaultFormState;
import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The tags given to every subscriber signed up through the form. Edited on the tag editor screen.
 */
public class TagsFormItemMetaData implements FormElement {

    public static final Parcelable.Creator<TagsFormItemMetaData> CREATOR = new Parcelable.Creator<TagsFormItemMetaData>() {
        @Override
        public TagsFormItemMetaData createFromParcel(Parcel source) {
            return new TagsFormItemMetaData(source);
        }

        @Override
        public TagsFormItemMetaData[] newArray(int size) {
            return new TagsFormItemMetaData[size];
        }
    };

    private final HashMap<String, String> properties = new HashMap<>();
    private ArrayList<String> tags = new ArrayList<>();
    /**
     * Not serialized; getState rebuilds it on first use.
     */
    private transient DefaultFormState state;

    public TagsFormItemMetaData() {
    }

    protected TagsFormItemMetaData(Parcel source) {
        source.readMap(properties, String.class.getClassLoader());
        tags = source.createStringArrayList();
    }

    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps a copy, so later changes to the given list do not reach this element.
     */
    public void setTags(List<String> newTags) {
        tags = new ArrayList<>(newTags);
    }

    @Override
    public String getProperty(String field) {
        return properties.get(field);
    }

    @Override
    public void setProperty(String field, String value) {
        properties.put(field, value);
    }

    /**
     * Tags are optional
     *
     * @return false
     */
    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public FormState getState() {
        if (state == null) {
            state = new DefaultFormState();
        }
        return state;
    }

    @Override
    public String getKey() {
        return "tags_edited";
    }

    /**
     * @return the provider of the tag editor's presenter
     */
    @Override
    public FormPresenterProvider getType() {
        return TagFormItemEditPropertyPresenter::new;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(properties);
        dest.writeStringList(tags);
    }
}
