/*
 * Field-less game event, so separate instances count as different under equals.
 */
package io.solsavex.app.domain

class RoundStart : GameEvent()
