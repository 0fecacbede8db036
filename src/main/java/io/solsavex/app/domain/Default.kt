package io.solsavex.app.domain

/**
 * The become-VIP achievement.
 */
object Default : SkinBase()
