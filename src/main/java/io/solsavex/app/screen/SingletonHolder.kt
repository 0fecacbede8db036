package io.solsavex.app.screen

/**
 * Posted on the event hub as a signal; only its class matters.
 */
internal object SingletonHolder
