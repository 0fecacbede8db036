/*
 * Holds a KillEffect list. findById scans context.entities.entries linearly and returns the first
 * entry whose id matches, or null.
 */
package io.solsavex.app.cache

import io.solsavex.app.ball.KillEffect

class NodeList {
    val entries = ArrayList<KillEffect>()

    fun findById(context: GameContext, id: Int): KillEffect? {
        for (i in 0 until context.entities.entries.size) {
            val entry = context.entities.entries[i]
            if (entry.id == id) return entry
        }

        return null
    }
}
