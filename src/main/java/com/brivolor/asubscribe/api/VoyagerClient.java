/*
 * Wraps a Retrofit-built AtomApi proxy for the mailing-list service. List, account, subscriber and
 * image calls all go through getServer, which builds the proxy on first use and caches it in
 * serverAccess. Switching the environment, changing the connect timeout or logging out clears that
 * cache, so the next call builds a fresh proxy. Request auth comes from an interceptor and an
 * authenticator that both read AuthModule's auth state store. Bodies are converted by a Gson that
 * writes each FormTag as its bare name.
 */
package com.brivolor.asubscribe.api;

import com.brivolor.asubscribe.SubscribeApplication;
import com.brivolor.asubscribe.api.entity.AtomSubscriber;
import com.brivolor.asubscribe.api.entity.FormTag;
import com.brivolor.asubscribe.di.AuthModule;
import com.brivolor.asubscribe.network.AtomApi;
import com.brivolor.common.api.retrofit.BaseCallback;
import com.brivolor.common.api.retrofit.BaseRetrofitService;
import com.brivolor.common.network.NetworkService;
import com.brivolor.common.network.interceptor.UserAgentInterceptor;
import com.brivolor.common.network.model.Account;
import com.brivolor.common.network.model.ApiError;
import com.brivolor.common.network.model.MailingList;
import com.brivolor.common.oauth2.AppAuthAuthenticator;
import com.brivolor.common.oauth2.OAuthHeaderProvider;
import com.brivolor.voyager.api.callback.KillswitchCallback;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.squareup.okhttp.OkHttpClient;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Objects;

import retrofit.client.Response;
import retrofit.converter.Converter;
import retrofit.converter.GsonConverter;
import retrofit.http.Body;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedInput;

@Deprecated
public class VoyagerClient extends BaseRetrofitService<AtomEnvironmentSpec> implements NetworkService<AtomEnvironmentSpec> {

    /**
     * Starts as a default spec; getServerUrl and configure read it, and switchEnvironment replaces
     * it.
     */
    private AtomEnvironmentSpec environmentSpec = new AtomEnvironmentSpec();

    public void switchEnvironment(com.brivolor.common.network.EnvironmentSpec spec) {
        // The cast throws ClassCastException for any spec that is not an AtomEnvironmentSpec.
        switchEnvironment((AtomEnvironmentSpec) spec);
    }

    /** The stored instance of the server connection */
    AtomApi serverAccess = null;

    /**
     * Constructor
     */
    public VoyagerClient(SubscribeApplication context) {
        super(context);
    }

    @Override
    protected OAuthRequestInterceptor getRequestInterceptor() {
        return new OAuthRequestInterceptor(application,
                new OAuthHeaderProvider(AuthModule.getAuthStateStore()));
    }

    /** Configure okhttp client
     * @param client
     */
    @Override protected void configure(OkHttpClient client) {
        client.networkInterceptors().add(new UserAgentInterceptor(application));
        // The authenticator receives the spec object that is current when configure runs.
        client.setAuthenticator(
                new AppAuthAuthenticator(environmentSpec, AuthModule.getAuthStateStore()));
    }

    @Override
    public String getServerUrl() {
        return environmentSpec.getBaseUrl();
    }

    @SuppressWarnings("unused")
    public void switchEnvironment(AtomEnvironmentSpec spec) {
        // An equal spec leaves the cached proxy in place; only a different one forces a rebuild.
        if (!Objects.equals(environmentSpec, spec)) {
            environmentSpec = spec;
            serverAccess = null;
        }
    }

    @Override
    public void logout() {
        // Only the cached proxy is dropped; the next call builds a new one.
        serverAccess = null;
    }

    /**
     * Get a list of the account's lists
     *
     * @param callback  Asynchronous callback
     */
    @SuppressWarnings("unchecked")
    public void lists(KillswitchCallback<List<MailingList>> callback) {
        // When shouldMakeAPICall returns false, the request is not sent from here.
        if (shouldMakeAPICall(callback)) {
            getServer().getLists(callback);
        }
    }

    /**
     * Get the access to the server
     */
    public AtomApi getServer() {
        if (serverAccess == null) {
            // Built once and reused until switchEnvironment, logout or setConnectionTimeout resets
            // the field to null.
            serverAccess = createRestAdapter().create(AtomApi.class);
        }
        return serverAccess;
    }

    /**
     * Add a subscriber to the mailing list
     *
     * @param id        The list's id
     * @param subscriber    The subscriber object that will be added
     * @param callback  Asynchronous callback
     */
    @SuppressWarnings("unchecked")
    public void addSubscriber(@Path("list_id") long id,
                              @Body AtomSubscriber subscriber,
                              KillswitchCallback<Response> callback) {
        // Sent straight to the proxy; no shouldMakeAPICall check is made in this method.
        getServer().addSubscriber(id, subscriber, callback);
    }

    @SuppressWarnings("unchecked")
    public void images(@Part("image") TypedInput picture,
                       KillswitchCallback<Response> callback) {
        if (shouldMakeAPICall(callback)) {
            getServer().uploadImage(picture, callback);
        }
    }

    public void accounts(BaseCallback<Account, ApiError> callback) {
        if (shouldMakeAPICallback(callback)) {
            getServer().getAccounts(callback);
        }
    }

    /**
     * Passes a BaseCallback to the same shouldMakeAPICall check that the KillswitchCallback
     * methods use.
     */
    public boolean shouldMakeAPICallback(BaseCallback callback) {
        return shouldMakeAPICall(callback);
    }

    public void setConnectionTimeout(Long timeoutInMillis) {
        connectTimeout = timeoutInMillis;
        // Dropping the proxy means the next getServer call builds a new one instead of reusing one
        // made before the timeout changed.
        serverAccess = null;
    }

    @Override
    protected Converter getCustomConverter() {
        return new GsonConverter(getGson());
    }

    /**
     * Creates and returns a {@link Gson} instance that is handling the non-standard tags
     *
     * @return
     */
    public Gson getGson() {
        // A new Gson is built on each call. The adapter writes a FormTag as a JSON string of its
        // name alone, so FormTag("7", "city") becomes "city" and its id is not sent. Gson also
        // skips the transient subscriberId of AtomSubscriber.
        return new GsonBuilder()
                .registerTypeAdapter(FormTag.class, new JsonSerializer<FormTag>() {
                    @Override
                    public JsonElement serialize(FormTag src, Type typeOfSrc, JsonSerializationContext context) {
                        return new JsonPrimitive(src.getName());
                    }
                })
                .create();
    }
}
