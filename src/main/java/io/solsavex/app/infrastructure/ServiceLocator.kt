/*
 * Global holder for platform services; each lateinit property must be assigned before it is first
 * read, or the read throws UninitializedPropertyAccessException.
 */
package io.solsavex.app.infrastructure

import com.badlogic.gdx.Preferences
import io.solsavex.app.domain.ProductRepository

object ServiceLocator {

    lateinit var timers: Timers

    lateinit var vk: VkApi

    lateinit var config: AppConfig

    lateinit var preferences: Preferences

    lateinit var analytics: Analytics

    lateinit var billing: ProductRepository
}
