/*
 * Persists Entity values as JSON strings in the shared preferences, keyed by the runtime class
 * name, and reads them back through JsonMapper. save writes and then flushes, and saveAndBroadcast
 * then posts the same value to the hub. The loads treat an empty stored string as nothing saved.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.common.JsonMapper
import kotlin.reflect.KClass

object Storage {
    fun save(value: Entity) =
        ServiceLocator.preferences.putString(value.className, value.toJson).flush()

    fun saveAndBroadcast(value: Entity, broadcast: EventHub) {
        save(value)
        broadcast.post(value)
    }

    /**
     * Falls back to default both when no string is stored and when parsing yields null.
     */
    fun <T : Entity> load(default: T): T =
        ServiceLocator.preferences.getString(default.className)
            .let { toType(it, default.javaClass.kotlin) } ?: default

    /**
     * The key comes from typeKey, which matches className when the saved instance's runtime class
     * is exactly T.
     */
    inline fun <reified T : Entity> load(): T? =
        ServiceLocator.preferences.getString(typeKey(T::class))
            .let { toType(it, T::class) }

    /**
     * Saves default when nothing is stored yet, so later loads find it.
     */
    fun <T : Entity> loadOrSave(default: T): T =
        ServiceLocator.preferences.getString(default.className)
            .let { toType(it, default.javaClass.kotlin) } ?: default.also { save(it) }

    fun typeKey(type: KClass<*>): String = type.java.name

    private val Any.className: String
        get() = javaClass.name

    private val Any.toJson: String
        get() = JsonMapper.toJson(this)

    /**
     * libGDX getString returns an empty string for a missing key, so that case maps to null rather
     * than being parsed.
     */
    fun <T : Entity> toType(json: String, type: KClass<T>): T? =
        if (json == "") null else JsonMapper.fromJson(type, json)
}
