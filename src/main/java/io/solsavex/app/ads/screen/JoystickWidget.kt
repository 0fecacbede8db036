/*
 * Turns touches anywhere on a full-screen widget into a virtual joystick: touchDown and
 * touchDragged clamp the pointer's offset from the widget's center to a 45-unit circle and store
 * it in current, which normalizedX and normalizedY expose as fractions of that radius. layout must
 * place origin before offsets mean anything. A second touchDown within 500 ms turns boosting on
 * until the tracking pointer lifts, firing boostEvent at both changes. moveEvent fires every drawn
 * frame so listeners can poll the axes.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import io.solsavex.app.common.AssetCache
import io.solsavex.app.common.ObservableValue

class JoystickWidget(resources: AssetCache) : Widget() {
    private val bodyRegion = resources.getDrawable("joystik_body.png")
    private val stickRegion = resources.getDrawable("joystik_movestick.png")
    private val boostRegion = resources.getDrawable("joystick_speedup.png")

    private val origin = Vector2()
    private val current = Vector2()

    private val maxRadius = 45f
    private val maxDiameter = maxRadius * 2
    private val stickRadius = 25f
    private val stickDiameter = stickRadius * 2


    /**
     * Both events carry Unit, so listeners read normalizedX, normalizedY or isBoosting rather than
     * the payload.
     */
    val moveEvent = ObservableValue<Unit>(Unit)
    val boostEvent = ObservableValue<Unit>(Unit)

    /**
     * -1 means no pointer is steering; each touchDown takes over, so only the latest pointer's
     * drags and release count.
     */
    private var activePointer = -1

    private var boosting = false

    val isBoosting: Boolean get() = boosting

    private var lastTapTime = 0L


    val normalizedX: Float get() = (current.x - origin.x) / maxRadius
    val normalizedY: Float get() = (current.y - origin.y) / maxRadius


    init {
        setFillParent(true)
        addListener(object : InputListener() {
            override fun touchDown(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int): Boolean {

                // A second tap within 500 ms starts boosting until the pointer is released
                if (System.currentTimeMillis() - lastTapTime < 500) {
                    boosting = true
                    boostEvent.update(Unit)
                }

                lastTapTime = System.currentTimeMillis()

                activePointer = pointer
                // For example, a touch 90 units right of origin gives offset (90, 0), limited to
                // (45, 0), so normalizedX becomes 1.
                current.set(x - origin.x, y - origin.y).limit(maxRadius).add(origin)
                // Returning true makes this listener receive the matching drag and up events for
                // this pointer.
                return true
            }

            override fun touchDragged(event: InputEvent, x: Float, y: Float, pointer: Int) {
                if (pointer == activePointer) {
                    current.set(x - origin.x, y - origin.y).limit(maxRadius).add(origin)
                }
            }

            override fun touchUp(event: InputEvent, x: Float, y: Float, pointer: Int, button: Int) {
                if (activePointer == pointer) {
                    activePointer = -1

                    if (isBoosting) {
                        boosting = false
                        boostEvent.update(Unit)
                    }

                }
            }
        })

    }

    // Keeps the stick origin in the center of the widget
    override fun layout() {
        origin.set(width / 2, height / 2)
    }

    // Notifies movement listeners once per drawn frame
    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)
        moveEvent.update(Unit)
    }

}
