/*
 * Module-internal menu event with no payload, so instances compare only by identity.
 */
package io.solsavex.app.domain

internal class LogoutClick : MenuEvent()
