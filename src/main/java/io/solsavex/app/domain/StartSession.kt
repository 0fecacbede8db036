/*
 * Menu event without payload, so two instances are never equal to each other.
 */
package io.solsavex.app.domain

class StartSession : MenuEvent()
