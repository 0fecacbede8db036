/*
 * Enumerates three outcome states: Success, Failed and NoReady.
 */
package io.solsavex.app.domain

enum class Status {
    Success, Failed, NoReady
}
