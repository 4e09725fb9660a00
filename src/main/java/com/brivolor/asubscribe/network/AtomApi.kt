/*
 * Declares the Retrofit endpoints for accounts, mailing lists, new subscribers and image uploads.
 * Each method returns nothing and takes a callback last, so Retrofit runs the request
 * asynchronously and hands the result or error to that callback.
 */
package com.brivolor.asubscribe.network

import com.brivolor.asubscribe.api.entity.AtomSubscriber
import com.brivolor.common.api.retrofit.BaseCallback
import com.brivolor.common.network.model.Account
import com.brivolor.common.network.model.ApiError
import com.brivolor.common.network.model.MailingList
import com.brivolor.voyager.api.callback.KillswitchCallback
import retrofit.client.Response
import retrofit.http.Body
import retrofit.http.GET
import retrofit.http.Multipart
import retrofit.http.POST
import retrofit.http.Part
import retrofit.http.Path
import retrofit.mime.TypedInput

interface AtomApi {

    @GET("/1.0/accounts")
    fun getAccounts(callback: BaseCallback<Account, ApiError>)

    @GET("/voyager/v1/lists")
    fun getLists(callback: KillswitchCallback<List<MailingList>>)

    /**
     * The list id fills the {list_id} path segment, and the subscriber is sent as the request
     * body.
     */
    @POST("/voyager/v1/lists/{list_id}/subscribers/")
    fun addSubscriber(@Path("list_id") listId: Long, @Body subscriber: AtomSubscriber, callback: KillswitchCallback<Response>)

    /**
     * Sends the image as a single multipart part named image.
     */
    @Multipart
    @POST("/voyager/v1/images")
    fun uploadImage(@Part("image") image: TypedInput,
                               callback: KillswitchCallback<Response>)
}
