package io.solsavex.app.screen

/**
 * Private to this file, so no other file can reference it.
 */
private object SingletonHolder
