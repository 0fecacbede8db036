/*
 * Abstracts the VK social API. It covers login, logout and session state, posting and friend
 * invites, and asynchronous friend, profile and user-image lookups that return rx Singles.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.domain.Friend
import io.solsavex.app.domain.LinkUrl
import io.solsavex.app.domain.Profile
import io.solsavex.app.domain.Token

interface VkApi {

    fun getAppId(): Int

    fun getUserId(): Int?

    fun isLoggedIn(): Boolean

    fun post(text: String, attachment: String)

    fun invite(friend: Friend)

    fun getFriends(count: Int): rx.Single<List<Friend>>

    fun getUserImage(): rx.Single<LinkUrl>

    fun login(): rx.Single<Token>

    fun logout()

    fun getProfile(): rx.Single<Profile>
}
