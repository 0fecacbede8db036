/*
 * Entity pairing a list of Skin with a list of nested Category entities, each holding a name and
 * title.
 */
package io.solsavex.app.domain

import io.solsavex.app.Skin
import io.solsavex.app.infrastructure.Entity

class SkinsConfig(val skins: List<Skin>, val categories: List<Category>) : Entity {
    class Category(val name: String, val title: String) : Entity
}
