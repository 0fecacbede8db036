/*
 * Gives the app configuration its API server base URL.
 */
package io.solsavex.app.platform

import io.solsavex.app.infrastructure.AppConfig

/**
 * The URL has no scheme, so callers of baseUrl add it themselves.
 */
object ApiServer : AppConfig {
    override val baseUrl: String = "api2.app.example"
}
