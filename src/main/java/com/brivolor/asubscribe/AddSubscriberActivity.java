/*
 * Hosts the sign-up form of the current list. onCreate puts the list selector into the toolbar,
 * renders the stored form and opens the selector when no list is chosen. A new sync state reloads
 * the form and starts an upload. submit sends the subscriber through AtomApiClient, and the
 * SubscriberListener callbacks drive the spinner and the messages. In edit mode, a tap on a form
 * element opens a dialog or another screen, and the result is passed back through form.setForm.
 * editMode and editAfterUnlock are shared by the menu, the PIN callbacks and the element taps.
 */
package com.brivolor.asubscribe;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.form.EditableForm;
import com.brivolor.asubscribe.form.FormCallbacks;
import com.brivolor.asubscribe.form.FormChangeListener;
import com.brivolor.asubscribe.form.FormElement;
import com.brivolor.asubscribe.form.FormItem;
import com.brivolor.asubscribe.form.FormItemEditActivity;
import com.brivolor.asubscribe.form.FormStorage;
import com.brivolor.asubscribe.form.TagsFormItemMetaData;
import com.brivolor.asubscribe.form.TextFormItemMetaData;
import com.brivolor.asubscribe.form.metadata.LogoFormItemMetaData;
import com.brivolor.asubscribe.form.state.FormItemState;
import com.brivolor.asubscribe.lists.AtomListRepository;
import com.brivolor.asubscribe.lists.AtomListSelectorWidget;
import com.brivolor.asubscribe.lists.SelectorFragment;
import com.brivolor.asubscribe.network.AtomApiClient;
import com.brivolor.asubscribe.network.SubscriberRetrofitCallback;
import com.brivolor.asubscribe.network.SubscriberUiCallback;
import com.brivolor.asubscribe.pinlock.PinEntryListener;
import com.brivolor.asubscribe.pinlock.PinLockFragment;
import com.brivolor.asubscribe.pinlock.PinLockListener;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.asubscribe.service.BatchAddService;
import com.brivolor.asubscribe.service.SubscriberUploadService;
import com.brivolor.common.model.SyncListener;
import com.brivolor.common.model.SyncProvider;
import com.brivolor.common.model.SyncSource;
import com.brivolor.common.model.SyncState;
import com.google.android.material.snackbar.Snackbar;

import java.util.EnumSet;

/**
 * The main screen: shows the current list's sign-up form, submits subscribers, switches lists,
 * uploads pending subscribers, edits the form and locks the screen in kiosk mode.
 */
public class AddSubscriberActivity extends BaseActivity implements SyncProvider, SyncSource.SyncCallback,
        SyncListener, FormChangeListener, FormCallbacks, SubscriberUiCallback.SubscriberListener,
        PinLockListener, PinEntryListener {

    /**
     * Request codes that onActivityResult matches to decide which element receives the returned
     * data.
     */
    static final int REQUEST_EDIT_TAGS = 1;
    static final int REQUEST_PICK_LOGO = 2;
    /**
     * The only action uploadReceiver is registered for. Each such broadcast shows the
     * pending-uploaded snackbar.
     */
    static final String ACTION_BATCH_UPLOAD_SUCCESS = "com.brivolor.asubscribe.BATCH_UPLOAD_SUCCESS";

    private AtomListSelectorWidget listSelector;
    private EditableForm form;
    private ViewGroup content;
    private View progress;
    /**
     * Gates onFormChanged and the menu items. loadForm and Save reset it to false.
     */
    private boolean editMode;
    /**
     * Records that the PIN dialog was opened for editing, so onUnlocked enters edit mode instead
     * of leaving kiosk mode.
     */
    private boolean editAfterUnlock;

    /**
     * Registered only between onResume and onPause, so a broadcast that arrives while the screen
     * is paused shows nothing.
     */
    private final BroadcastReceiver uploadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showMessage(R.string.pending_uploaded);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflateLayout(R.layout.activity_add_subscriber);
        content = findViewById(R.id.addSubscriberContent);
        progress = findViewById(R.id.add_subscriber_progress);

        // Creates the selector, inflates its layout into the toolbar and points both its listener
        // and its callback at this activity.
        listSelector = new AtomListSelectorWidget(getDelegate(), AtomListRepository.getInstance());
        getLayoutInflater().inflate(listSelector.getLayoutId(), (ViewGroup) findViewById(R.id.toolbar));
        listSelector.addListener(this);
        listSelector.setCallback(this);
        String listName = getSubscribeApplication().getCurrentListName();
        // An empty stored name falls back to the select-list title.
        listSelector.setButtonTitle(listName.isEmpty() ? getString(R.string.select_list_title) : listName);

        // Cleared again in onDestroy, so the application does not keep a reference to a destroyed
        // activity.
        getSubscribeApplication().setPinListener(this);
        handleGooglePlayServicesStatus();
        // Runs before the list check, so the form views exist even when the selector opens
        // straight away.
        loadForm();

        // A current list of -1 means that no list is chosen yet, so the selector dialog opens at
        // once.
        if (getApp().getCurrentList() == -1) {
            onListClicked();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause. Registering the receiver twice without that
        // unregister would leak it.
        registerReceiver(uploadReceiver, new IntentFilter(ACTION_BATCH_UPLOAD_SUCCESS));
        applyKioskMode();
        // Retries pending uploads on every return to the screen.
        startUpload();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(uploadReceiver);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        getSubscribeApplication().setPinListener(null);
        super.onDestroy();
    }

    @Override
    public String getScreenName() {
        // DrawerComponent uses this value as the toolbar title, so this screen has no title text.
        return null;
    }

    @Override
    public EnumSet<ToolbarMode> getModes() {
        // Including NAV_DRAWER makes DrawerComponent.isHomeUpEnabled return false, so the drawer
        // toggle takes the home position.
        return EnumSet.of(ToolbarMode.NAV_DRAWER, ToolbarMode.TOOLBAR);
    }

    @Override
    public boolean isBackEnabled() {
        // In kiosk mode onBackPressed drops the back press, so the screen cannot be left that way.
        return !getSubscribeApplication().isInKioskMode();
    }

    @Override
    public void onBackPressed() {
        if (isBackEnabled()) {
            super.onBackPressed();
        }
    }

    /**
     * Removes every child except the progress view. It walks backwards because removeViewAt shifts
     * the later children down, and those children have already been checked. With children A, B
     * and progress, it visits progress and keeps it, then removes B, then removes A. It then
     * renders the stored form of the current list with this activity as both listener and
     * callbacks, and leaves edit mode.
     */
    private void loadForm() {
        for (int i = content.getChildCount() - 1; i >= 0; i--) {
            if (content.getChildAt(i) != progress) {
                content.removeViewAt(i);
            }
        }
        form = new FormStorage(this).loadForm(getApp().getCurrentList());
        form.render(content, this, this);
        editMode = false;
        invalidateOptionsMenu();
    }

    /**
     * Starts the upload service only when the list id is positive, the network is up and no batch
     * upload is running. A list id of -1 or 0 starts nothing.
     */
    private void startUpload() {
        long listId = getApp().getCurrentList();
        AtomApiClient api = getSubscribeApplication().getAtomApiClient();
        if (listId > 0 && api.isNetworkAvailable(this) && !BatchAddService.Companion.getUploadInProgress()) {
            Intent intent = new Intent(this, SubscriberUploadService.class);
            intent.setData(ProviderContract.SUBSCRIBERS_URI);
            intent.putExtra("listId", listId);
            startService(intent);
        }
    }

    /**
     * In kiosk mode this locks the drawer closed, hides its toggle and disables the list button.
     * The menu is then invalidated, so onPrepareOptionsMenu shows the lock or unlock item that
     * matches.
     */
    private void applyKioskMode() {
        boolean kiosk = getSubscribeApplication().isInKioskMode();
        drawerDelegate.getDrawerLayout().setDrawerLockMode(kiosk
                ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
        drawerDelegate.getDrawerToggle().setDrawerIndicatorEnabled(!kiosk);
        if (kiosk) {
            listSelector.disableButton();
        } else {
            listSelector.enableButton();
        }
        invalidateOptionsMenu();
    }

    private void showMessage(int messageId) {
        Snackbar.make(content, messageId, Snackbar.LENGTH_LONG).show();
    }

    // Lists

    @Override
    public SyncSource getSyncSource() {
        return listSelector;
    }

    @Override
    public void onListClicked() {
        // Passes the current list id, which may be -1, to the selector dialog.
        SelectorFragment.newInstance(getApp().getCurrentList()).showDialog(this, "SelectorFragment");
    }

    @Override
    public void onStateChanged(SyncState state) {
        // A null state is ignored. Any other state reloads the form, because the current list may
        // have changed, and then tries an upload.
        if (state != null) {
            loadForm();
            startUpload();
        }
    }

    // Submission

    @Override
    public void submit() {
        // A non-null result from form.getTitle is shown as the error and stops the submit before
        // anything is sent.
        String error = form.getTitle();
        if (error != null) {
            showErrorDialog(error);
            return;
        }
        SubscribeApplication app = getSubscribeApplication();
        AtomApiClient api = app.getAtomApiClient();
        long listId = app.getCurrentList();
        AtomSubscriber subscriber = form.getSubscriber();
        SubscriberRetrofitCallback retrofitCallback = new SubscriberRetrofitCallback();
        SubscriberUiCallback callback = new SubscriberUiCallback(retrofitCallback, this,
                app.getCurrentUserId(), listId, subscriber);
        // The two callbacks point at each other. The UI callback needs the Retrofit callback in
        // its constructor, so the back link can only be set afterwards.
        retrofitCallback.callbackWrapper = callback;

        // Network availability is read once. The same value goes to addSubscriber and decides
        // whether the saved-offline message appears.
        boolean online = api.isNetworkAvailable(this);
        setLoading(true);
        api.addSubscriber(listId, subscriber, callback, online);
        if (!online) {
            showMessage(R.string.subscriber_saved_offline);
        }
    }

    @Override
    public void resetUi() {
        form.discard();
    }

    @Override
    public void showErrorMessage(String errorMessage) {
        showErrorDialog(errorMessage);
    }

    /**
     * Shows the spinner and locks the form while a request runs. dismiss calls this with false.
     */
    @Override
    public void setLoading(boolean isLoading) {
        progress.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        form.setEditable(!isLoading);
    }

    @Override
    public void showSuccess() {
        showMessage(R.string.subscriber_added);
    }

    @Override
    public void dismiss() {
        setLoading(false);
    }

    // Form editing

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_subscriber, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean kiosk = getSubscribeApplication().isInKioskMode();
        // Edit and Lock show only outside both edit mode and kiosk mode, Save and Cancel only in
        // edit mode, and Unlock only in kiosk mode. With kiosk on and edit mode off, Unlock is the
        // only visible item.
        menu.findItem(R.id.menu_edit).setVisible(!editMode && !kiosk);
        menu.findItem(R.id.menu_save).setVisible(editMode);
        menu.findItem(R.id.menu_cancel_edit).setVisible(editMode);
        menu.findItem(R.id.menu_lock).setVisible(!editMode && !kiosk);
        menu.findItem(R.id.menu_unlock).setVisible(kiosk);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        SubscribeApplication app = getSubscribeApplication();
        int id = item.getItemId();
        if (id == R.id.menu_edit) {
            // With a PIN set, editing needs an unlock first. The flag makes onUnlocked open edit
            // mode and keep kiosk mode as it is.
            if (app.getPin() != null) {
                editAfterUnlock = true;
                PinLockFragment.newInstance().showDialog(this, "PinLock");
            } else {
                enterEditMode();
            }
        } else if (id == R.id.menu_save) {
            // Saves the form under the current list and logs the entry. The form is not reloaded,
            // so the edited views stay on screen.
            form.validate();
            long listId = app.getCurrentList();
            new FormStorage(this).saveForm(form, listId);
            new FormStorage.FormEntry(form, listId).logToFirebase();
            editMode = false;
            invalidateOptionsMenu();
        } else if (id == R.id.menu_cancel_edit) {
            form.validate();
            // Reloading from storage drops unsaved edits and resets editMode.
            loadForm();
        } else if (id == R.id.menu_lock) {
            // With no PIN yet, the PIN dialog is shown. With a PIN already set, kiosk mode starts
            // at once through onPinComplete, which ignores its argument.
            if (app.getPin() == null) {
                PinLockFragment.newInstance().showDialog(this, "PinLock");
            } else {
                onPinComplete(null);
            }
        } else if (id == R.id.menu_unlock) {
            // With the flag cleared, a successful unlock leaves kiosk mode.
            editAfterUnlock = false;
            PinLockFragment.newInstance().showDialog(this, "PinLock");
        } else {
            // Other items, such as the home toggle, go to the drawer toggle first and then to the
            // base class.
            return drawerDelegate.getDrawerToggle().onOptionsItemSelected(item)
                    || super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Turns on edit mode and refreshes the menu, so Save and Cancel replace Edit and Lock.
     */
    private void enterEditMode() {
        editMode = true;
        form.clear();
        invalidateOptionsMenu();
    }

    @Override
    public void onFormChanged(FormElement element) {
        // Taps only matter in edit mode. Outside it, every element is ignored.
        if (!editMode) {
            return;
        }
        // Dispatches on element type. An element that matches none of the types is ignored.
        if (element instanceof TextFormItemMetaData) {
            editText(element);
        } else if (element instanceof FormItem) {
            chooseBackgroundColor((FormItem) element);
        } else if (element instanceof TagsFormItemMetaData) {
            // The tags element goes to the editor as a Parcelable. The edited copy returns in the
            // same extra under REQUEST_EDIT_TAGS.
            Intent intent = new Intent(this, FormItemEditActivity.class);
            intent.putExtra("formItemMetaData", (android.os.Parcelable) element);
            startActivityForResult(intent, REQUEST_EDIT_TAGS);
        } else if (element instanceof LogoFormItemMetaData) {
            // Opens the system content picker for any image type. The chosen Uri is handled in
            // onActivityResult.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, REQUEST_PICK_LOGO);
        }
    }

    /**
     * Edit texts change their hint; text views and the sign-up button change their text.
     */
    private void editText(final FormElement element) {
        // An element whose type property is "text" edits its hint. Any other type, including a
        // missing one, edits its text.
        final String field = "text".equals(element.getProperty("type")) ? "hint" : "text";
        final EditText input = new EditText(this);
        input.setText(element.getProperty(field));
        new AlertDialog.Builder(this)
                .setTitle(element.getProperty("name"))
                .setMessage(element.getProperty("examples"))
                .setView(input)
                .setPositiveButton(R.string.edit_text_dialog_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK writes the new value and passes the element back to the form. Cancel
                        // leaves the element unchanged.
                        element.setProperty(field, input.getText().toString());
                        form.setForm(element);
                    }
                })
                .setNegativeButton(R.string.edit_text_dialog_cancel, null)
                .show();
    }

    private void chooseBackgroundColor(final FormItem item) {
        // The color values are indexed by the position picked from background_color_names, so the
        // two arrays must match in order and length.
        final String[] colors = getResources().getStringArray(R.array.background_colors);
        new AlertDialog.Builder(this)
                .setTitle(R.string.choose_color_title)
                .setItems(R.array.background_color_names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int color = Color.parseColor(colors[which]);
                        // Computes perceived brightness from 0 to 255 and switches to white text
                        // below 128. For 1E88E5, that is 0.299·30 + 0.587·136 + 0.114·229 ≈ 114.9,
                        // so the text is white. Pure white gives 255, so the text is black.
                        // Color.parseColor throws IllegalArgumentException on a malformed entry.
                        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color)
                                + 0.114 * Color.blue(color);
                        FormItemState style = luminance < 128 ? FormItem.LINK_STYLE_WHITE : FormItem.LINK_STYLE_BLACK;
                        // The element's index field stores the packed color int.
                        item.setIndex(color);
                        item.setStyle(style);
                        form.setForm(item);
                        form.applyStyle(style);
                    }
                })
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one with no data, changes nothing.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_EDIT_TAGS) {
            FormElement element = data.getParcelableExtra("formItemMetaData");
            form.setForm(element);
        } else if (requestCode == REQUEST_PICK_LOGO && data.getData() != null) {
            LogoFormItemMetaData logo = new LogoFormItemMetaData();
            logo.setUri(data.getData());
            form.setForm(logo);
        }
    }

    // PIN and kiosk mode

    @Override
    public void onPinComplete(String pinEntered) {
        // Starts kiosk mode whatever PIN was passed, including null.
        getSubscribeApplication().setInKioskMode(true);
        applyKioskMode();
    }

    @Override
    public void onUnlocked() {
        // The flag is cleared first, so a later unlock from the Unlock item leaves kiosk mode.
        // Kiosk mode is not changed in this branch.
        if (editAfterUnlock) {
            editAfterUnlock = false;
            enterEditMode();
        } else {
            getSubscribeApplication().setInKioskMode(false);
            applyKioskMode();
        }
    }
}
