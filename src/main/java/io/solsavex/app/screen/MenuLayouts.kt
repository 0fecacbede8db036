/*
 * Layout helpers for menu screens: horizontal centring at x 400, the share-record dialog and a
 * styled share button.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.createScope

/**
 * Centers the actor horizontally at x = 400 with its middle at the given y.
 */
fun placeCentered(actor: Actor, y: Float) {
    setCenterPosition(actor, y)
}

/**
 * The dialog content comes entirely from ResetDialogBuilder, built inside a fresh scope.
 */
fun GameScreen.showShareRecordDialog() {
    createScope { ResetDialogBuilder.buildDialogContent(this) }
}

/**
 * The size must be set before placeCentered, because centre alignment uses the current size. A
 * 278×60 button centred at (400, 128) has its lower-left corner at (261, 98).
 */
fun SceneContext.addShareButton(action: () -> Unit) {
    textButton {
        imageStyle {
            up = resources.getDrawable("sharebutton_normal.png")
            down = resources.getDrawable("sharebutton_pressed.png")
        }
        // The label's style is changed and then set again so the label applies the new font.
        val textStyle = style
        textStyle.font = resources.getFont("kabel-ultra")
        setStyle(textStyle)
        setFontScale(29.9f)
        labelCell.padLeft(40f)
        setText("ПОДЕЛИТЬСЯ")
        setSize(278f, 60f)
        // Puts the 278×60 button's center at (400, 128).
        placeCentered(this, 128f)
        onClick(action)
    }
}

// Places the actor's center at (400, y).
private fun setCenterPosition(actor: Actor, y: Float) {
    actor.setPosition(400f, y, Align.center)
}
