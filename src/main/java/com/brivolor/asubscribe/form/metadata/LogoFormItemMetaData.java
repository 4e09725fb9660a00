package com.brivolor.asubscribe.form.metadata;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.form.FormElement;
import com.brivolor.asubscribe.form.FormState;
import com.brivolor.asubscribe.form.display.DefaultFormState;
import com.brivolor.asubscribe.form.presenter.FormPresenterProvider;

import java.util.HashMap;

/**
 * The form's logo: the picked image's uri and its loaded bitmap. The bitmap is neither serialized
 * nor parcelled; LogoFormItem keeps it in logo.png and restores it from there.
 */
public class LogoFormItemMetaData implements FormElement {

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

    private final HashMap<String, String> properties = new HashMap<>();
    /**
     * The uri as a string, since Uri is not Serializable.
     */
    private String uri;
    private transient Bitmap bitmap;
    /**
     * Not serialized; getState rebuilds it on first use.
     */
    private transient DefaultFormState state;

    public LogoFormItemMetaData() {
    }

    protected LogoFormItemMetaData(Parcel source) {
        source.readMap(properties, String.class.getClassLoader());
        uri = source.readString();
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Uri getUri() {
        return uri == null ? null : Uri.parse(uri);
    }

    public void setUri(Uri newUri) {
        uri = newUri == null ? null : newUri.toString();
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
     * The logo is optional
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
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(properties);
        dest.writeString(uri);
    }
}
