package com.brivolor.asubscribe;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.brivolor.common.AppContext;
import com.brivolor.common.BaseScreen;
import com.brivolor.common.ScreenDialog;
import com.brivolor.common.ScreenPresenter;
import com.brivolor.common.dialog.DialogFactory;
import com.brivolor.common.dialog.Dialogs;

import java.util.EnumSet;

import javax.inject.Inject;

/**
 * Base class for the app's activities.
 */
public abstract class BaseActivity extends AppCompatActivity implements BaseScreen {

    protected ScreenPresenter helper = new ScreenPresenter(this);

    @Override
    public com.brivolor.common.AppContext getApp() {
        return getSubscribeApplication();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        helper.refresh();
        super.onCreate(savedInstanceState);

        int orientation = getResources().getConfiguration().orientation;
        helper.restoreOrientation(savedInstanceState, orientation);

        // Subclasses returning false must not call inflateLayout, because drawerDelegate is
        // only set by this injection.
        if(isInjectionEnabled()) {
            dagger.android.AndroidInjection.inject(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        SubscribeApplication application = getSubscribeApplication();
        // The host is set only while this activity is resumed; navigateToLogin relies on that.
        application.setActivityHost(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        SubscribeApplication application = getSubscribeApplication();

        // Cleared on pause, so between activities the host is null and login starts as a new task.
        application.setActivityHost(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public SubscribeApplication getSubscribeApplication() {
        return AppContext.getInstance();
    }

    @Override
    public String getClassTag() {
        return getClass().getSimpleName();
    }

    @Override
    public EnumSet<ToolbarMode> getModes() {
        return EnumSet.of(ToolbarMode.NONE);
    }

    @Override
    public ScreenPresenter getPresenter() {
        return helper;
    }

    @Override
    public void trackOrientation(int orientation) {
        helper.trackOrientationScreen(orientation, getClassTag());
    }

    /**
     * Adds a DialogFragment with the given tag on the UI thread, unless the helper reports
     * that a dialog is already shown.
     * @param dialogFragment to show
     * @param tag to add the fragment with
     */
    protected final void showDialogFragment(final DialogFragment dialogFragment, final String tag) {

        // Checked on the calling thread, before the posted transaction runs.
        if (!helper.isDialogShown()) {
            // Always runs on the UI thread, so callers may be on any thread.
            // commitNowAllowingStateLoss lets it run even after state was saved.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    getSupportFragmentManager()
                            .beginTransaction()
                            .add(dialogFragment, tag)
                            .commitNowAllowingStateLoss();
                }
            });
        }
    }

    /**
     * Shows a standard error dialog with the specified message, unless one with the same tag
     * is already shown.  If you want to customize it, use
     * {@link #showDialogFragment(DialogFragment, String)} or
     * {@link #showDialog(String, ScreenDialog)}.
     *
     * @param errorMessage the error message to show in the dialog
     */
    @Override
    public void showErrorDialog(String errorMessage) {

        FragmentManager fm = getSupportFragmentManager();
        // The tag comes from the message, so the same message is not shown again while its dialog
        // is present.
        String tag = Dialogs.tagFor(errorMessage);
        Fragment current = fm.findFragmentByTag(tag);

        if (current == null) {
            showDialog(tag, DialogFactory.createMessageDialog(errorMessage, getString(R.string.error_title), null));
        }
    }

    public void showErrorDialogRes(int errorMessageId) {
        showErrorDialog(getString(errorMessageId));
    }

    @Override
    public void showDialog(String tag, ScreenDialog dialog) {
        //subclasses can override this to provide additional behavior
        showDialogFragment((DialogFragment)dialog, tag);
    }

    protected void showView(View view) {

        // Null views are ignored, so optional views need no checks by callers.
        if (view == null) {
            return;
        }

        view.setVisibility(View.VISIBLE);
    }

    protected void hideView(View view) {

        if (view == null) {
            return;
        }

        view.setVisibility(View.GONE);
    }

    protected void handleGooglePlayServicesStatus() {
        helper.checkPlayServices();
    }

    public abstract String getScreenName();
    protected boolean isInjectionEnabled(){return true;}

    @Override
    public Activity getActivity() {
        return this;
    }

    @Inject
    protected DrawerDelegate drawerDelegate;

    protected void inflateLayout(int resId) {
        ViewGroup parent = drawerDelegate.setupContentView(this);
        getLayoutInflater().inflate(resId, parent);
        // After inflation the delegate attaches its components (toolbar, drawer) to this screen.
        drawerDelegate.attach(this);
    }

    public boolean isBackEnabled() {
        return true;
    }

}
