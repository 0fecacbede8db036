package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b
import java.util.HashMap

class DeferredLayoutTable : com.badlogic.gdx.f.a.b.p() {
    /**
     * Keyed by child, so adding the same child again replaces its stored placement instead of
     * adding a second one.
     */
    private val pendingLayouts = HashMap<b, () -> Unit>()

    fun fillChild(child: b,
                  left: Float = 0f,
                  top: Float = 0f,
                  right: Float = 0f,
                  bottom: Float = 0f) {
        b(child)
        pendingLayouts +=
            child to {
                // The size is read when the closure runs: insets of 10 on every side of a 100 by
                // 60 container give 80 by 40.
                child.a(left, bottom, k() - left - right, l() - bottom - top)
            }
    }

    fun <T> alignChild(child: T,
                       left: Float? = null,
                       top: Float? = null,
                       right: Float? = null,
                       bottom: Float? = null)
       where T : b, T : com.badlogic.gdx.f.a.c.h =
        b(child).also {
            pendingLayouts +=
                child to {
                    child.c(child.I(), child.J())
                    // left wins over right when both are given; with neither, the child is centred
                    // from k() - child.I().
                    when {
                        left != null -> child.b(left)
                        right != null -> child.b(k() - child.I() - right)
                        else -> child.b((k() - child.I()) / 2)
                    }
                    if (bottom != null) {
                        child.c(bottom)
                    }
                    // top is applied after bottom, so when both are given top decides the final
                    // position.
                    if (top != null) {
                        child.c(l() - child.J() - top)
                    }
                }
        }

    /**
     * Children never passed to fillChild or alignChild have no entry and are skipped.
     */
    override fun c_() {
        // apply the stored placement of every child that has one
        with(A()) {
            (0 until b).forEach { i ->
                pendingLayouts[a(i)]?.invoke()
            }
        }
    }
}
