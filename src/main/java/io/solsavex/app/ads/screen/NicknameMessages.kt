package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.a as Action
import com.badlogic.gdx.f.a.a.a as Actions
import com.badlogic.gdx.graphics.b as Color
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.NickResult
import io.solsavex.app.domain.getRoundHints

fun SceneContext.setup() {
    group {
        val eventHub = env.eventHub
        // Starts as undefined, so the first build is always the hint and the status branch below
        // never runs here.
        var currentStatus = NickResult.undefined
        parent.z()
        if (currentStatus == NickResult.undefined) {
            buildHint(this)
        } else {
            buildStatusLabel(this, currentStatus)
        }

        eventHub.subscribe(NickResult::class) {
            // Identical repeated results are ignored, so the content is not rebuilt and a running
            // hint animation keeps playing.
            if (currentStatus != it) {
                currentStatus = it
                parent.z()
                if (currentStatus == NickResult.undefined) {
                    buildHint(this)
                } else {
                    buildStatusLabel(this, currentStatus)
                }
            }
        }
    }
}

private fun animateLines(label: com.badlogic.gdx.f.a.b.g, lines: List<String>) {
    label.u().L = 0f

    val actions = ArrayList<Action>()
    // Each line adds four actions, the first setting its text, so lines appear in list order.
    lines.forEach { line ->
        actions += listOf(
            Actions.a { label.a(line) },
            Actions.b(.5f),
            Actions.c(2f),
            Actions.a(.5f))
    }

    label.a(Actions.a(Actions.a(*actions.toTypedArray())))
}

private fun buildStatusLabel(ctx: SceneContext, status: NickResult) {
    ctx.imageButton {
        a(com.badlogic.gdx.f.a.b.g.a(ctx.resources.b("font.fnt"), Color.z))
        a(1)
        d(800f)
        a(0f, 330f)
        g(.6f)
        a(
                when (status) {
                    NickResult.used -> "Ник занят другим игроком"
                    NickResult.error -> "Ошибка соединения"
                    else -> "Недопустимый ник"
                }

        )
    }
}

private fun buildHint(ctx: SceneContext) {
    ctx.imageButton {
        a(com.badlogic.gdx.f.a.b.g.a(ctx.resources.b("font.fnt"), Color.c))
        a(1)
        d(800f)
        a(0f, 330f)
        g(.6f)
        val list = getRoundHints()
        // A single hint is set directly; an empty list goes to animateLines and adds no text
        // actions.
        if (list.size == 1) {
            a(list[0])
        } else {
            animateLines(this, list)
        }
    }
}
