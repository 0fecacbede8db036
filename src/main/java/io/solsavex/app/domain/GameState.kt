/*
 * Sealed game states, where only GameEnded carries data: its end Date.
 */
package io.solsavex.app.domain

import java.util.Date

sealed class GameState

class GameEnded(val ended: Date) : GameState()

object Waiting : GameState()

object Running : GameState()

object Finished : GameState()
