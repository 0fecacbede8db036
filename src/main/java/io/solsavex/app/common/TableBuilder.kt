/*
 * Fills a scene2d Table row by row. Each add method appends a new actor to the current row and
 * runs its init block, and nextRow starts a new row. padCell and sizeCell look up an actor's cell,
 * so they work only on actors already added.
 */
package io.solsavex.app.common

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.graphics.Color

class TableBuilder(
  val table: Table,
  val resources: AssetCache
) {

  inline fun addCell(init: Image.() -> Unit) {
    table.add(Image()).actor.init()
  }

  inline fun addLabel(init: Label.() -> Unit) {
    // Every label uses font.fnt from resources with Color.WHITE.
    val label = Label(null, Label.LabelStyle(resources.getFont("font.fnt"), Color.WHITE))
    table.add(label).actor.init()
  }

  fun Actor.padCell(left: Float = 0f, top: Float = 0f, right: Float = 0f, bottom: Float = 0f) {
    // Argument order is left, top, right, bottom; each defaults to 0.
    val cell = table.getCell(this) ; cell.padLeft(left); cell.padTop(top); cell.padRight(right); cell.padBottom(bottom)
  }

  fun Actor.sizeCell(width: Float, height: Float) {
    // Setting both the actor size and the cell's width and height stops layout from resizing the
    // actor.
    val cell = table.getCell(this); cell.actor.setSize(width, height); cell.width(width).height(height)
  }

  fun nextRow() {
    table.row()
  }

}
