package com.brivolor.asubscribe.network

import android.content.Intent
import com.brivolor.asubscribe.SubscribeApplication
import com.brivolor.asubscribe.api.AtomEnvironmentSpec
import com.brivolor.asubscribe.api.VoyagerClient
import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.asubscribe.di.AuthModule
import com.brivolor.asubscribe.provider.ProviderContract
import com.brivolor.asubscribe.service.SubscriberPersistenceService
import com.brivolor.common.AppContext
import com.brivolor.common.api.retrofit.BaseCallback
import com.brivolor.common.network.BaseNetworkService
import com.brivolor.common.network.model.Account
import com.brivolor.common.network.model.ApiError
import com.brivolor.common.network.model.MailingList
import com.brivolor.common.oauth2.AuthStateRepository
import net.openid.appauth.AuthState
import net.openid.appauth.AuthorizationException
import net.openid.appauth.AuthorizationService
import retrofit.client.Response
import retrofit.mime.TypedInput

/**
 * Interacts with Atom API endpoints.
 */
open class AtomApiClient(application: SubscribeApplication) : BaseNetworkService<AtomEnvironmentSpec>(), ApiProvider {
  override fun logout() {
    retrofitClient.logout()
  }

  var retrofitClient: VoyagerClient
  init {
    retrofitClient = VoyagerClient(application)
    currentEnvironmentSpec = AtomEnvironmentSpec()
  }

  /**
   * Verifies the current session is active and executes the given lambda.
   * [action] will be executed in the context of the Voyager calls on the client
   */
  private fun runWithSession(action: () -> Unit) {
    (SubscribeApplication.instance as SubscribeApplication).let {
      // -1 means no signed-in user. The action then never runs; the session is cleared and
      // listeners are told instead.
      if (it.currentUserId != -1L) {
        withFreshTokens(action)
      } else {
        it.clearSession()
        it.onSessionCleared()
      }
    }
  }

  /**
   * Refreshes the auth tokens when needed and executes the given lambda.
   * [action] will be executed in the context of the Voyager calls on the client
   */
  fun withFreshTokens(action: () -> Unit) {
    // Each call creates its own AuthorizationService, which AuthRefreshCallback disposes after
    // use.
    val authStateRepository: AuthStateRepository = AuthModule.provideAuthStateRepository()
    val state = authStateRepository.getCurrentState().appAuthAuthState
    val service = AuthorizationService(AppContext.instance)
    // The action runs inside the refresh callback, so it may run after this method returns.
    state.performActionWithFreshTokens(service, AuthRefreshCallback(authStateRepository, service, action))
  }

  /**
   * Persist subscriber data offline.
   *
   * @param subscriber Subscriber data to store.
   * @param accountId ID of account in which to store.
   * @param listId List to store the data under.
   */
  fun saveSubscriber(subscriber: AtomSubscriber, accountId: Long, listId: Long) {
    val context = SubscribeApplication.instance
    // Offline storage goes through SubscriberPersistenceService as an insert on SUBSCRIBERS_URI,
    // keyed by the "subscriber", "accountId" and "listId" extras.
    Intent(context, SubscriberPersistenceService::class.java).apply {
      action = Intent.ACTION_INSERT
      data = ProviderContract.SUBSCRIBERS_URI
      putExtra("subscriber", subscriber)
      putExtra("accountId", accountId)
      putExtra("listId", listId)
    }.let {
      context.startService(it)
    }
  }

  /**
   * Unlike fetchLists, this only refreshes tokens and does not check for a signed-in user. The
   * cast requires the wrapped callback to be a BaseCallback<Account, ApiError>.
   */
  fun fetchAccounts(callback: CallbackWrapper<Account>) {
    withFreshTokens {
      retrofitClient.accounts(callback.voyagerCallback as BaseCallback<Account, ApiError>)
    }
  }

  /**
   * With refreshTokens false, no request is made: the subscriber is saved offline for the current
   * user and this list, then handleFailure reports it.
   */
  open fun addSubscriber(listId: Long, subscriber: AtomSubscriber, callback: AbstractSubscriberCallback, refreshTokens: Boolean = true) {

    if (refreshTokens) {
      withFreshTokens {
        retrofitClient.addSubscriber(listId, subscriber, callback.voyagerCallback)
      }
    } else {
      SubscribeApplication.instance.let {
        saveSubscriber(subscriber, it.currentUserId, listId)
      }
      callback.handleFailure()
    }
  }

  /**
   * List fetches and image uploads need a signed-in user; subscriber adds only need fresh tokens.
   */
  open fun fetchLists(callback: CallbackWrapper<List<MailingList>>) {
    runWithSession {
      retrofitClient.lists(callback.voyagerCallback)
    }
  }

  fun uploadImage(image: TypedInput, callback: CallbackWrapper<Response>) {
    runWithSession {
      retrofitClient.images(image, callback.voyagerCallback)
    }
  }

  private class AuthRefreshCallback(private val repo: AuthStateRepository,
                                    private val service: AuthorizationService,
                                    private val action: () -> Unit) : AuthState.AuthStateAction {
    /**
     * The action runs whether or not the refresh succeeded; on failure the stored auth state is
     * reset first.
     */
    override fun execute(accessToken: String?, idToken: String?,
                         ex: AuthorizationException?) {
      if (ex == null) {
        repo.save()
      } else {
        repo.reset()
      }
      // The service is disposed before the action runs, so the action must not use it.
      service.dispose()
      action()
    }

  }

}
