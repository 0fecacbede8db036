/*
 * Entity holding one endpoint string; it is a separate type from the nested UserInfo.Room.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class Room(endpoint: String) : Entity {
    val endpoint: String

    init {
        this.endpoint = endpoint
    }
}
