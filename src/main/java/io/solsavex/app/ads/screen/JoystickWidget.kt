package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.o
import com.badlogic.gdx.f.a.f
import com.badlogic.gdx.f.a.g
import com.badlogic.gdx.graphics.g2d.a_2
import io.solsavex.app.common.AssetCache
import io.solsavex.app.common.Signal

/**
 * Drawn by the parent widget; the stick moves while one pointer is held, and a quick second tap
 * holds a boost until release.
 */
class JoystickWidget(resources: AssetCache) : o() {
    private val bodyRegion = resources.getDrawable("joystik_body.png")
    private val stickRegion = resources.getDrawable("joystik_movestick.png")
    private val boostRegion = resources.getDrawable("joystick_speedup.png")

    private val origin = com.badlogic.gdx.math.k()
    private val current = com.badlogic.gdx.math.k()

    private val maxRadius = 45f
    private val maxDiameter = maxRadius * 2
    private val stickRadius = 25f
    private val stickDiameter = stickRadius * 2


    val moveEvent = Signal<Unit>(Unit)
    val boostEvent = Signal<Unit>(Unit)

    /**
     * -1 means no pointer is held. Each new touch takes over, so later drag and release events
     * from the earlier pointer are ignored.
     */
    private var activePointer = -1

    private var boosting = false

    val isBoosting: Boolean get() = boosting

    private var lastTapTime = 0L


    /**
     * Offset of current from origin divided by maxRadius, so an offset of 22.5 gives 0.5.
     */
    val normalizedX: Float get() = (current.d - origin.d) / maxRadius
    val normalizedY: Float get() = (current.e - origin.e) / maxRadius


    init {
        f(true)
        a(object : g() {
            override fun a(event: f, x: Float, y: Float, pointer: Int, button: Int): Boolean {

                // A second tap within 500 ms starts boosting until the pointer is released
                if (System.currentTimeMillis() - lastTapTime < 500) {
                    boosting = true
                    // Fired on both start and end of a boost with no payload. Listeners read
                    // isBoosting to tell which.
                    boostEvent.emit(Unit)
                }

                lastTapTime = System.currentTimeMillis()

                activePointer = pointer
                current.a(x - origin.d, y - origin.e).b(maxRadius).c(origin)
                return true
            }

            override fun a(event: f, x: Float, y: Float, pointer: Int) {
                if (pointer == activePointer) {
                    current.a(x - origin.d, y - origin.e).b(maxRadius).c(origin)
                }
            }

            override fun b(event: f, x: Float, y: Float, pointer: Int, button: Int) {
                if (activePointer == pointer) {
                    activePointer = -1

                    // Only the pointer that is held at release time ends a boost.
                    if (isBoosting) {
                        boosting = false
                        boostEvent.emit(Unit)
                    }

                }
            }
        })

    }

    // Keeps the stick origin in the center of the widget
    override fun x() {
        origin.a(k() / 2, l() / 2)
    }

    // Notifies movement listeners once per drawn frame
    override fun a(batch: a_2, f: Float) {
        super.a(batch, f)
        // Fires even when the stick is still, so listeners poll normalizedX and normalizedY each
        // frame.
        moveEvent.emit(Unit)
    }

}
