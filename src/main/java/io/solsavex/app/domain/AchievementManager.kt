/*
 * Turns achievements into analytics unlock calls that each return a Single.
 * checkBestLengthAchievement reads the stored best length from preferences, wraps it in a
 * CodeState and subscribes to its unlock. If toType yields null, nothing happens.
 */
package io.solsavex.app.domain

import rx.Single
import io.solsavex.app.common.subscribeQuietly
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.Storage

object AchievementManager {
    fun checkBestLengthAchievement() {
        val bestLength = Storage.toType(ServiceLocator.preferences.getString(Storage.typeKey(UserBestLength::class)),
                UserBestLength::class)

        bestLength?.let { unlock(CodeState(it.length)).subscribeQuietly() }
    }

    fun unlock(achievement: SkinBase) = when (achievement) {
        Default -> ServiceLocator.analytics.unlockAchievement("achievement_become_vip")
        NoAction -> ServiceLocator.analytics.unlockAchievement("achievement_login_with_vk")
        is CodeState -> {
            // Length picks the tier. For example, 4500 falls in 1000..9999, so the 1k unlock runs
            // and then chains into unlockLength. Below 1000, an already completed
            // Single.just(Unit) is returned without any analytics call.
            when (achievement.length) {
                in 0..999 -> Single.just(Unit)
                in 1000..9999 -> ServiceLocator.analytics.unlockAchievement("achievement_get_length_1k")
                        .flatMap { unlockLength(achievement) }
                in 10000..99999 -> ServiceLocator.analytics.unlockAchievement("achievement_get_length_10k")
                        .flatMap { unlockLength(achievement) }
                else -> ServiceLocator.analytics.unlockAchievement("achievement_get_length_100k")
            }
        }
    }

    private fun unlockLength(achievement: CodeState): Single<Unit> = Single.just(Unit)
}
