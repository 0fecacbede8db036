/*
 * Bundles VK social actions. It loads invitable friends from the game config's list, posts the
 * stored best length with a fixed photo attachment, and opens the group or VK games page through
 * Gdx.net.
 */
package io.solsavex.app.domain

import com.badlogic.gdx.Gdx
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage
import io.solsavex.app.infrastructure.requireGameConfig

object SocialActions {
    fun loadInvitableFriends() =
            ServiceLocator.vk.getFriends(requireGameConfig().invitefriends_list)

    fun shareBestLength() {
        ServiceLocator.vk.post("Я смог набрать ${
        Storage.load(UserBestLength(0)).length
        } в Слизарио! А сколько сможешь набрать ты? https://new.vk.com/app0000000?utm_source=new_record",
                "photo-000000000_000000000")
    }

    fun openGroupPage() {
        // The click is reported to analytics before the browser is asked to open the page.
        AnalyticsEventMapper.onMenuEvent(GroupClick())
        Gdx.net.openURI("https://vk.com/example_group")
    }

    fun openVkGamesPage() = Gdx.net.openURI("https://vk.com/vkgames")
}
