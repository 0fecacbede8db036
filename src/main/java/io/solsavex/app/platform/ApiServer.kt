package io.solsavex.app.platform

import io.solsavex.app.infrastructure.AppConfig

object ApiServer : AppConfig {
    /**
     * Host name only, with no scheme or path.
     */
    override fun getBaseUrl(): String = "api2.app.example"
}
