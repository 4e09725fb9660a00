/*
 * Builds the default subscriber sign-up form inside a given ViewGroup and keeps it editable.
 * render inflates the layout, looks up its views and binds five fields stored in a map under keys
 * "0" to "4". It also binds three view items for the background color, tags and logo, which are
 * kept in a list. clear, validate and applyStyle fan out over both groups, and setEditable over
 * the map only. setForm routes an edited element back to its item and records the element's key
 * for the analytics map from getMetadata. The subscriber is built from the email and name fields
 * and the tag metadata, so render must run before the other calls.
 */
package com.brivolor.asubscribe.form;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.brivolor.asubscribe.R;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.asubscribe.form.item.LogoFormItem;
import com.brivolor.asubscribe.form.metadata.LogoFormItemMetaData;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.common.analytics.AnalyticsEvents;
import com.brivolor.common.util.EmailValidator;
import com.brivolor.common.util.EmptyUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handles rendering the default form. Form items can be accessed via {@link #getFormItem(String)}.
 * For all form items to be registered, {@link #render(ViewGroup, FormChangeListener, FormCallbacks)}
 * must be called prior.
 */
public class DefaultEditableForm implements EditableForm {
  /**
   * The style a new background item starts with; applyDefaultColor restyles the form only when the
   * stored style differs from this one.
   */
  private static final FormItemState defaultBackgroundColor = FormItem.LINK_STYLE_WHITE;
  /**
   * The main view that every form view hangs off of
   */
  transient ViewGroup rootView;
  transient Button headlineEditIndicator;
  transient Button descriptionEditIndicator;
  transient TextView headlineTextView;
  transient TextView descriptionTextView;
  transient EditText nameEditText;
  transient EditText emailEditText;
  transient Button nameEditIndicator;
  transient Button emailEditIndicator;
  transient Button signUpButton;
  transient Button signUpEditIndicator;
  /**
   * Keyed by each field's decimal position at registration, so name, email, sign-up, description
   * and headline land under "0" to "4" on the first render.
   */
  Map<String, FormField> formItems = new HashMap<>();
  /**
   * Holds the background, tags and logo items, each added once when first created; they get the
   * same edit mode and style calls as formItems but are absent from the key map.
   */
  List<EditableField> viewFormItems = new ArrayList<>();
  /**
   * Element keys recorded by setForm. Duplicates may pile up; getMetadata only asks whether a key
   * is present.
   */
  private final List editedKeys = new ArrayList<>();
  /**
   * Set by render and handed to every item it binds; null before the first render.
   */
  private transient FormChangeListener formItemEditListener;
  private transient Button tagsButton;
  private transient Button chooseBackgroundColorButton;
  private transient ImageView logoImageView;
  private transient Button deleteLogoButton;

  @Nullable
  public ColorButtonFormItem changeBackgroundColorButtonFormItem;
  @Nullable
  public TagsFormItem tagsButtonFormItem;
  @Nullable
  public LogoFormItem logoFormItem;

  private void addFormItems(Context context) {
    // Each helper reuses the field already stored under its key, so a later render rebinds the
    // same metadata to the new views instead of registering another field.
    addEditTextFormItem(context, "0", R.string.name_field_examples, R.string.name_field_label, R.string.name, nameEditText, nameEditIndicator, "name_edited");
    addEditTextFormItem(context, "1", R.string.email_field_examples, R.string.email_field_label, R.string.email, emailEditText, emailEditIndicator, "email_edited");
    // The sign-up field is looked up directly under key "2"; on the first render it is registered
    // third, right after name and email.
    ButtonField field = (ButtonField) formItems.get("2");
    if (field == null) {
      field = new ButtonField();
      initFormItemWithExamples(context, R.string.signup_field_examples, R.string.signup_field_label, field);
    }
    String signUp = context.getString(R.string.signUp);

    // These defaults are rewritten on every render from the strings of the context passed in.
    field.getElement().setProperty("textDefault", signUp);
    field.getElement().setProperty("ANALYTICS_KEY", signUp);
    field.getElement().setProperty("eventKey", "sign_up_edited");

    field.bindView(signUpButton, signUpEditIndicator, getFormItemEditListener());
    addTextFormItem(context, "3", R.string.description_field_label, descriptionTextView, descriptionEditIndicator, "description_text_edited");
    addTextFormItem(context, "4", R.string.headline_field_label, headlineTextView, headlineEditIndicator, "headline_text_edited");
  }

  private void addEditTextFormItem(Context context, String index, @StringRes int examples, @StringRes int name, @StringRes int defaultText,
      @NonNull EditText editText,
      @NonNull Button editIndicator, String key) {
    // A field missing from the map is created, given its examples and label, and registered, and
    // registration fixes its key.
    EditTextField formItem = (EditTextField) formItems.get(index);
    if (formItem == null) {
      formItem = new EditTextField();
      initFormItemWithExamples(context, examples, name, formItem);
    }
    String hintText = context.getString(defaultText);
    formItem.getElement().setProperty("ANALYTICS_KEY", hintText);
    formItem.getElement().setProperty("hintDefault", hintText);
    formItem.getElement().setProperty("eventKey", key);
    formItem.bindView(editText, editIndicator, getFormItemEditListener());
  }

  private void addTextFormItem(Context context, String index, @StringRes int name,
      @NonNull TextView textView,
      @NonNull Button editIndicator, String key) {
    TextViewField formItem = (TextViewField) formItems.get(index);
    if (formItem == null) {
      formItem = new TextViewField();
      initFormItemWithName(context, name, formItem);
    }
    formItem.getElement().setProperty("textDefault", context.getString(name));
    formItem.getElement().setProperty("eventKey", key);
    formItem.bindView(textView, editIndicator, getFormItemEditListener());
  }

  /**
   * Sets the examples and label text, then registers; the key comes from the map size, so the
   * calling order decides the key.
   */
  private void initFormItemWithExamples(Context context, int examples, int name, FormField formItem) {
    formItem.getElement().setProperty("examples", context.getString(examples));
    formItem.getElement().setProperty("name", context.getString(name));
    registerFormItem(formItem);
  }

  /**
   * The label text also serves as the analytics key for fields that have no examples.
   */
  private void initFormItemWithName(Context context, int name, FormField formItem) {
    String nameStr = context.getString(name);
    formItem.getElement().setProperty("name", nameStr);
    formItem.getElement().setProperty("ANALYTICS_KEY", nameStr);
    registerFormItem(formItem);
  }

  /**
   * The key is the size before insertion and the index property is the size after it minus one, so
   * both match: with two fields stored, the new one is put under "2" and its index is set to "2".
   */
  void registerFormItem(@NonNull FormField formItem) {
    formItems.put(Integer.toString(getFormItemCount()), formItem);
    FormElement formItemMetaData = formItem.getElement();
    if (formItemMetaData != null) {
      formItemMetaData.setProperty("index", Integer.toString(getFormItemCount() - 1));
    }
  }

  @Override
  public void clear() {
    for (FormField formItem : formItems.values()) {
      refreshEdited(formItem);
      formItem.enterEditMode();
    }
    for (EditableField item : viewFormItems) {
      item.enterEditMode();
    }
  }

  @Override
  public void validate() {
    for (FormField formItem : formItems.values()) {
      formItem.exitEditMode();
    }
    for (EditableField item : viewFormItems) {
      item.exitEditMode();
    }
  }

  @Override
  public void discard() {
    for (FormField formItem : formItems.values()) {
      refreshEdited(formItem);
    }
    nameEditText.requestFocus();
  }

  @Override
  public void setEditable(boolean editable) {
    for (FormField formItem : formItems.values()) {
      formItem.setEditable(editable);
    }
  }

  @Override
  public String getTitle() {
    String email = emailEditText.getText().toString();
    String error = null;
    if (EmptyUtils.isEmpty(email)) {
      error = rootView.getContext().getString(R.string.error_empty_email);
    } else if (!EmailValidator.isValid(email)) {
      error = rootView.getContext().getString(R.string.error_invalid_email);
    }
    return error;
  }

  private void refreshEdited(FormField formItem) {
    // Elements that are not required keep their edits.
    if (formItem.getElement().isRequired()) {
      formItem.onReset();

    }
  }

  @Override
  public void render(final ViewGroup rootView, FormChangeListener formChangeListener, FormCallbacks callbacks) {
    this.rootView = rootView;
    Context context = rootView.getContext();
    this.formItemEditListener = formChangeListener;
    LayoutInflater inflater = LayoutInflater.from(context);
    // Inflates and attaches to rootView, so every findViewById below searches the inflated form.
    inflater.inflate(R.layout.default_editable_form, rootView, true);

    headlineTextView = rootView.findViewById(R.id.headlineTextView);
    headlineEditIndicator = rootView.findViewById(R.id.headlineEditIndicator);
    descriptionTextView = rootView.findViewById(R.id.descriptionTextView);
    descriptionEditIndicator = rootView.findViewById(R.id.descriptionEditIndicator);
    nameEditText = rootView.findViewById(R.id.nameEditText);
    nameEditIndicator = rootView.findViewById(R.id.nameEditIndicator);
    emailEditText = rootView.findViewById(R.id.emailEditText);
    emailEditIndicator = rootView.findViewById(R.id.emailEditIndicator);
    // The keyboard's send action submits the form just as the sign-up button does; any other
    // action returns false and falls through to default handling.
    emailEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView textView, int action, KeyEvent keyEvent) {
        if (action == EditorInfo.IME_ACTION_SEND) {
          callbacks.submit();
          return true;
        }
        return false;
      }
    });
    signUpButton = rootView.findViewById(R.id.signUpButton);
    signUpEditIndicator = rootView.findViewById(R.id.signUpEditIndicator);
    // Guarded because findViewById returns null when the layout lacks the id.
    if (signUpButton != null) {
      signUpButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          callbacks.submit();
        }
      });
    }

    // Runs only after every text view and indicator above is found, since the helpers bind to
    // those views.
    addFormItems(context);

    chooseBackgroundColorButton = rootView.findViewById(R.id.chooseBackgroundColor);
    // Each view item is created and added to viewFormItems only on the first render; later renders
    // just rebind it to the new views.
    if (changeBackgroundColorButtonFormItem == null) {
      FormItem formItem = new FormItem();
      formItem.setStyle(defaultBackgroundColor);
      formItem.setProperty("index", "BACKGROUND_COLOR");
      changeBackgroundColorButtonFormItem = new ColorButtonFormItem(formItem);
      viewFormItems.add(changeBackgroundColorButtonFormItem);
    }

    // Needs chooseBackgroundColorButton found above and the background item created; binding also
    // paints the content view.
    this.bindAddSubscriberContent(rootView, getFormItemEditListener());

    tagsButton = rootView.findViewById(R.id.tagsButton);
    if (tagsButtonFormItem == null) {
      TagsFormItemMetaData formItem = new TagsFormItemMetaData();
      formItem.setProperty("index", "TAGS");
      tagsButtonFormItem = new TagsFormItem(formItem);
      viewFormItems.add(tagsButtonFormItem);
    }
    tagsButtonFormItem.bind(tagsButton, getFormItemEditListener());

    logoImageView = rootView.findViewById(R.id.logo);
    deleteLogoButton = rootView.findViewById(R.id.deleteLogoButton);

    if (logoFormItem == null) {
      LogoFormItemMetaData formItem = new LogoFormItemMetaData();
      formItem.setProperty("index", "logo");
      logoFormItem = new LogoFormItem(formItem);
      viewFormItems.add(logoFormItem);
    }
    logoFormItem.bind(logoImageView, deleteLogoButton, getFormItemEditListener());
    // Runs last, so every item is bound before a stored style is applied to all of them.
    applyDefaultColor();
  }

  private void applyDefaultColor() {
    // A fresh background item carries the default style, so nothing is reapplied; an item holding
    // any other style restyles every field and view item.
    FormItemState state = changeBackgroundColorButtonFormItem.metaData.getStyle();
    if (!defaultBackgroundColor.equals(state)) {
      applyStyle(state);
    }
  }

  public void bindAddSubscriberContent(ViewGroup rootView, FormChangeListener formItemEditListener) {
    // Searches from the top of the view hierarchy, so the content view can sit outside rootView.
    View addSubscriberContent = rootView.getRootView().findViewById(R.id.addSubscriberContent);
    changeBackgroundColorButtonFormItem.setViewToColor(addSubscriberContent);
    changeBackgroundColorButtonFormItem.bind(chooseBackgroundColorButton, formItemEditListener);
  }

  /**
   * Grabs a reference to a registered form item
   *
   * @param key the index of the form item:
   *            0 is the name edit text, 1 is the email edit text, 2 is the sign-up text, 3 is the description, 4 is the headline.
   * @return The mapped {@link FormField}
   */
  public FormField getFormItem(String key) {
    return formItems.get(key);
  }

  /**
   * Helper method to return number of form items
   *
   * @return The number of registered form items
   */
  public int getFormItemCount() {
    return formItems.size();
  }

  /**
   * Used to grab reference to tagsButtonFormItem.metaData
   *
   * @return the property of TagsFormItem.
   */
  public TagsFormItemMetaData getTagsFormItemMetaData() {
    return tagsButtonFormItem.metaData;
  }

  /**
   * Form item changes need to be forwarded to activity level through a {@link FormChangeListener}.
   *
   * @return The {@link FormChangeListener} given during {@link #render(ViewGroup, FormChangeListener, FormCallbacks)}
   */
  public FormChangeListener getFormItemEditListener() {
    return formItemEditListener;
  }

  @Override
  public AtomSubscriber getSubscriber() {
    return createSubscriber(emailEditText.getText().toString(), nameEditText.getText().toString());
  }

  /**
   * Each tag becomes a FormTag with the tag string in both arguments; the tag metadata exists only
   * after render.
   */
  public AtomSubscriber createSubscriber(String emailAddress, String name) {
    AtomSubscriber subscriber = new AtomSubscriber(emailAddress);
    subscriber.setName(name);
    for (String tag : getTagsFormItemMetaData().getTags()) {
      subscriber.addFormTag(new FormTag(tag, tag));
    }
    return subscriber;
  }

  /**
   * The {@link EditText} for a subscriber's name
   *
   * @return The {@link EditText}
   */
  public EditText getNameEditText() {
    return nameEditText;
  }

  /**
   * The {@link EditText} for a subscriber's email address
   *
   * @return The {@link EditText}
   */
  public EditText getEmailEditText() {
    return emailEditText;
  }

  /**
   * The {@link Button} used to sign up a subscriber
   *
   * @return The {@link Button}
   */
  public Button getSignUpButton() {
    return signUpButton;
  }

  public TextView getDescriptionTextView() {
    return descriptionTextView;
  }

  @Override
  public void setForm(@NonNull FormElement element) {
    if (element instanceof TagsFormItemMetaData) {
      this.tagsButtonFormItem.setForm((TagsFormItemMetaData) element);
    } else if (element instanceof FormItem) {

      this.changeBackgroundColorButtonFormItem.setForm((FormItem) element);
    } else if (element instanceof LogoFormItemMetaData) {
      this.logoFormItem.setForm((LogoFormItemMetaData) element);
    } else {
      FormField formItem = this.getFormItem(element.getProperty("index"));
      formItem.setForm(element);
    }
    // The key is recorded again even when it is already in the list.
    editedKeys.add(element.getKey());
  }

  @Override
  public void applyStyle(@NonNull FormItemState state) {
    for (FormField item : formItems.values()) {
      item.applyStyle(state);
    }
    for (EditableField item : viewFormItems) {
      item.applyStyle(state);
    }
  }

  @Override
  public void markSaved(@Nullable String directory) {
    // Skipped before the first render, when no logo item exists yet; markLoaded guards the same
    // way.
    if (logoFormItem != null) {
      this.logoFormItem.loadLogo(directory);
    }
  }

  @Override
  public void markLoaded(@Nullable String directory) {
    if (logoFormItem != null) {
      this.logoFormItem.restoreLogo(directory);
    }
  }

  @Override
  public Map getMetadata() {
    Map metadata = null;
    if (hasEdits()) {
      metadata = AnalyticsEvents.createEvent("edit_signup_form");
      metadata.put("logo_edited", editedKeys.contains("logo_edited") ? "Yes" : "No");
      metadata.put("headline_text_edited", editedKeys.contains("headline_text_edited") ? "Yes" : "No");
      metadata.put("description_text_edited", editedKeys.contains("description_text_edited") ? "Yes" : "No");
      metadata.put("name_edited", editedKeys.contains("name_edited") ? "Yes" : "No");
      metadata.put("email_edited", editedKeys.contains("email_edited") ? "Yes" : "No");
      metadata.put("sign_up_edited", editedKeys.contains("sign_up_edited") ? "Yes" : "No");
      metadata.put("tags_edited", editedKeys.contains("tags_edited") ? "Yes" : "No");
      metadata.put("background_color_edited", editedKeys.contains("background_color_edited") ? "Yes" : "No");
    }
    return metadata;
  }

  private boolean hasEdits() {
    return !editedKeys.isEmpty();
  }
}
