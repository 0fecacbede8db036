/*
 * Matched in checkNickUsage: free and usedByMe go on to play, and used is posted as a result.
 */
package io.solsavex.app.domain

/**
 * The server's answer to a nick check; its reply string must equal a constant name.
 */
enum class NickUsage {
    free, usedByMe, used
}
