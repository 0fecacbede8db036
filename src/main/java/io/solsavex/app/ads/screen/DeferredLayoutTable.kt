/*
 * Places the group's children by storing one closure per child that computes its bounds from the
 * group's current width and height, and running those closures on each layout() pass. fillChild
 * stretches a child over the group minus the given insets, and alignChild gives a Layout child its
 * preferred size and positions it by edge offsets. The closures read width and height only when
 * they run, so placements follow any resize of the group.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import java.util.HashMap

class DeferredLayoutTable : com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup() {
    private val pendingLayouts = HashMap<Actor, () -> Unit>()

    fun fillChild(child: Actor,
                  left: Float = 0f,
                  top: Float = 0f,
                  right: Float = 0f,
                  bottom: Float = 0f) {
        addActor(child)
        // The map is keyed by actor, so placing the same child again replaces its earlier closure.
        pendingLayouts +=
            child to {
                // Example: in an 800 by 600 group with left 10, right 20, top 5 and bottom 0, the
                // child gets x 10, y 0, width 770 and height 595.
                child.setBounds(left, bottom, width - left - right, height - bottom - top)
            }
    }

    fun <T> alignChild(child: T,
                       left: Float? = null,
                       top: Float? = null,
                       right: Float? = null,
                       bottom: Float? = null)
       where T : Actor, T : Layout =
        addActor(child).also {
            pendingLayouts +=
                child to {
                    child.setSize(child.prefWidth, child.prefHeight)
                    // left wins over right when both are given; with neither, the child is centred
                    // from width - child.prefWidth.
                    when {
                        left != null -> child.setX(left)
                        right != null -> child.setX(width - child.prefWidth - right)
                        else -> child.setX((width - child.prefWidth) / 2)
                    }
                    // Top is applied after bottom, so top decides Y when both are given; with
                    // neither, Y keeps its previous value.
                    if (bottom != null) {
                        child.setY(bottom)
                    }
                    if (top != null) {
                        child.setY(height - child.prefHeight - top)
                    }
                }
        }

    /**
     * Children that have no stored closure are left where they are.
     */
    override fun layout() {
        // apply the stored placement of every child that has one
        with(children) {
            (0 until size).forEach { i ->
                pendingLayouts[get(i)]?.invoke()
            }
        }
    }
}
