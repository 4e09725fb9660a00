/*
 * Mailing list model that Gson fills from JSON, Android passes as a Parcelable and Java can
 * serialize. It satisfies SyncState by reporting listId as the timestamp and listName as the
 * version. Equality and hash use only listId and slug, so two lists with the same id and slug
 * match even when their names or subscriber numbers differ.
 */
package com.brivolor.common.network.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.common.model.SyncState;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MailingList implements Parcelable, SyncState, Serializable {

    /**
     * Rebuilds lists through the Parcel constructor, which reads the fields in the same order
     * writeToParcel writes them.
     */
    public static final Creator<MailingList> CREATOR = new Creator<MailingList>() {
        @Override
        public MailingList createFromParcel(Parcel source) {
            return new MailingList(source);
        }

        @Override
        public MailingList[] newArray(int size) {
            return new MailingList[size];
        }
    };

    @SerializedName("list_id")
    @Deprecated
    private long listId;
    @SerializedName("list_name")
    private String listName;
    /**
     * The JSON key list maps to the slug.
     */
    @SerializedName("list")
    private String slug;

    @SerializedName("subscriber_count")
    private long subscriberCount;
    @SerializedName("subscriber_delta")
    private long subscriberDelta;

    /**
     * Subscriber count and delta start at zero here.
     */
    public MailingList(String slug, long listId, String listName) {
        this.slug = slug;
        this.listId = listId;
        this.listName = listName;
    }

    @Deprecated
    @Override
    public long getTimestamp() {
        return listId;
    }

    @Override
    public String getVersion() {
        return listName;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order of listId, listName, slug, subscriberCount and subscriberDelta must
        // match the Parcel constructor; changing only one side mixes the fields up.
        dest.writeLong(this.listId);
        dest.writeString(this.listName);
        dest.writeString(this.slug);
        dest.writeLong(this.subscriberCount);
        dest.writeLong(this.subscriberDelta);
    }

    public MailingList(Parcel in) {
        this.listId = in.readLong();
        this.listName = in.readString();
        this.slug = in.readString();
        this.subscriberCount = in.readLong();
        this.subscriberDelta = in.readLong();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MailingList that = (MailingList) o;

        if (listId != that.listId) return false;
        return slug != null ? slug.equals(that.slug) : that.slug == null;

    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its high and low halves, as Long.hashCode
        // does, then mixes in the slug with factor 31.
        int result = (int) (listId ^ (listId >>> 32));
        result = 31 * result + (slug != null ? slug.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
