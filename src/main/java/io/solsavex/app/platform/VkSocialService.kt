/*
 * Implements the app's VK operations on top of the VK SDK. The SDK is set up once, in the
 * constructor. Login state and the user id come from the SDK's current access token. Most calls go
 * through the request helper in ActivityBridge and are mapped into domain objects. Friends are
 * parsed by hand from the raw JSON response, and post and invite send their request at once
 * without returning a result.
 */
package io.solsavex.app.platform

import android.app.Application
import com.vk.sdk.VKAccessToken
import com.vk.sdk.VKScope
import com.vk.sdk.VKSdk
import com.vk.sdk.api.VKApi
import com.vk.sdk.api.VKApiConst
import com.vk.sdk.api.VKError
import com.vk.sdk.api.VKParameters
import com.vk.sdk.api.VKRequest
import com.vk.sdk.api.VKResponse
import com.vk.sdk.api.model.VKApiUserFull
import com.vk.sdk.api.model.VKWallPostResult
import io.solsavex.app.common.subscribeWithCallbacks
import io.solsavex.app.domain.Friend
import io.solsavex.app.domain.LinkUrl
import io.solsavex.app.domain.Profile
import io.solsavex.app.domain.Token
import io.solsavex.app.infrastructure.VkApi
import rx.Single

class VkSocialService(application: Application) : VkApi {
    override fun getAppId(): Int {
        return 0; // VK application id
    }

    init {
        // Must run before any other VKSdk call, which is why it sits in init.
        VKSdk.customInitialize(application, getAppId(), null);
    }

    override fun getUserId(): Int? {
        // The token holds the user id as a string, so it is converted to Int here. The result is
        // null when nobody is logged in.
        return VKAccessToken.currentToken()?.userId?.toInt()
    }

    override fun isLoggedIn(): Boolean = VKAccessToken.currentToken() != null

    override fun getUserImage(): Single<LinkUrl> {
        // Only the first user in the parsed list is read. An empty list makes map throw, and that
        // error reaches the Single's subscriber.
        return request<List<VKApiUserFull>>(VKApi.users().get(VKParameters.from(VKApiConst.FIELDS, "photo_100")))
                .map<LinkUrl> { response -> LinkUrl(response[0].photo_100) }
    }

    override fun login(): Single<Token> {
        // The activity-result listener is added only when result is subscribed. The token is read
        // after the login result succeeds.
        val result = Single.create<Unit>(::listenForActivityResult)
                .map<Token> { res -> Token(VKAccessToken.currentToken().accessToken) }
        // The WALL scope is required by the wall post in post.
        VKSdk.login(getActivity(), VKScope.WALL)
        return result
    }

    override fun logout() {
        VKSdk.logout()
    }

    /**
     * Subscribes right away: the error, or null, is printed, and any failure is not passed back to
     * the caller.
     */
    override fun post(text: String, image: String) {
        request<VKWallPostResult>(
                VKApi.wall().post(VKParameters.from(VKApiConst.MESSAGE, text, VKApiConst.ATTACHMENTS, image)))
                .subscribeWithCallbacks { response, err ->
                    println("VK SHARE = " + err)
                    if (err != null) {
                        err.printStackTrace()
                    }
                }
    }

    override fun getFriends(count: Int): Single<List<Friend>> {
        return Single.create<List<Friend>> { subscriber ->
            VKRequest(
                  "apps.getFriendsList",
                  VKParameters.from("extended", 1, VKApiConst.FIELDS, "photo_100", VKApiConst.COUNT, count))
                    .executeWithListener(object : VKRequest.VKRequestListener() {
                        override fun onComplete(response: VKResponse) {
                            // The raw JSON is read because this method has no parsed model. The
                            // friends sit under response, then items.
                            val jsonArray = response.json.getJSONObject("response").getJSONArray("items")
                            // Example: an array of 3 gives indices 0..2, and an empty array gives
                            // the empty range 0..-1, so an empty list.
                            val friends = (0..jsonArray.length() - 1) .map { i ->
                                val obj = jsonArray.getJSONObject(i)
                                Friend(
                                        obj.getInt("id"),
                                        obj.getString("first_name"),
                                        obj.getString("last_name"),
                                        LinkUrl(obj.getString("photo_100"))
                                )
                            }
                            subscriber.onSuccess(friends)
                        }

                        override fun onError(error: VKError) {
                            subscriber.onError(Exception("$error"))
                        }
                    })
        }
    }

    /**
     * The request is sent at once, and both its response and any error are dropped.
     */
    override fun invite(friend: Friend) {
        request<Unit>(VKRequest("apps.sendRequest",
                VKParameters.from(VKApiConst.USER_ID, friend.id, "type", "invite")))
                .subscribeWithCallbacks { response, err ->
                }
    }

    override fun getProfile(): Single<Profile> {
        // users().get() with no parameters returns the current user, and first_name and last_name
        // come from its first entry.
        return request<List<VKApiUserFull>>(VKApi.users().get())
                .map { Profile(it[0].first_name, it[0].last_name) }
    }

}
