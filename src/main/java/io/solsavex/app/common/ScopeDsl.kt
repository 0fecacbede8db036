/*
 * Scene-building scopes for the UI. createScope starts at the stage root, and row nests content
 * under a group of its own. Every SceneContext carries the same env, app, resources and stage;
 * only parent differs, and parent is where actors added inside init land. rebuildEvery and
 * replaceView clear a scope's parent and refill it.
 */
package io.solsavex.app.common

import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align

/**
 * Root scope: children go into stage.root.
 */
inline fun GameScreen.createScope(init: SceneContext.() -> Unit) {
  SceneContext(
    env = this,
    app = app,
    parent = stage.root,
    resources = assets,
    stage = stage
  ).init()
}

fun SceneContext.rebuildEvery(period: Int = 1000, action: SceneContext.() -> Unit) {
  // Every period ms, parent.clearChildren() runs first, then action runs with this scope.
  group { parent.repeatEvery(period) { parent.clearChildren(); action() } }
}

/**
 * Leaves view as parent's only child and drops every earlier child from parent.
 */
fun SceneContext.replaceView(view: ScrollPane) {
  parent.clearChildren(); parent.addActor(view)
}

/**
 * A horizontal row whose positive-width children keep their widths and whose other children share
 * the width that is left.
 */
fun SceneContext.row(spacing: Float, init: SceneContext.() -> Unit) {
  val row = object : WidgetGroup() {
    override fun layout() {
      // Only children with positive width count as fixed space.
      val items = children.filter { it.width > 0 }
      val space = items.map { it.width }.sum()
      // E.g. width=300, fixed widths 100, spacing 10, children.size=3: 300-100-20 = 180.
      val otherSpace = width - space - spacing * (children.size - 1)
      var accumulated = 0f
      children.forEach {
        // A child left out of space (width 0 or less) takes the leftover space.
        if (it.width > 0) {
          it.setBounds(accumulated, height / 2, it.width, it.height, Align.left)
        } else {
          it.setBounds(accumulated, height / 2, otherSpace, height, Align.left)
        }
        // it.width is read after setBounds, so a flexible child advances the next x by otherSpace
        // plus spacing; with the 180 above, a first flexible child moves x from 0 to 190.
        accumulated += it.width + spacing
      }

    }
  }
  // The row is attached to the outer parent before init fills it.
  parent.addActor(row)
  // Whatever init adds goes into the row, not the outer parent.
  SceneContext(
    env = env,
    app = app,
    parent = row,
    resources = resources,
    stage = stage
  ).init()
}
