/*
 * Tests the PIN lock on AddSubscriberActivity with list 42 selected. PIN digits are typed into
 * four one-character fields of the PinLock dialog fragment, and the tests read its title and error
 * text to follow the set, confirm and validate steps. Kiosk mode is checked through the
 * application flag, the drawer lock mode, the toolbar menu items and the list button. Three wrong
 * PINs end in a logout to LoginActivity.
 */
package com.brivolor.asubscribe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The main screen's PIN and kiosk-mode jobs: lock, unlock, logout after wrong PINs, edit behind the
 * PIN.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenPinTest {

    /**
     * setUp selects list 42; the logout test expects that choice reset to -1.
     */
    private SubscribeApplication app;

    @Before
    public void setUp() {
        app = (SubscribeApplication) RuntimeEnvironment.getApplication();
        app.setCurrentList(42);
    }

    @Test
    public void lockSetsAndConfirmsAPinAndEntersKioskMode() {
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_lock);
        idle();
        View pin = pinDialog(activity);
        enter(pin, "1234");
        assertEquals(activity.getString(R.string.confirm_pinlock), text(pin, R.id.pinLockTitle));
        // A confirmation that differs returns to the set step with the error shown, and kiosk mode
        // stays off.
        enter(pin, "1235");
        assertEquals(activity.getString(R.string.set_pinlock), text(pin, R.id.pinLockTitle));
        assertEquals(View.VISIBLE, pin.findViewById(R.id.errorText).getVisibility());
        assertFalse(app.isInKioskMode());

        // A second attempt with matching entries stores the PIN and locks the screen.
        enter(pin, "4321");
        enter(pin, "4321");
        idle();
        assertEquals("4321", app.getPin());
        String stored = PreferenceManager.getDefaultSharedPreferences(app).getString("pin", null);
        // Checks only that the stored preference does not contain the digits as plain text.
        assertFalse("the PIN is stored encrypted: " + stored, stored.contains("4321"));
        assertTrue(app.isInKioskMode());
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        assertFalse(menuItemVisible(activity, R.id.menu_edit));
        assertTrue(menuItemVisible(activity, R.id.menu_unlock));
        // Back does nothing in kiosk mode, so the screen does not finish.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }

    @Test
    public void unlockValidatesThePinAndLeavesKioskMode() {
        // Starts already locked with a known PIN, so the screen opens with the drawer locked
        // closed and the list button disabled.
        app.setPin("1234");
        app.setInKioskMode(true);
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(GravityCompat.START));
        View listButton = activity.findViewById(R.id.chooseListButton);
        assertFalse("the list cannot be changed while locked", listButton.isEnabled());

        shadowOf(activity).clickMenuItem(R.id.menu_unlock);
        idle();
        View pin = pinDialog(activity);
        assertEquals(activity.getString(R.string.validate_pinlock), text(pin, R.id.pinLockTitle));
        // A wrong PIN keeps kiosk mode on and counts down from three attempts, so two remain.
        enter(pin, "0000");
        assertTrue(app.isInKioskMode());
        assertEquals("2 attempts left.", text(pin, R.id.errorText));
        enter(pin, "1234");
        idle();
        assertFalse(app.isInKioskMode());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(GravityCompat.START));
        assertTrue(menuItemVisible(activity, R.id.menu_edit));
        assertTrue(listButton.isEnabled());
    }

    @Test
    public void threeWrongPinsLogOutToLoginWithTheInvalidPinMessage() {
        app.setPin("1234");
        app.setInKioskMode(true);
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.menu_unlock);
        idle();
        View pin = pinDialog(activity);
        enter(pin, "1111");
        enter(pin, "2222");
        // After two misses one attempt remains; the third miss logs out.
        assertEquals("1 attempt left.", text(pin, R.id.errorText));
        assertFalse(activity.isFinishing());
        enter(pin, "3333");
        idle();

        // Logout finishes the screen, clears the PIN, leaves kiosk mode and resets the current
        // list to -1.
        assertTrue(activity.isFinishing());
        assertNull(app.getPin());
        assertFalse(app.isInKioskMode());
        assertEquals(-1, app.getCurrentList());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen is built from the intent the logout started; it must show the
        // invalid-PIN message dialog.
        LoginActivity loginActivity = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(loginActivity.getString(R.string.invalid_pin_logout_dialog_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void editWhileAPinIsSetAsksForItFirst() {
        app.setPin("1234");
        AddSubscriberActivity activity = Robolectric.buildActivity(AddSubscriberActivity.class).setup().get();
        // With a PIN set, Edit first asks for it; the save item appears only after the right PIN.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        idle();
        assertFalse(menuItemVisible(activity, R.id.menu_save));
        View pin = pinDialog(activity);
        assertEquals(activity.getString(R.string.validate_pinlock), text(pin, R.id.pinLockTitle));
        enter(pin, "1234");
        idle();
        assertTrue(menuItemVisible(activity, R.id.menu_save));
        assertFalse(menuItemVisible(activity, R.id.menu_edit));
        // Validating the PIN for editing does not turn kiosk mode on.
        assertFalse(app.isInKioskMode());
    }

    private static View pinDialog(AddSubscriberActivity activity) {
        // Looks the fragment up by its tag, fails unless its dialog is showing, and returns the
        // fragment's view for reading and typing into fields.
        DialogFragment fragment = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("PinLock");
        assertTrue(fragment.getDialog().isShowing());
        return fragment.requireView();
    }

    private static void enter(View pin, String digits) {
        // One digit per field in order; digits must have at least four characters, or substring
        // throws.
        int[] ids = {R.id.pinChar1, R.id.pinChar2, R.id.pinChar3, R.id.pinChar4};
        for (int i = 0; i < 4; i++) {
            ((TextView) pin.findViewById(ids[i])).setText(digits.substring(i, i + 1));
        }
    }

    private static boolean menuItemVisible(AddSubscriberActivity activity, int id) {
        // Idles first, since menu visibility can depend on main-thread work still queued.
        idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(id).isVisible();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
