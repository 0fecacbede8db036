/*
 * Holds a friend's numeric id, name, surname and avatar link.
 */
package io.solsavex.app.domain

class Friend(
        val id: Int,
        val name: String,
        val surname: String,
        val avatar: LinkUrl
)
