/*
 * Derived settings read from the stored GameConfig: a menu free-coins cooldown and the ad-after
 * thresholds, which differ for logged-in users. Each property re-reads preferences and converts
 * the stored JSON through loadGameConfig. A GameConfig must therefore be saved before any of them
 * is read, or requireGameConfig throws.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.Amount
import io.solsavex.app.common.minutes
import io.solsavex.app.common.seconds
import io.solsavex.app.domain.GameConfig
import io.solsavex.app.domain.UserSession

/**
 * The stored menufreecoins_T value is taken as minutes.
 */
internal val menuFreeCoinsCooldown: Amount
    get() = requireGameConfig().menufreecoins_T.minutes()

/**
 * Logged-in users get the inac_ values, others the noac_ ones; config is re-read from preferences
 * on every access.
 */
internal val adAfterMinRounds: Int
    get() = when (UserSession.isLoggedIn()) {
        true -> requireGameConfig().inac_ad_after_minround
        else -> requireGameConfig().noac_ad_after_minround
    }

internal val adAfterVersion: Float
    get() = when (UserSession.isLoggedIn()) {
        true -> requireGameConfig().inac_ad_after_ver
        else -> requireGameConfig().noac_ad_after_ver
    }

/**
 * Stored as seconds and converted to an Amount on each read.
 */
internal val adAfterTimeout: Amount
    get() = when (UserSession.isLoggedIn()) {
        true -> requireGameConfig().inac_ad_after_timeout.seconds()
        else -> requireGameConfig().noac_ad_after_timeout.seconds()
    }

/**
 * Throws NullPointerException when no GameConfig is stored; loadGameConfig returns null instead.
 */
internal fun requireGameConfig() =
    loadGameConfig()!!

internal fun loadGameConfig(): GameConfig? =
    ServiceLocator.preferences.getString(Storage.typeKey(GameConfig::class))
        .let { Storage.toType(it, GameConfig::class) }
