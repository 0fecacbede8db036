/*
 * Reports its current width and height as its preferred size.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup

internal class PrefSizeContainer : WidgetGroup() {
    override fun getPrefWidth() = width

    override fun getPrefHeight() = height
}
