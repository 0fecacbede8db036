/*
 * Schedules text for a given date under an integer id.
 */
package io.solsavex.app.infrastructure

import java.util.Date

interface Timers {

    fun schedule(id: Int, date: Date, text: String)

}
