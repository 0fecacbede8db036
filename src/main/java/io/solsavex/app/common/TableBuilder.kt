package io.solsavex.app.common

import com.badlogic.gdx.f.a.b.f
import com.badlogic.gdx.f.a.b.g
import com.badlogic.gdx.f.a.b.j
import com.badlogic.gdx.f.a.b_2
import com.badlogic.gdx.graphics.Color

class TableBuilder(
  val table: j,
  val resources: AssetCache
) {

  inline fun addCell(init: f.() -> Unit) {
    table.d(f()).a().init()
  }

  inline fun addLabel(init: g.() -> Unit) {
    // Every label uses font.fnt from resources with Color.c.
    val label = g(null, g.a_2(resources.getFont("font.fnt"), Color.c))
    table.d(label).a().init()
  }

  fun b_2.padCell(top: Float = 0f, left: Float = 0f, bottom: Float = 0f, right: Float = 0f) {
    // Argument order is top, left, bottom, right; each defaults to 0.
    val cell = table.e(this) ; cell.e(top); cell.d(left); cell.g(bottom); cell.f(right)
  }

  fun b_2.sizeCell(width: Float, height: Float) {
    val cell = table.e(this); cell.a().c(width, height); cell.b(width).c(height)
  }

  fun packTable() {
    table.b_()
  }

}
