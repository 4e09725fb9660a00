/*
 * Form element for the optional logo. It keeps the picked image as a uri string, which survives
 * both serialization and parcelling, and keeps the loaded bitmap in memory only. Parcelling writes
 * the parent's fields first and then the uri, and the parcel constructor reads them back in that
 * same order. The element is never required, always reports the key "logo_edited" and has no
 * editor type.
 */
package com.brivolor.asubscribe.form.metadata;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.PropertiesFormElement;
import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

/**
 * The form's logo: the picked image's uri and its loaded bitmap. The bitmap is neither serialized
 * nor parcelled; LogoFormItem keeps it in logo.png and restores it from there.
 */
public class LogoFormItemMetaData extends PropertiesFormElement {

    /**
     * Builds each instance through the protected parcel constructor, so getBitmap returns null
     * after unparcelling until setBitmap is called again.
     */
    public static final Parcelable.Creator<LogoFormItemMetaData> CREATOR = new Parcelable.Creator<LogoFormItemMetaData>() {
        @Override
        public LogoFormItemMetaData createFromParcel(Parcel source) {
            return new LogoFormItemMetaData(source);
        }

        @Override
        public LogoFormItemMetaData[] newArray(int size) {
            return new LogoFormItemMetaData[size];
        }
    };

    /**
     * The uri as a string, since Uri is not Serializable.
     */
    private String uri;
    /**
     * Marked transient, so a deserialized instance also starts with a null bitmap.
     */
    private transient Bitmap bitmap;

    public LogoFormItemMetaData() {
    }

    protected LogoFormItemMetaData(Parcel source) {
        super(source);
        uri = source.readString();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        // Null stays null in both directions. Otherwise the stored string is parsed again on every
        // call, which gives a new Uri object each time.
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri newUri) {
        uri = newUri == null ? null : newUri.toString();
    }

    /**
     * The logo is optional
     *
     * @return false
     */
    @Override
    public boolean isRequired() {
        return false;
    }

    @Override
    public String getKey() {
        return "logo_edited";
    }

    /**
     * The logo has no editor screen, so it has no editor type.
     */
    @Override
    public FormPresenterProvider getType() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(uri);
    }
}
