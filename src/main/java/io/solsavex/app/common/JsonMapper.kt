/*
 * Wraps one shared Gson instance that parses JSON into Entity subtypes, by KClass or reified type,
 * and serializes any value.
 */
package io.solsavex.app.common

import com.google.gson.Gson
import io.solsavex.app.infrastructure.Entity
import kotlin.reflect.KClass

object JsonMapper {
    private val gson = Gson()
    fun <T : Entity> fromJson(type: KClass<T>, json: String) : T = gson.fromJson(json, type.java)
    inline fun <reified T : Entity> fromJson(json: String) : T = fromJson(T::class, json)
    fun toJson(data : Any?) = gson.toJson(data)
}
