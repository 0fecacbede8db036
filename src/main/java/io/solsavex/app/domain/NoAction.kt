package io.solsavex.app.domain

/**
 * The login-with-VK achievement.
 */
object NoAction : SkinBase()
