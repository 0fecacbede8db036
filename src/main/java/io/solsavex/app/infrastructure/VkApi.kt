package io.solsavex.app.infrastructure

import io.solsavex.app.domain.Friend
import io.solsavex.app.domain.LinkUrl
import io.solsavex.app.domain.Profile
import io.solsavex.app.domain.Token

interface VkApi {

    val appId: Int

    /**
     * When this is null, request parameters send viewer_id as 0.
     */
    val viewerId: Int?

    val isAuthorized: Boolean

    fun saveSetting(key: String, value: String)

    fun sendMessage(friend: Friend)

    fun fetchMessages(count: Int): d.g<List<Friend>>

    val profilePhoto: d.g<LinkUrl>

    val account: d.g<Token>

    fun logout()

    val profile: d.g<Profile>
}
