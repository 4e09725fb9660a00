/*
 * Application object that wires Dagger activity injection, builds the crash-reporting log sink and
 * analytics tracker, and keeps session data in preferences (current list name, encrypted PIN,
 * kiosk flag, login result, encrypted OAuth state). The activity host set by BaseActivity on
 * resume and cleared on pause decides how navigateToLogin starts the login screen. Clearing the
 * session wipes these stored values and the auth module, and onSessionCleared then routes to
 * login.
 */
package com.brivolor.asubscribe;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.HasActivityInjector;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.brivolor.asubscribe.analytics.AnalyticsTracker;
import com.brivolor.asubscribe.di.AuthModule;
import com.brivolor.asubscribe.component.DaggerAppComponent;
import com.brivolor.asubscribe.network.AtomApiClient;
import com.brivolor.common.AppContext;
import com.brivolor.common.BaseScreen;
import com.brivolor.common.analytics.FirebaseAnalyticsProvider;
import com.brivolor.common.logging.CrashReporter;
import com.brivolor.common.logging.LogSink;
import com.brivolor.common.network.NetworkService;
import com.brivolor.common.oauth2.AuthStateDeserializer;
import com.brivolor.common.oauth2.AuthStateSerializer;
import com.brivolor.common.oauth2.AuthStateStore;
import com.brivolor.common.model.SyncState;
import com.brivolor.common.util.EmptyUtils;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSerializer;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import javax.inject.Inject;

import net.openid.appauth.AuthState;

public class SubscribeApplication extends com.brivolor.common.AppContext implements HasActivityInjector, AuthStateStore {
    /**
     * Filled by the Dagger component in initDependencies; AndroidInjection in
     * BaseActivity.onCreate reaches it through activityInjector(), so it stays null until this
     * application's onCreate has run.
     */
    @Inject DispatchingAndroidInjector<Activity> activityInjector;

    private AtomApiClient apiClient = new AtomApiClient(this);
    /**
     * Static, so one tracker is shared per process; createAnalyticsTracker configures it only
     * while isInitialized() is false.
     */
    private static AnalyticsTracker analyticsTracker = new AnalyticsTracker();

    protected LogSink logSink;

    protected String currentListName;
    private com.brivolor.asubscribe.pinlock.PinEntryListener pinListener;
    private boolean loginPending;

    @Override
    public NetworkService getApiClient() {
        return getAtomApiClient();
    }

    @Override
    public AndroidInjector<Activity> activityInjector() {
        return activityInjector;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // The returned token is discarded; only the call is made.
        FirebaseInstanceId.getInstance().getToken();
        initDependencies();
    }

    private void initDependencies(){
        // The component injects this application here, before any activity is created, so
        // activityInjector is ready when BaseActivity requests injection.
        DaggerAppComponent.newBuilder()
                .application(this)
                .build()
            .inject(this);

        AuthModule.getInstance().initialize();
    }

    @Override
    protected LogSink createLogSink() {
        // The reporter is built with the requiresLogin() value at creation time and is kept in
        // logSink as well as returned.
        logSink = new CrashReporter(requiresLogin());

        return logSink;
    }

    @Override
    public void onLoginRequired() {
        navigateToLogin(false);
    }

    /**
     * Navigates to the login view if the current view is not the login view.
     *
     * @param showInvalidPinMessage - If true, navigates to the login view and sets
     * a flag to indicate that the invalid pin message should be shown.
     */
    public void navigateToLogin (boolean showInvalidPinMessage) {
        // Null means no BaseActivity is between onResume and onPause. Starting from the
        // application context then needs FLAG_ACTIVITY_NEW_TASK, and CLEAR_TOP clears activities
        // above an existing login screen in that task.
        BaseScreen helper = this.getActivityHost();
        if (helper == null) {

            AppContext context = AppContext.getInstance();
            Intent intent = new Intent(context, LoginActivity.class);
            if (showInvalidPinMessage) {
                intent.putExtra("showInvalidPinMessage", true);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);

        } else {

            Activity activity = helper.getActivity();
            // When the login screen is already in front or the host has no activity, nothing
            // happens. Otherwise login starts from that activity, which is then finished, and no
            // intent flags are added on this path.
            if (!(activity instanceof LoginActivity) && activity != null) {
                Intent intent = new Intent(activity, LoginActivity.class);
                if (showInvalidPinMessage) {
                    intent.putExtra("showInvalidPinMessage", true);
                }

                activity.startActivity(intent);
                activity.finish();
            }
        }
    }

    @Override
    public boolean hasAccessToken() {
        // Authorization is read from the AppAuth AuthState held by the auth module's current
        // state.
        return AuthModule.getInstance().getAuthStateManager().getCurrentState().getAppAuthAuthState().isAuthorized();
    }

    public AtomApiClient getAtomApiClient() {
        return apiClient;
    }

    public void setCurrentListName (String currentListName) {

        this.currentListName = currentListName;
        // Mirrored into preferences so getCurrentListName can restore it when the field is empty.
        putPreferenceString("current_list_name", this.currentListName);
    }

    public String getCurrentListName() {

        // An empty or null field falls back to the stored preference, with "" as default. Because
        // "" still counts as empty, each call re-reads preferences until a name is stored.
        if (EmptyUtils.isEmpty(currentListName)) {
            currentListName = getPreferenceString("current_list_name", "");
        }

        return currentListName;
    }

    @Override
    public void clearSession() {
        super.clearSession();

        // List id -1 and an empty name reset the current list; setCurrentListName also writes ""
        // to preferences.
        this.setCurrentList(-1L);
        this.setCurrentListName("");

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        sp.edit().remove("pin").remove("inKioskMode").apply();
        AuthModule.getInstance().clear();
    }

    @Override
    public void onSessionCleared() {
        this.onLoginRequired();
    }

    public String getPin () {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String encryptedPin = sp.getString("pin", null);

        // The ciphertext saved by setPin under "pin" is decrypted with the analytics tracker
        // passed along; when nothing was saved the lookup gives null.
        return getEncryptedStore().decrypt(encryptedPin, getAnalyticsTracker());
    }

    public void setPin (String pin) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);

        String encryptedPin = getEncryptedStore().encrypt(pin, getAnalyticsTracker());

        // apply() writes asynchronously, so the listener, which gets the plain PIN, can run before
        // the value reaches disk.
        sp.edit().putString("pin", encryptedPin).apply();

        if (pinListener != null) {
            pinListener.onPinComplete(pin);
        }
    }

    public void setPinListener( com.brivolor.asubscribe.pinlock.PinEntryListener listener) {
        this.pinListener = listener;
    }

    public boolean isInKioskMode () {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return sp.getBoolean("inKioskMode", false);
    }

    public void setInKioskMode(boolean inKioskMode) {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().putBoolean("inKioskMode", inKioskMode).apply();
    }

    public boolean isLoginPending () {
        return loginPending;
    }

    public void setLoginPending (boolean loginPending) {
        this.loginPending = loginPending;
    }

    public int getLoginResult() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // Returns 0 when no result is stored; clearLoginResult removes the key with a synchronous
        // commit(), unlike the apply() used elsewhere here.
        return sp.getInt("com.brivolor.common.login.login_result_preference_key", 0);
    }

    public void clearLoginResult() {

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        sp.edit().remove("com.brivolor.common.login.login_result_preference_key").commit();
    }

    /**
     * Sets the ATOM API client.
     */
    public void setAtomApiClient( AtomApiClient apiClient ) {
        this.apiClient = apiClient;
    }

    public boolean hasActiveActivity() {
        return null != getActivityHost();
    }

    /**
     * Sets the sync state and stores its value as the current list name.
     * @param state the new sync state, or null to clear the current list name.
     */
    @Override
    public void setSyncState(SyncState state) {
        super.setSyncState(state);

        if(null == state) {
            // A null state passes null to setCurrentListName, which also writes it to preferences.
            setCurrentListName(null);
        } else {
            // The list name takes the sync state's version string.
            setCurrentListName(state.getVersion());
        }
    }

    @Override
    protected com.brivolor.common.analytics.AnalyticsTracker createAnalyticsTracker() {
        // Collection is enabled only if requiresLogin() is true at this first call; later changes
        // do not reconfigure the shared tracker.
        if (!analyticsTracker.isInitialized()) {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            boolean loginRequired = requiresLogin();

            firebaseAnalytics.setAnalyticsCollectionEnabled(loginRequired);

            analyticsTracker.addProvider(FirebaseAnalyticsProvider.NAME, new FirebaseAnalyticsProvider(firebaseAnalytics))
                .initialize();

            analyticsTracker.setLoginRequired(loginRequired);
        }

        return analyticsTracker;
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public String getAccessTokenOrPromptForLogin() {
        return null;
    }

    @Override
    public JsonDeserializer<AuthState> getDeserializer() {
        return new AuthStateDeserializer();
    }

    @Override
    public JsonSerializer<AuthState> getSerializer() {
        return new AuthStateSerializer();
    }

    @Override
    public String getManifestJson() {
        // Pairs with saveManifest: the serialized auth state is stored encrypted under one key,
        // and null means nothing was saved.
        return getDecryptedString("oauth2_auth_state", null);
    }

    @Override
    public void saveManifest(String json) {
        putEncryptedString("oauth2_auth_state", json);
    }
}
