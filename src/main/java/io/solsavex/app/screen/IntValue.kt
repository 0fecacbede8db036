package io.solsavex.app.screen

/** Контейнер для значения Int. */
internal class IntValue(val value: Int)
