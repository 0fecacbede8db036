package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.l
import com.badlogic.gdx.f.a.c.f
import com.badlogic.gdx.graphics.b_2
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.NickResult
import io.solsavex.app.domain.nick
import io.solsavex.app.domain.setNick

internal fun SceneContext.addNameField() {
    group {
        setBounds(235f, 250f, 330f, 47f)
        textButton {
            configureTextButton(this) {
                e = resources.getDrawable("edit.png") as f
                e.a(20.0f)
                b = b_2.b
                k = b_2.d
                a = resources.getFont("font.fnt")
            }
            c(330.0f, 47.0f)
            a("Введите имя")
            b(nick)
            c(10)
            a(object : l.f {
                override fun a(field: l, typed: Char) {
                    // Every typed character sends the whole current field text to setNick, so the
                    // stored nick follows each keystroke.
                    setNick(env, field.F())
                }
            })
            with(env.eventHub) {
                // Recolour the field whenever the nick check reports a result
                subscribe(NickResult::class) {
                    // Any result other than undefined counts as valid and switches the text
                    // colour.
                    setTextColor(this@textButton, it != NickResult.undefined)
                }
            }
        }
    }
}

private fun applyTextColor(textField: l, valid: Boolean) {
    val color = if (valid) b_2.z else b_2.b
    val style = textField.A()
    // The style is reapplied only when the colour actually changes, so repeated identical results
    // do no extra work.
    if (style.b != color) {
        style.b = color
        textField.a(style)
    }
}

internal fun setTextColor(textField: l, valid: Boolean) = applyTextColor(textField, valid)
