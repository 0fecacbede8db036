package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

/**
 * As a data class, copy() can change one field and keep the rest; equality compares all nine
 * fields.
 */
data class UserInfo(
    val options: Options,
    val skins: List<Int>,
    val id: Long,
    val nick: String,
    val record: Long,
    val coins: Int,
    val vip: Boolean,
    val vipEnd: Long,
    val rooms: List<Room>
) : Entity {
    /**
     * Holds only the skin id, as an Int.
     */
    data class Options(val skin: Int) : Entity
    /**
     * Shares its simple name with io.solsavex.app.domain.Room but is a separate type with extra
     * fields.
     */
    data class Room(val endpoint: String, val serverName: String, val users: Int) : Entity
}
