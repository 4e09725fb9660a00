/*
 * Loads the current user's mailing lists and publishes them through one shared LiveData, as a
 * Resource that carries a load state. With a network, fetchLists marks the data LOADING and asks
 * the API client; the answer comes back through callback. Without a network, it reads the user's
 * rows from the content provider and passes them to callback.hitCache. A network success is sent
 * to AwListPersistenceService for storage and then posted as READY. A failure posts an empty list
 * as ERROR.
 */
package com.brivolor.asubscribe.lists

import android.content.Intent
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.brivolor.asubscribe.SubscribeApplication
import com.brivolor.asubscribe.network.AtomRetrofitCallback
import com.brivolor.asubscribe.network.CallbackWrapper
import com.brivolor.asubscribe.provider.ProviderContract
import com.brivolor.asubscribe.service.AwListPersistenceService
import com.brivolor.common.model.SyncOwner
import com.brivolor.common.network.NetworkMarker
import com.brivolor.common.network.model.MailingList as AwList
import com.brivolor.common.state.Resource

class AtomListRepository : SyncOwner {

    companion object {
        /**
         * Created on the first getInstance call, so every caller shares one LiveData; lazy's
         * default mode synchronizes that first creation.
         */
        private val repository by lazy { AtomListRepository() }

        @JvmStatic
        fun getInstance(): AtomListRepository = repository
    }

    private val resultLiveData = MutableLiveData<Resource<List<AwList>>>()
    val callback: CallbackWrapper<List<AwList>>

    init {
        // The apply below points the wrapped AtomRetrofitCallback back at this wrapper so that
        // network results reach these overrides; its lateinit atomApiCallback must be set before
        // any request runs.
        callback = object : CallbackWrapper<List<AwList>>(AtomRetrofitCallback())
        {


            override fun hitCache(lists: List<AwList>) {
                postReady(lists)
            }

            override fun success(lists: List<AwList>) {
                persistAndPost(lists)
            }

            override fun failure(networkMarker: NetworkMarker?) {
                // Replaces any earlier data with an empty list, so an ERROR resource never carries
                // lists from before.
                resultLiveData.postValue(Resource<List<AwList>>(emptyList()).apply {
                    state = Resource.LoadState.ERROR
                })
            }
        }.apply {
            (this.voyagerCallback as AtomRetrofitCallback<List<AwList>>).atomApiCallback = this
        }
    }

    /**
     * A null result is dropped and the LiveData keeps its current value.
     */
    private fun postReady(result: List<AwList>?) {
        result?.let {
            resultLiveData.postValue(Resource<List<AwList>>(it).apply { state = Resource.LoadState.READY })
        }
    }

    private fun persistAndPost(result: List<AwList>?) {
        result?.let {
            persistLists(it)
            resultLiveData.postValue(Resource<List<AwList>>(it).apply { state = Resource.LoadState.READY })
        }
    }

    fun fetchLists(): LiveData<Resource<List<AwList>>> {
        (SubscribeApplication.instance as SubscribeApplication).apply {
            if (atomApiClient.isNetworkAvailable(this)) {
                refreshLists()
            } else {
                contentResolver.query(
                    ProviderContract.TAGS_URI, null,
                    "ACCOUNT_ID = ?",
                    arrayOf(currentUserId.toString()), null).use { cursor ->
                    val tags = ProviderContract.cursorToTags(cursor)
                    callback.hitCache(tags)
                }
            }
        }
        return resultLiveData
    }

    private fun refreshLists() {
        //Get status and just this
        val currResource = resultLiveData.value ?: Resource<List<AwList>>(null).apply { state = Resource.LoadState.READY }

        // Skips a new request while one is LOADING, so repeated fetchLists calls start at most one
        // request; with no value yet, the default READY resource lets the first call through.
        if (currResource.state != Resource.LoadState.LOADING) {
            (SubscribeApplication.getInstance() as SubscribeApplication).apply {
                // setValue rather than postValue, so LOADING is visible at once; LiveData requires
                // this call to be made on the main thread.
                resultLiveData.value = Resource<List<AwList>>(null).apply { state = Resource.LoadState.LOADING }
                atomApiClient.fetchLists(this@AtomListRepository.callback)
            }
        }
    }

    /**
     * Persist recently fetched list data in the local database.
     *
     * @param lists List data to store.
     */
    private fun persistLists(lists: List<AwList>?) {

        lists?.let{
            (SubscribeApplication.getInstance() as SubscribeApplication).apply {
                Intent(this, AwListPersistenceService::class.java).apply {
                    data = ProviderContract.TAGS_URI
                    action = Intent.ACTION_INSERT
                    putExtra("accountId", currentUserId)
                    // toTypedArray<Parcelable> needs each MailingList to be Parcelable to compile.
                    putExtra("listsToStore", it.toTypedArray<Parcelable>())
                }.run {
                    startService(this)
                }
            }

        }
    }
}
