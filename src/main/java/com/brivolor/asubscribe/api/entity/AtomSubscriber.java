package com.brivolor.asubscribe.api.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.common.network.model.Subscriber;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A really simple subscriber that can be sent to Atom for addition to a list. The required fields
 * are handled by the superclass and out will be coming the required fields for forms.
 *
 */
public class AtomSubscriber extends Subscriber {

    /**
     * Not transient, so Gson sends it; with VoyagerClient's Gson each tag becomes its name string.
     */
    List<FormTag> tags = new ArrayList<>();

    /**
     * Transient, so Gson leaves it out. writeToParcel does not write it either, so it reads back
     * as 0 after unparcelling.
     */
    private transient long subscriberId;

    /**
     * The constructor
     *
     * @param email The subscribers email address to add to the list
     */
    public AtomSubscriber(String email) {
        super(email);
    }

    protected AtomSubscriber(Parcel parcel) {
        super(parcel);
        // Must read in the same order writeToParcel writes: superclass fields first, then the tag
        // list.
        parcel.readTypedList(tags, FormTag.CREATOR);
    }

    /**
     * Add a form field tag to the subscriber
     *
     * @param formTag
     */
    public void addFormTag(FormTag formTag) {
        tags.add(formTag);
    }

    /**
     * Get the tags that this subscriber has
     *
     * @return
     */
    public List<FormTag> getTags() {
        // Read-only view over the live list; later addFormTag calls show through it.
        return Collections.unmodifiableList(tags);
    }

    /**
     * A subscriberId is only for passing long more info about the subscriber with a web form.
     * This info is never sent to Atom.
     *
     * @return subscriberId
     */
    public long getSubscriberId() {
        return subscriberId;
    }

    /**
     * A subscriberId is only for passing long more info about the subscriber with a web form.
     * This info is never sent to Atom.
     *
     * @param subscriberId sets the subscriberId
     */
    public void setSubscriberId(long subscriberId) {
        this.subscriberId = subscriberId;
    }

    public static final Parcelable.Creator<AtomSubscriber> CREATOR = new Parcelable.Creator<AtomSubscriber>() {
        @Override
        public AtomSubscriber createFromParcel(Parcel parcel) {
            return new AtomSubscriber(parcel);
        }

        @Override
        public AtomSubscriber[] newArray(int i) {
            return new AtomSubscriber[i];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        // Written after the superclass data to match the parcel constructor's read order.
        parcel.writeTypedList(tags);
    }
}
