/*
 * Exercises the subscribe form on AddSubscriberActivity for list 42, which setUp selects along
 * with a list name. One test edits every part of the form, saves, rebuilds the activity and reads
 * the values back, then switches to list 43 to show the saved form belongs only to list 42. Other
 * tests make saving fail by putting a plain file where the list's folder goes, and check the empty
 * and malformed e-mail dialogs. The last submits with no network, so SubscriberPersistenceService,
 * run through AppDriver, writes a pending row that is read back through the content provider.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.brivolor.asubscribe.form.FormItemEditActivity;
import com.brivolor.asubscribe.provider.ProviderContract;
import com.brivolor.asubscribe.service.SubscriberPersistenceService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

/**
 * The main screen's form jobs: editing the form and reading it back for the list, e-mail
 * validation on submit, and the offline submit.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenFormTest {

    /**
     * Set in setUp, which selects list 42 before any activity is built, since each test expects
     * the screen to show that list's form.
     */
    private SubscribeApplication app;

    @Before
    public void setUp() {
        app = (SubscribeApplication) RuntimeEnvironment.getApplication();
        app.setCurrentList(42);
        app.setCurrentListName("Newsletter");
    }

    @Test
    public void editedFormIsSavedAndShownAgainForItsList() throws Exception {
        ActivityController<AddSubscriberActivity> controller = Robolectric.buildActivity(AddSubscriberActivity.class).setup();
        AddSubscriberActivity activity = controller.get();
        // Enters edit mode through the menu before the edit indicators are tapped.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        idle();

        editText(activity, R.id.headlineEditIndicator, "Join us");
        editText(activity, R.id.descriptionEditIndicator, "Monthly news");
        editText(activity, R.id.nameEditIndicator, "Your name");
        editText(activity, R.id.signUpEditIndicator, "Count me in");

        activity.findViewById(R.id.chooseBackgroundColor).performClick();
        idle();
        AlertDialog colors = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the entry at position 2; the rebuilt screen later expects 0xFF263238 as the
        // background colour.
        colors.getListView().performItemClick(null, 2, 2);

        activity.findViewById(R.id.tagsButton).performClick();
        // The tag editor's request is taken from the shadow and handed to editTags, whose result
        // is returned to the form as the editor would return it.
        Intent editTags = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(editTags, Activity.RESULT_OK, editTags(editTags));

        ImageView logo = activity.findViewById(R.id.logo);
        logo.performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri png = Uri.parse("content://com.example.pictures/logo.png");
        ByteArrayOutputStream image = new ByteArrayOutputStream();
        int screenWidth = app.getResources().getDisplayMetrics().widthPixels;
        // Integer arithmetic: a 320-pixel screen gives 320 * 7 / 5 = 448, so the logo is always
        // wider than the screen.
        int logoWidth = screenWidth * 7 / 5;
        ImageIO.write(new BufferedImage(logoWidth, 20, BufferedImage.TYPE_INT_RGB), "png", image);
        // Registers the PNG bytes under this content Uri, so the app can open the picked image
        // through its content resolver.
        shadowOf(app.getContentResolver()).registerInputStream(png, new ByteArrayInputStream(image.toByteArray()));
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(png));
        View deleteLogo = activity.findViewById(R.id.deleteLogoButton);
        AppDriver.waitFor("the logo", () -> {
            // Each poll also advances the main looper by 50 ms, so delayed tasks run; the delete
            // button turns visible once the logo is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return deleteLogo.getVisibility() == View.VISIBLE;
        });
        // The width must be unchanged, so the image is not scaled down to the screen.
        assertEquals(logoWidth, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
        assertTrue("a logo wider than the screen keeps its delete button on screen", deleteLogo.getX() < screenWidth);

        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        // The first instance is fully destroyed, so the new one can only show what was saved.
        controller.pause().stop().destroy();

        AddSubscriberActivity again = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        assertEquals("Join us", text(again, R.id.headlineTextView));
        assertEquals("Monthly news", text(again, R.id.descriptionTextView));
        assertEquals("Your name", ((EditText) again.findViewById(R.id.nameEditText)).getHint().toString());
        assertEquals("Count me in", text(again, R.id.signUpButton));
        // The tags editTags left, red then green, are shown joined by a comma and a space.
        assertEquals("red, green", text(again, R.id.tagsButton));
        assertEquals(0xFF263238, ((ColorDrawable) again.findViewById(R.id.addSubscriberContent).getBackground()).getColor());
        ImageView savedLogo = again.findViewById(R.id.logo);
        assertEquals(View.VISIBLE, savedLogo.getVisibility());
        // Only the 20-pixel height is checked after the reload.
        assertEquals(20, ((BitmapDrawable) savedLogo.getDrawable()).getBitmap().getHeight());

        // List 43 has no saved form, so its tags button falls back to the default label.
        app.setCurrentList(43);
        AddSubscriberActivity otherList = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        assertEquals(app.getString(R.string.add_tags), text(otherList, R.id.tagsButton));
    }

    @Test
    public void savingTheFormWhenItsFileCannotBeOpenedLeavesEditMode() throws Exception {
        // A plain file named 42 in the cache folder takes the place of the list's form folder, so
        // saving fails; the test checks only that the screen leaves edit mode anyway.
        assertTrue("a file where the list's form folder goes", new File(app.getCacheDir(), "42").createNewFile());
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        shadowOf(activity).clickMenuItem(R.id.menu_save);
        idle();
        assertTrue(((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_edit).isVisible());
    }

    @Test
    public void submitWithEmptyOrInvalidEmailShowsTheValidationError() {
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        // Empty e-mail first, then one with no dot after the @; each tap must show its own
        // message.
        activity.findViewById(R.id.signUpButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_empty_email), latestDialogMessage());

        ((EditText) activity.findViewById(R.id.emailEditText)).setText("ann@example");
        activity.findViewById(R.id.signUpButton).performClick();
        idle();
        assertEquals(activity.getString(R.string.error_invalid_email), latestDialogMessage());
    }

    @Test
    public void offlineSubmitStoresAPendingSubscriberWithTagsAndResetsTheForm() throws Exception {
        // Account 7 and list 42 must both appear in the stored row.
        app.setCurrentUserId(7);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is the offline case for the submit.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        // Tags are saved before submitting, so the pending subscriber carries them.
        AppDriver.saveTags(activity, "vip");

        EditText email = AppDriver.submit(activity, "Ann", "ann@example.com");
        // Before the service runs, the form is already cleared and a Snackbar confirms the offline
        // save.
        assertEquals("", ((EditText) activity.findViewById(R.id.nameEditText)).getText().toString());
        assertEquals("", email.getText().toString());
        assertEquals(activity.getString(R.string.subscriber_saved_offline),
                text(activity, com.google.android.material.R.id.snackbar_text));
        AppDriver.runService(SubscriberPersistenceService.class);

        // A second submit with the same e-mail and no name; one row remains and it is still named
        // Ann, so the repeat neither adds a row nor replaces the first.
        AppDriver.submit(activity, "", "ann@example.com");
        AppDriver.runService(SubscriberPersistenceService.class);

        try (Cursor row = app.getContentResolver().query(ProviderContract.SUBSCRIBERS_URI, null, null, null, null)) {
            assertEquals("the same e-mail is stored once for the list", 1, row.getCount());
            row.moveToFirst();
            assertEquals("Ann", row.getString(row.getColumnIndex("NAME")));
            assertEquals("ann@example.com", row.getString(row.getColumnIndex("EMAIL_ADDRESS")));
            assertEquals(42, row.getLong(row.getColumnIndex("LIST_ID")));
            assertEquals(7, row.getLong(row.getColumnIndex("ACCOUNT_ID")));
            assertEquals("PENDING", row.getString(row.getColumnIndex("STATUS")));
            // Tags are kept per subscriber and read by appending the row's _id to the tags Uri.
            Uri tagsUri = ContentUris.withAppendedId(ProviderContract.SUBSCRIBER_TAGS_URI, row.getLong(row.getColumnIndex("_id")));
            try (Cursor tag = app.getContentResolver().query(tagsUri, null, null, null, null)) {
                assertTrue(tag.moveToFirst());
                assertEquals("vip", tag.getString(tag.getColumnIndex("NAME")));
                assertEquals(1, tag.getCount());
            }
        }
    }

    /**
     * Fails unless the most recent dialog is showing, then reads its standard message view.
     */
    private static String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Adds tags on the tag screen by comma and by the IME Next action, removes one and undoes it
     * through the Snackbar, removes the last with backspace in the empty field, undoes a removal
     * after backspace removed more, and saves.
     */
    private Intent editTags(Intent intent) {
        FormItemEditActivity<?> editor = Robolectric.buildActivity(FormItemEditActivity.class, intent).setup().get();
        EditText input = editor.findViewById(R.id.add_tag_edit_text);
        // The first text is split at commas, lower-cased and deduplicated, giving red and blue;
        // "green" has no comma and stays in the field until the Next action adds it and clears the
        // field.
        input.setText("Red, blue,red,");
        input.setText("green");
        input.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("", input.getText().toString());
        ViewGroup tagList = editor.findViewById(R.id.tag_list_layout);
        assertEquals(Arrays.asList("red", "blue", "green"), tags(tagList));

        // Tapping the second chip removes blue; the Snackbar action then puts it back in its old
        // place.
        tagList.getChildAt(1).performClick();
        idle();
        assertEquals(Arrays.asList("red", "green"), tags(tagList));
        editor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals(Arrays.asList("red", "blue", "green"), tags(tagList));

        // A one-character delete before the cursor in the empty field removes the last tag, green.
        input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        assertEquals(Arrays.asList("red", "blue"), tags(tagList));

        // The trailing comma re-adds green at index 2; tapping removes it and backspace then
        // removes blue, so the list is just red before the undo, and undo restores green at the
        // end.
        input.setText("green,");
        tagList.getChildAt(2).performClick();
        idle();
        input.onCreateInputConnection(new EditorInfo()).deleteSurroundingText(1, 0);
        editor.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        assertEquals("undo after more removals puts the tag back at the end", Arrays.asList("red", "green"), tags(tagList));

        // Saving finishes the editor and leaves red and green in its result intent.
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        assertTrue(editor.isFinishing());
        return shadowOf(editor).getResultIntent();
    }

    private static List<String> tags(ViewGroup tagList) {
        List<String> tags = new ArrayList<>();
        // The last child of the tag list is skipped; only the children before it are read as tags.
        for (int i = 0; i < tagList.getChildCount() - 1; i++) {
            tags.add(((TextView) tagList.getChildAt(i).findViewById(R.id.tagText)).getText().toString());
        }
        return tags;
    }

    /**
     * Taps an edit indicator, types into the first child of the dialog's custom view and confirms;
     * idling after each step lets the dialog open and the form update.
     */
    private static void editText(Activity activity, int indicator, String value) {
        activity.findViewById(indicator).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = (EditText) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        input.setText(value);
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
