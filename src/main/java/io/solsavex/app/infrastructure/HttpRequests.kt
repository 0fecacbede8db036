/*
 * Helpers for building signed API calls. A caller adds api_id and viewer_id with withApiParams,
 * signs with withSignature using the key from getAuthKey, and sends the result through
 * postRequest. The signature covers only the map it is given, so parameters added after signing
 * are not covered by it. Each public function only delegates to a private one.
 */
package io.solsavex.app.infrastructure

import com.badlogic.gdx.Net.HttpRequest
import com.badlogic.gdx.net.HttpRequestBuilder
import io.solsavex.app.common.JsonMapper
import io.solsavex.app.common.md5
import io.solsavex.app.common.withEntry
import io.solsavex.app.domain.AuthKey

internal fun postRequest(host: String, path: String, body: Any?) =
    buildRequest(host, path, body)

internal fun getAuthKey(): AuthKey =
    readStoredAuthKey()

internal fun withApiParams(params: Map<String, Any>) =
    addApiParams(params)

internal fun withSignature(params: Map<String, Any>, key: AuthKey) =
    addSignature(params, key)

/**
 * Returns the supplied default AuthKey when nothing is stored or the stored JSON is empty.
 */
private fun readStoredAuthKey() =
    Storage.load(AuthKey(""))

/**
 * A missing user id is sent as viewer_id 0, and both values are converted to strings.
 */
private fun addApiParams(params: Map<String, Any>): Map<String, Any> =
    params.withEntry("api_id", ServiceLocator.vk.getAppId().toString())
        .withEntry("viewer_id", (ServiceLocator.vk.getUserId() ?: 0).toString())

// Signs the parameters: "key=value" pairs sorted by key, joined, suffixed with the auth key and hashed.
private fun addSignature(params: Map<String, Any>, key: AuthKey): Map<String, Any> {
    // Sorting makes the signature independent of map order: {b=2, a=1} gives "a=1b=2" plus the
    // key.
    val items = params.toList().sortedBy { it.first }.map { "${it.first}=${it.second}" }
    // The sig entry is added after hashing, so it is never part of the signed string.
    return params.withEntry("sig", md5(items.joinToString("", "", key.value)))
}

/**
 * host and path form the URL, so path auth becomes /mobile_client/auth?api_version=2.7.0 on the
 * given host, and body is serialized by JsonMapper.
 */
private fun buildRequest(host: String, path: String, body: Any?): HttpRequest {
    // Every request is a JSON POST with a 5,000 ms timeout and a fixed api_version.
    return HttpRequestBuilder().newRequest().method("POST")
        .url("https://$host/mobile_client/$path?api_version=2.7.0")
        .header("Content-Type", "application/json")
        .header("Cache-Control", "no-cache")
        .content(JsonMapper.toJson(body))
        .timeout(5_000).build()
}
