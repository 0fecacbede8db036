package io.solsavex.app.domain

/**
 * The length achievements, for a snake of this length.
 */
class CodeState(val length: Int) : SkinBase()
