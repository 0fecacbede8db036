/*
 * Builds the nickname text field. It starts with the value from getNick and sends the full text to
 * setNick on every keystroke. It recolours itself whenever a NickResult event arrives on
 * env.eventHub. setTextColor is the internal entry point to the same recolouring and works on any
 * TextField.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.NickResult
import io.solsavex.app.domain.getNick
import io.solsavex.app.domain.setNick

internal fun SceneContext.addNameField() {
    group {
        setBounds(235f, 250f, 330f, 47f)
        textField {
            configure {
                background = resources.getDrawable("edit.png")
                background.leftWidth = 20.0f
                fontColor = Color.BLACK
                // This colour applies to the hint text, which is shown only while the field is
                // empty.
                messageFontColor = Color.LIGHT_GRAY
                font = resources.getFont("font.fnt")
            }
            setSize(330.0f, 47.0f)
            setMessageText("Введите имя")
            setText(getNick())
            // The field refuses characters beyond 10, so setNick never receives more than 10
            // characters from typing.
            setMaxLength(10)
            setTextFieldListener(object : TextField.TextFieldListener {
                override fun keyTyped(field: TextField, typed: Char) {
                    // Every typed character sends the whole current field text to setNick, so the
                    // stored nick follows each keystroke.
                    setNick(env, field.text)
                }
            })
            with(env.eventHub) {
                // Recolour the field whenever the nick check reports a result
                subscribe(NickResult::class) {
                    // Any result other than undefined counts as rejected and switches the text
                    // colour.
                    setTextColor(this@textField, it != NickResult.undefined)
                }
            }
        }
    }
}

private fun applyTextColor(textField: TextField, rejected: Boolean) {
    val color = if (rejected) Color.RED else Color.BLACK
    val style = textField.style
    // The style is reapplied only when the colour actually changes, so repeated identical results
    // do no extra work.
    if (style.fontColor != color) {
        style.fontColor = color
        // setStyle makes the field apply the style whose fontColor was just changed.
        textField.setStyle(style)
    }
}

internal fun setTextColor(textField: TextField, rejected: Boolean) = applyTextColor(textField, rejected)
