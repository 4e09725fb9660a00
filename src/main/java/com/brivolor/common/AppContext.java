/*
 * Application base class that stores itself as a static singleton when created, installs logging,
 * and keeps session data in the default shared preferences. Email, user id and access token pass
 * through a lazily built StringCipher that wraps a KeystoreCipher. The deprecated current-list
 * timestamp and onboarding marker are stored in plain form. Subclasses supply the log sink,
 * analytics tracker, network client and login hooks. clearSession logs out through that client and
 * then overwrites each stored credential. A screen registers as a weakly held host, so error
 * dialogs and fragments can be shown on it without keeping its activity alive.
 */
package com.brivolor.common;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.brivolor.common.analytics.AnalyticsTracker;
import com.brivolor.common.logging.AwLogger;
import com.brivolor.common.logging.LogSink;
import com.brivolor.common.login.LoginFlowResult;
import com.brivolor.common.network.NetworkService;
import com.brivolor.common.model.SyncState;
import com.google.android.gms.common.GoogleApiAvailability;

import java.lang.ref.WeakReference;

public abstract class AppContext extends Application {
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    public static AppContext instance;

    /**
     * A value of -1 marks the cached timestamp as not yet loaded, and getCurrentList then reads it
     * from preferences.
     */
    @Deprecated
    protected long currentList = -1;
    private com.brivolor.common.crypto.StringCipher encryptedStore;
    private final com.brivolor.common.crypto.StringCipher defaultStore = new com.brivolor.common.crypto.StringCipher(new com.brivolor.common.crypto.AppKeyProvider(this));
    protected String accessToken = null;
    private int orientation;

    /**
     * Held weakly so that registering a screen does not keep its activity from being collected;
     * once it is collected, getActivityHost returns null.
     */
    private WeakReference<BaseScreen> hostRef;

    @SuppressWarnings("unchecked")
    public static <A extends AppContext> A getInstance() {
        return (A) instance;
    }

    @Override
    public void onCreate() {
        // Assigned before super.onCreate and logging setup, so anything those steps trigger can
        // already reach getInstance.
        instance = this;
        super.onCreate();
        initLogging();
    }

    protected boolean requiresLogin() {
        // Login is required only when nobody is logged in and the version name does not mark a
        // development build.
        return false == isLoggedIn() && false == Version.isDevelopmentBuild(this);
    }

    private void initLogging() {
        com.brivolor.common.logging.AwLogger.install(createLogSink());
    }

    /**
     * @return the LogSink installed once at application launch.
     */
    protected abstract LogSink createLogSink();

    /**
     * No caching here: createAnalyticsTracker runs on every call.
     */
    public final AnalyticsTracker getAnalyticsTracker() {
        return createAnalyticsTracker();
    }

    /**
     * @return the tracker to use for analytics.
     */
    protected abstract AnalyticsTracker createAnalyticsTracker();

    /**
     * @return the network service for this project
     */
    public abstract <A extends NetworkService> A getApiClient();

    /**
     * Called when no access token is available and the user must log in.
     */
    protected abstract void onLoginRequired();

    /**
     * @return true if the user is logged in.
     */
    public abstract boolean isLoggedIn();

    /**
     * Called after this user's session has been cleared.
     */
    public abstract void onSessionCleared();

    /**
     * gets the current list timestamp
     *
     * @return long timestamp for current list
     */
    @Deprecated
    public long getCurrentList() {
        // A stored -1 looks the same as "not loaded", so in that case preferences are read again
        // on every call.
        if (this.currentList == -1) {
            this.currentList = getPreferences().getLong("current_list", -1);
        }

        return this.currentList;
    }

    /**
     * sets the current list timestamp.
     *
     * @param timestamp long for current list
     */
    @Deprecated
    public void setCurrentList(long timestamp) {
        this.currentList = timestamp;
        putPreferenceLong("current_list", this.currentList);
    }

    /**
     * Method used to get access token for network requests.
     * Will prompt user to login if it is not found.
     *
     * @return authenticated access token
     */
    public String getAccessTokenOrPromptForLogin() {
        // onLoginRequired is only notified here; the returned token stays null unless that hook
        // sets accessToken before it returns.
        if (!hasAccessToken()) {
            onLoginRequired();
        }
        return this.accessToken;
    }

    public long getCurrentUserId() {
        String currentUserAid = getCurrentUserAidString();
        long aid;
        // An unparsable value is logged and mapped to -1, which is the same result a missing id
        // gives.
        try {
            aid = Long.parseLong(currentUserAid);
        } catch (NumberFormatException e) {
            AwLogger.logException(AppContext.class.getName(), "Error parsing AID: " + currentUserAid, e);
            aid = -1;
        }
        return aid;
    }

    public void setCurrentUserId(long currentUserId) {
        putEncryptedString("current_user_aid", Long.toString(currentUserId));
    }

    protected SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(this);
    }

    protected void putEncryptedString(String key, String value) {
        putPreferenceString(key, getEncryptedStore().encrypt(value, getAnalyticsTracker()));
    }

    protected void putPreferenceString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    protected void putPreferenceLong(String key, long value) {
        getPreferences().edit().putLong(key, value).apply();
    }

    protected String getDecryptedString(String key, String defaultValue) {
        String setting = getPreferenceString(key, defaultValue);

        // Missing values and the default value are stored unencrypted.
        final boolean defaultValueUsed = setting == null || setting.equals(defaultValue);
        // For example, with no user id stored, getCurrentUserAidString gets "-1" back without
        // decryption, and getCurrentUserId parses it to -1.
        if (defaultValueUsed) {
            return setting;
        }

        return getEncryptedStore().decrypt(setting, getAnalyticsTracker());
    }

    protected String getPreferenceString(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public void setCurrentEmail(String currentEmail) {
        putEncryptedString("current_email", currentEmail);
    }

    public String getAuthenticatedUsersEmail() {
        return getDecryptedString("current_email", null);
    }

    public String getCurrentUserAidString() {
        return getDecryptedString("current_user_aid", Long.toString(-1));
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
        // Updating the cached field together with the stored value means hasAccessToken sees a new
        // non-null token without reading preferences.
        putEncryptedString("access_token", this.accessToken);
    }

    public boolean hasAccessToken() {
        // Only when no token is cached is the stored ciphertext read, decrypted and cached; a
        // non-null cached token is returned without reading preferences again.
        if (this.accessToken == null) {
            SharedPreferences prefs = getPreferences();

            String encryptedToken = prefs.getString("access_token", null);
            this.accessToken = getEncryptedStore().decrypt(encryptedToken, getAnalyticsTracker());
        }

        return this.accessToken != null;
    }

    public int getPlayServicesStatus() {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    protected com.brivolor.common.crypto.StringCipher getDefaultStore() {
        return defaultStore;
    }

    protected com.brivolor.common.crypto.StringCipher getEncryptedStore() {
        // Created on first use and reused afterwards; it wraps a KeystoreCipher that receives the
        // default store.
        if (this.encryptedStore == null) {
            this.encryptedStore = new com.brivolor.common.crypto.StringCipher(
                    new com.brivolor.common.crypto.KeystoreCipher(this, getDefaultStore())
            );
        }
        return this.encryptedStore;
    }

    public void trackUserId() {
        final String accountId = Long.toString(getCurrentUserId());
        getAnalyticsTracker().setUserId(accountId);

        // The analytics tracker always receives the id, but AwLogger receives it only when
        // requiresLogin is true.
        if (requiresLogin()) {
            AwLogger.setUserId(accountId);
        }
    }

    protected BaseScreen getActivityHost() {
        return hostRef != null ? hostRef.get() : null;
    }

    public void setActivityHost(BaseScreen activityHost) {
        this.hostRef = new WeakReference<>(activityHost);
    }

    public void clearSession() {
        // Logout goes through the API client first; then the token, email and user id are
        // overwritten, with the id set back to -1.
        getApiClient().logout();
        setAccessToken(null);
        setCurrentEmail(null);
        setCurrentUserId(-1);
    }

    public final void showErrorMessage(int resourceID) {
        // With no registered host, nothing is shown; an IllegalStateException from fetching the
        // string or showing the dialog is logged at debug level and does not propagate.
        try {
            final BaseScreen host = getActivityHost();
            if (host != null) {
                final String message = getString(resourceID);

                host.showErrorDialog(message);
            }
        } catch (IllegalStateException e) {
            AwLogger.log(Log.DEBUG, AppContext.class.getSimpleName(), e.getMessage());
        }
    }

    public final void showFragment(String tag, ScreenDialog dialog) {
        final BaseScreen host = getActivityHost();
        if (host != null) {
            host.showDialog(tag, dialog);
        }
    }

    @Deprecated
    public void setOnboardingShown() {
        // Stores the current version name, so getOnboardingShown returns that version, or null if
        // this was never called.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("onboardingShown", Version.getVersionName(this)).apply();
    }

    @Deprecated
    public String getOnboardingShown() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("onboardingShown", null);
    }

    public void saveLoginResult(int code) {
        // Only non-success codes are saved, and commit writes them synchronously; a success leaves
        // any earlier failure code in place.
        if (code != LoginFlowResult.SUCCESS.getCode()) {
            getPreferences().edit().putInt("com.brivolor.common.login.login_result_preference_key", code).commit();
        }
    }

    public void setSyncState(SyncState state) {
        // A null state resets the current list to -1, which getCurrentList treats as not loaded.
        if (state == null) {
            setCurrentList(-1);
        } else {
            setCurrentList(state.getTimestamp());
        }
    }
}
