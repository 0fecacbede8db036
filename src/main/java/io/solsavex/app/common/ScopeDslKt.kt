package io.solsavex.app.common

import com.badlogic.gdx.f.a.b.h
import com.badlogic.gdx.f.a.b.p

/**
 * Root scope: children go into stage.root.
 */
inline fun GameScreen.createScope(init: SceneContext.() -> Unit) {
  SceneContext(
    env = this,
    app = app,
    parent = stage.root,
    resources = sceneRoot,
    stage = stage
  ).init()
}

fun SceneContext.runWithDelay(duration: Int = 1000, action: SceneContext.() -> Unit) {
  // After the delay, parent.z() runs first, then action runs with this scope.
  group { delay(this, duration) { parent.z(); action() } }
}

fun SceneContext.replaceView(view: h) {
  parent.z(); parent.b(view)
}

fun SceneContext.row(spacing: Float, init: SceneContext.() -> Unit) {
  val row = object : p() {
    override fun c_() {
      // Only children with positive width count as fixed space.
      val items = A().filter { it.k() > 0 }
      val space = items.map { it.k() }.sum()
      // E.g. k()=300, fixed widths 100, spacing 10, A().b=3: 300-100-20 = 180.
      val otherSpace = k() - space - spacing * (A().b - 1)
      var accumulated = 0f
      A().forEach {
        // A child with zero width takes this branch but adds nothing to space.
        if (it.k() >= 0) {
          at(it, accumulated, l() / 2, it.k(), it.l(), 8)
        } else {
          at(it, accumulated, l() / 2, otherSpace, l(), 8)
        }
        accumulated += it.k() + spacing
      }

    }
  }
  parent.b(row)
  // Whatever init adds goes into the row, not the outer parent.
  SceneContext(
    env = env,
    app = app,
    parent = row,
    resources = resources,
    stage = stage
  ).init()
}
