/*
 * Supplies one configuration value, the base URL string.
 */
package io.solsavex.app.infrastructure

interface AppConfig {

    val baseUrl: String
}
