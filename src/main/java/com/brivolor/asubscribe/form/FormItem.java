package com.brivolor.asubscribe.form;

import android.os.Parcel;
import android.os.Parcelable;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.form.display.DefaultFormState;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.asubscribe.form.state.DefaultFormItemState;

/**
 * Represents a single, styleable item within a form.  FormItem is paired with {@link AbstractFormItem}
 * to allow MVC coupling of styling/data manipulation.
 **/
public class FormItem implements FormElement {

	public static final FormItemState LINK_STYLE_WHITE = new DefaultFormItemState(R.color.white_link_text, true);
	public static final FormItemState LINK_STYLE_BLACK = new DefaultFormItemState(R.color.black_link_text, false);

	public static final Parcelable.Creator<FormItem> CREATOR = new Parcelable.Creator<FormItem>() {
		@Override
		public FormItem createFromParcel(Parcel source) {
			return new FormItem(source);
		}

		@Override
		public FormItem[] newArray(int size) {
			return new FormItem[size];
		}
	};

	public FormItem() {
		// stub
	}

	/**
	 * Restores the form item from a parcel
	 *
	 * @param source the source parcel
	 */
	public FormItem(final Parcel source) {
		readFromParcel(source);
	}

	int index;
	/**
	 * Transient, so it is not serialized; getState rebuilds it lazily on first use, including
	 * after deserialization.
	 */
	private transient DefaultFormState state;

	private FormItemState style;

	public void setIndex(final int newIndex) {
		index = newIndex;
	}

	public int getIndex() {
		return index;
	}

	/**
	 * Creates the state on first call and returns the same instance afterwards.
	 */
	@Override
	public FormState getState() {
		if (state == null) {
			state = new DefaultFormState();
		}
		return state;
	}

	public FormItemState getStyle() {
		return style;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Only index goes into the parcel, so an item restored from a parcel has a null style until
	 * setStyle is called.
	 */
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(index);
	}

	protected void readFromParcel(final Parcel source) {
		this.index = source.readInt();
	}

	/**
	 * This item is never required
	 *
	 * @return false
	 */
	@Override
	public boolean isRequired() {
		return false;
	}

	/**
	 * @return the key of the edited background color
	 */
	@Override
	public String getKey() {
		// Every FormItem returns this same fixed key.
		return "background_color_edited";
	}

	@Override
	public Object getType() {
		return null;
	}

	@Override
	public String getProperty(final String name) {
		return null;
	}

	@Override
	public void setProperty(final String name, final String value) {
		// stub
	}

	public void setStyle(final FormItemState newStyle) {
		style = newStyle;
	}
}
