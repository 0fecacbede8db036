/*
 * Builds a group that shows either round hints or a red nickname error, and rebuilds that content
 * whenever a different NickResult arrives on the event hub. The subscriber closure captures
 * currentStatus, so only a change of value clears and rebuilds the group. Hints come from
 * getRoundHints: a single hint is shown as static text, while several hints cycle forever with
 * fades.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.Action
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.NickResult
import io.solsavex.app.domain.getRoundHints

fun SceneContext.addNicknameMessages() {
    group {
        val eventHub = env.eventHub
        // Starts as undefined, so the first build shows the hints.
        var currentStatus = NickResult.undefined
        parent.clearChildren()
        if (currentStatus == NickResult.undefined) {
            buildHint(this)
        } else {
            buildStatusLabel(this, currentStatus)
        }

        eventHub.subscribe(NickResult::class) {
            // Repeated events carrying the same result are ignored, so a running hint animation is
            // not restarted.
            if (currentStatus != it) {
                currentStatus = it
                parent.clearChildren()
                if (currentStatus == NickResult.undefined) {
                    buildHint(this)
                } else {
                    buildStatusLabel(this, currentStatus)
                }
            }
        }
    }
}

private fun animateLines(label: Label, lines: List<String>) {
    // Alpha is set to 0 first, so the first line fades in from invisible.
    label.color.a = 0f

    val actions = ArrayList<Action>()
    // Each line adds a text swap, a 0.5 s fade-in, a 2 s hold and a 0.5 s fade-out, so one cycle
    // through three lines lasts 9 s before it repeats.
    lines.forEach { line ->
        actions += listOf(
            Actions.run { label.setText(line) },
            Actions.fadeIn(.5f),
            Actions.delay(2f),
            Actions.fadeOut(.5f))
    }

    label.addAction(Actions.forever(Actions.sequence(*actions.toTypedArray())))
}

private fun buildStatusLabel(ctx: SceneContext, status: NickResult) {
    ctx.label {
        setStyle(Label.LabelStyle(ctx.resources.getFont("font.fnt"), Color.RED))
        setAlignment(Align.center)
        setWidth(800f)
        setPosition(0f, 330f)
        setFontScale(.6f)
        setText(
                when (status) {
                    // Any status other than used or error falls through to the invalid-nickname
                    // text.
                    NickResult.used -> "Ник занят другим игроком"
                    NickResult.error -> "Ошибка соединения"
                    else -> "Недопустимый ник"
                }

        )
    }
}

private fun buildHint(ctx: SceneContext) {
    ctx.label {
        setStyle(Label.LabelStyle(ctx.resources.getFont("font.fnt"), Color.WHITE))
        setAlignment(Align.center)
        setWidth(800f)
        setPosition(0f, 330f)
        setFontScale(.6f)
        val list = getRoundHints()
        // A single hint is set without animation, so it stays fully visible.
        if (list.size == 1) {
            setText(list[0])
        } else {
            animateLines(this, list)
        }
    }
}
