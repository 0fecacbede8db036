/*
 * Enum of three authorization states: NotAuthorized, EndRecord and End, in that declared order.
 */
package io.solsavex.app.domain

enum class AuthState {
    NotAuthorized, EndRecord, End

}
