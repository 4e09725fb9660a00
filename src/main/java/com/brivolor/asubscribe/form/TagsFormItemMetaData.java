/*
 * Holds the list of tags for the tags button. The list is written to the parcel after the property
 * map and read back in the same order. getTags returns the live list, while setTags stores a copy.
 * Because the field starts empty and setTags always copies, tags is never null. Passing null to
 * setTags throws NullPointerException. getKey is the constant tags_edited, and getType supplies
 * the tag editor presenter's constructor.
 */
package com.brivolor.asubscribe.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The tags given to every subscriber signed up through the form. Edited on the tag editor screen.
 */
public class TagsFormItemMetaData extends PropertiesFormElement {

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

    private ArrayList<String> tags = new ArrayList<>();

    public TagsFormItemMetaData() {
    }

    protected TagsFormItemMetaData(Parcel source) {
        super(source);
        // Read after the property map, which is the order writeToParcel writes them in.
        tags = source.createStringArrayList();
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this element.
     */
    public List<String> getTags() {
        return tags;
    }

    /**
     * Keeps a copy, so later changes to the given list do not reach this element.
     */
    public void setTags(List<String> newTags) {
        tags = new ArrayList<>(newTags);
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
    public String getKey() {
        return "tags_edited";
    }

    /**
     * @return the provider of the tag editor's presenter
     */
    @Override
    public FormPresenterProvider getType() {
        // The constructor reference itself serves as the presenter provider.
        return TagFormItemEditPropertyPresenter::new;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringList(tags);
    }
}
