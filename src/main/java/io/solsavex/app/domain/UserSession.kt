/*
 * Manages the session around the VK login. Logout reports the click, logs out of VK, removes the
 * stored UserInfo and flushes preferences so the removal persists.
 */
package io.solsavex.app.domain

import rx.Single
import io.solsavex.app.infrastructure.Api
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage

object UserSession {

    fun logout() {
        AnalyticsEventMapper.onMenuEvent(LogoutClick())
        ServiceLocator.vk.logout()
        val preferences = ServiceLocator.preferences
        preferences.remove(Storage.typeKey(UserInfo::class))
        preferences.flush()
    }

    fun getCoins(): IdHolder = IdHolder(
            if (isLoggedIn()) {
                // Even when logged in, missing user info yields 0 coins.
                currentUserInfo?.coins ?: 0
            } else {
                0
            }
    )

    fun isLoggedIn() = ServiceLocator.vk.isLoggedIn()

    /**
     * When logged out, nothing is fetched and a completed Single is returned. Otherwise, the
     * fetched UserInfo is saved.
     */
    fun refreshUserInfo(): Single<Unit> = if (isLoggedIn()) {
        Api.getUserInfo().map { Storage.save(it) }
    } else {
        Single.just(Unit)
    }
}
