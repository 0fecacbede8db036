/*
 * Nick outcomes that setNick and checkNickUsage post on the event hub.
 */
package io.solsavex.app.domain

/**
 * The nick state posted on the event hub; undefined until a check reports.
 */
enum class NickResult {
    undefined, used, error
}
