/*
 * Turns texture keys into resource names; getCoinTexture's index lookup and the other helpers all
 * reach the overridden get, so entries put into the map are never returned by them.
 */
package io.solsavex.app.cache

import io.solsavex.app.ui.ResourceName

class TextureRegistry {
    val textureMap = TextureMap()

    class TextureMap: HashMap<String, ResourceName>() {

        fun getCoinTexture() = this["coin2"]

        // Every key resolves to its ".png" resource, whatever the map holds
        override fun get(key: String): ResourceName {
            return ResourceName("${key}.png")
        }

        fun getSceneBackground() = get("sceneBg")

        fun getMinimapBackground() = get("minimap-bg")

        fun getBoostedMinimapBackground() = get("minimap-bg-boost")

        fun getMinimapLocator() = get("minimap-locator")
    }
}
