/*
 * Game event with no fields, so two instances are never equal unless they are the same object.
 */
package io.solsavex.app.domain

class RoundFps : GameEvent()
