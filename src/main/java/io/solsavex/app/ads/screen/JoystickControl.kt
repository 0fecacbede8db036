/*
 * Turns touches anywhere over the parent into a virtual joystick with a boost button. Pointer 0
 * sets the base where it lands and drags the stick inside the base radius, while pointer 1 holds
 * the boost at its own spot. The listener only updates state. draw renders that state and fires
 * drawEvent each frame while pointer 0 is down, and boostEvent fires on both boost press and
 * release, so listeners read isBoosting.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Vector2
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.InputListener
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import io.solsavex.app.common.AssetCache
import io.solsavex.app.common.ObservableValue

class JoystickControl(resources: AssetCache) : Widget() {

    private val baseSprite = resources.getDrawable("joystik_body.png")
    private val stickSprite = resources.getDrawable("joystik_movestick.png")
    private val boostSprite = resources.getDrawable("joystick_speedup.png")

    private var touching = false
    private var boosting = false
    private val basePos = Vector2()
    private val stickPos = Vector2()
    private val baseRadius = 60f
    private val baseSize = baseRadius * 2f
    private val stickRadius = 25f
    private val stickSize = stickRadius * 2f
    private var boostX = 0f
    private var boostY = 0f
    val isBoosting get() = boosting
    val drawEvent = ObservableValue(Unit)
    val boostEvent = ObservableValue(Unit)

    /**
     * Normalized offset per axis in the range -1 to 1, since the stick stays within baseRadius; a
     * stick 30 px right of the base gives 30 / 60 = 0.5.
     */
    val stickDeltaX get() = (stickPos.x - basePos.x) / baseRadius
    val stickDeltaY get() = (stickPos.y - basePos.y) / baseRadius

    init {
        setFillParent(true)
        // The first pointer steers the stick, the second one holds the boost
        addListener(object : InputListener() {
            override fun touchDown(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int): Boolean {
                if (pointer == 0) {
                    touching = true
                    basePos.set(x, y)
                    stickPos.set(x, y)
                } else if (pointer == 1) {
                    boosting = true
                    boostX = x
                    boostY = y
                    boostEvent.update(Unit)
                }
                // Every pointer is claimed because scene2d sends touchDragged and touchUp only to
                // listeners that returned true from touchDown.
                return true
            }

            override fun touchUp(event: InputEvent?, x: Float, y: Float, pointer: Int, button: Int) {
                if (pointer == 0) {
                    touching = false
                } else if (pointer == 1) {
                    boosting = false
                    boostEvent.update(Unit)
                }
            }

            override fun touchDragged(event: InputEvent?, x: Float, y: Float, pointer: Int) {
                if (pointer == 0)
                    // Clamps the offset from the base rather than the absolute position: base
                    // (100,100) dragged to (200,100) gives offset 100, limited to 60, so the stick
                    // sits at (160,100).
                    stickPos.set(x - basePos.x, y - basePos.y).limit(baseRadius).add(basePos)
            }
        })
    }

    override fun draw(batch: Batch, parentAlpha: Float) {
        super.draw(batch, parentAlpha)

        if (touching) {
            drawEvent.update(Unit)
            baseSprite.draw(batch, basePos.x - baseSize / 2f, basePos.y - baseSize / 2f, baseSize, baseSize)
            stickSprite.draw(batch, stickPos.x - stickSize / 2f, stickPos.y - stickSize / 2f, stickSize, stickSize)
            // Nested inside touching, so holding boost alone draws nothing.
            if (boosting) {
                boostSprite.draw(batch, boostX - baseSize / 2f, boostY - baseSize / 2f, baseSize, baseSize)
            }
        }
    }
}
