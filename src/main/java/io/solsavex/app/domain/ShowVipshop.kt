/*
 * Internal menu event carrying no data, so equals compares only object identity.
 */
package io.solsavex.app.domain

internal class ShowVipshop : MenuEvent()
