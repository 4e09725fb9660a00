package com.brivolor.asubscribe.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A FormTag is a tag (name) that belongs to field(element) on a web form. These are requested as
 * additional information when subscribing to a form in Atom. These are sent along with subscriber
 * data.
 *
 */
public class FormTag implements Parcelable {

    /**
     * Parcelled as id then name. The parcel constructor reads in that order, so changing one side
     * alone swaps the two fields.
     */
    private String tagId;
    private String tagName;

    /**
     * FormTag constructor
     *
     * @param tagId
     * @param tagName
     */
    public FormTag(String tagId, String tagName) {
        this.tagId = tagId;
        this.tagName = tagName;
    }

    protected FormTag(Parcel parcel) {
        this(
                parcel.readString(),
                parcel.readString()
        );
    }

    public String getId() {
        return tagId;
    }

    public String getName() {
        return tagName;
    }

    public static final Creator<FormTag> CREATOR = new Creator<FormTag>() {
        @Override
        public FormTag createFromParcel(Parcel parcel) {
            return new FormTag(parcel);
        }

        @Override
        public FormTag[] newArray(int i) {
            return new FormTag[i];
        }
    };

    @Override
    public int describeContents() {
        // The parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(getId());
        parcel.writeString(getName());
    }
}
