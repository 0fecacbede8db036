/*
 * Singleton menu event, so every use shares one instance and always compares equal to itself.
 */
package io.solsavex.app.domain

internal object SkinshopClick : MenuEvent()
