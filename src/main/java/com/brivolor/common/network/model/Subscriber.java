/*
 * Parcelable subscriber with an email set at construction and a name that stays null until setName
 * is called. Both fields are written and read as strings in the same order, email first, so the
 * two sides must change together.
 */
package com.brivolor.common.network.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A mailing-list subscriber: the email address it is added with and an optional name.
 */
public class Subscriber implements Parcelable {
    private String email;
    private String name;

    public Subscriber(String email) {
        this.email = email;
    }

    /**
     * Reads in the order writeToParcel writes: email, then name.
     */
    protected Subscriber(Parcel in) {
        this.email = in.readString();
        this.name = in.readString();
    }

    public String getEmail() {
        return email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(email);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        // No file descriptors are held, hence 0.
        return 0;
    }
}
