package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import io.solsavex.app.Player
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.delay
import io.solsavex.app.domain.getEngineList
import io.solsavex.app.game.GameStateObserver

/**
 * Rows step down 22 from 485: index 0 sits at 463, index 1 at 441.
 */
private fun rowY(index: Int) = 485f - (index + 1) * 22

// Rows other than the highlighted one fade out further down the list
private fun rowColor(index: Int, player: Player): Color =
        Color(if (player.isSelf) Color.s else Color.c).apply {
            // Index 0 gives 1, index 5 about 0.67, index 15 reaches 0. The highlighted row always
            // gets 1.
            L = if (player.isHighlighted) 1f else 1 - index / 15f
        }

private fun rowFont(context: SceneContext, player: Player): BitmapFont = context.assets.getFont(if (player.isHighlighted) "font-bold" else "font")

// Keeps the " *" marker visible when the name has to be ellipsized
private fun Label.fitText(truncate: Boolean, text: String) {
    d(110f)
    if (truncate) {
        // Measures the name with the marker appended to test it against the label width.
        glyphLayout.setText(style.font, "$text *")
        if (glyphLayout.width * fontScaleX > width) {
            // When too wide, the ellipsis carries the marker, so the bare name is set.
            setEllipsis("... *")
            setText(text)
        } else {
            setEllipsis(null as String?)
            setText("$text *")
        }
    } else {
        setText(text)
        c(true)
    }
}

fun SceneContext.buildTable(engine: GameStateObserver) {
    table {
        // Rows are built from the engine list as it stands after delay(2000), not when the table
        // is created.
        delay(2000) {
            parent.z()
            getEngineList(engine).forEachIndexed { index, player ->
                renderRow(index, player)
            }
        }
        enableLayout()
    }
}

private fun SceneContext.renderRow(index: Int, player: Player) {
    if (player.isHighlighted) {
        panel {
            background = NinePatchDrawable(NinePatch(Texture("table_selected.png"), 6, 6, 6, 6))
            // Centred on the row: starts 12 below rowY and spans 24.
            setBounds(578f, rowY(index) - 12f, 218f, 24f)
        }
    }
    label {
        applyStyle {
            font = rowFont(this@renderRow, player)
            fontColor = rowColor(index, player)
        }
        fontSize(20f)
        setAlignment(Align.right)
        // Rank is 1-based while index is 0-based.
        setText("#${index + 1}")
        // Columns: rank right-aligned at 610, name left-aligned at 630, score right-aligned at
        // 790.
        setPosition(610f, rowY(index))
    }
    label {
        applyStyle {
            font = rowFont(this@renderRow, player)
            fontColor = rowColor(index, player)
        }
        fontSize(20f)
        setAlignment(Align.left)
        fitText(player.isSelf, player.name)
        setPosition(630f, rowY(index))
    }
    label {
        applyStyle {
            font = rowFont(this@renderRow, player)
            fontColor = rowColor(index, player)
        }
        fontSize(20f)
        setAlignment(Align.right)
        setText("${player.score}")
        setPosition(790f, rowY(index))
    }
}
