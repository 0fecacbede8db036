/*
 * Draws the in-game top list as rows of rank, name and score labels, with a nine-patch highlight
 * behind the own snake's row. buildTable creates a group that a timer clears and refills from
 * getLeaderboardPlayers(engine). renderRow lays out each row using rowY, rowColor, rowFont and
 * fitText. A row's index in the list therefore decides its height, its fade and its rank number.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.BitmapFont
import com.badlogic.gdx.graphics.g2d.NinePatch
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable
import com.badlogic.gdx.utils.Align
import io.solsavex.app.Player
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.repeatEvery
import io.solsavex.app.domain.getLeaderboardPlayers
import io.solsavex.app.game.GameStateObserver

/**
 * Rows step down 22 from 485: index 0 sits at 463, index 1 at 441.
 */
private fun rowY(index: Int) = 485f - (index + 1) * 22

// Rows other than the highlighted one fade out further down the list
private fun rowColor(index: Int, player: Player): Color =
        Color(if (player.online) Color.YELLOW else Color.WHITE).apply {
            // Index 0 gives 1, index 5 about 0.67, index 15 reaches 0. The highlighted row always
            // gets 1.
            a = if (player.isMe) 1f else 1 - index / 15f
        }

/**
 * The own row uses the bold font, and every other row uses the regular one.
 */
private fun rowFont(context: SceneContext, player: Player): BitmapFont = context.resources.getFont(if (player.isMe) "font-bold" else "font")

// Keeps the " *" marker visible when the name has to be ellipsized
private fun Label.fitText(markOnline: Boolean, text: String) {
    // The fixed width of 110 is what the measured text is compared against below, so it has to be
    // set before the check.
    setWidth(110f)
    if (markOnline) {
        // Measures the name with the marker appended to test it against the label width.
        glyphLayout.setText(style.font, "$text *")
        // The layout is measured with the font alone. Multiplying by fontScaleX converts that
        // width to the label's scaled size before comparing it with the label width.
        if (glyphLayout.width * fontScaleX > width) {
            // When too wide, the ellipsis carries the marker, so the bare name is set.
            setEllipsis("... *")
            setText(text)
        } else {
            setEllipsis(null)
            setText("$text *")
        }
    } else {
        setText(text)
        // Names without the marker wrap onto further lines instead of being cut with an ellipsis.
        setWrap(true)
    }
}

fun SceneContext.buildTable(engine: GameStateObserver) {
    group {
        // Rows are rebuilt from the leaderboard players every 2000 ms while the table is on stage,
        // not only when the table is created.
        parent.repeatEvery(2000) {
            // Clearing first makes each tick replace the rows. Without it, a new set of rows would
            // pile onto the old ones every 2000 ms.
            parent.clearChildren()
            // The list order decides the rank: the first player gets #1 at y 463, the second #2 at
            // y 441.
            getLeaderboardPlayers(engine).forEachIndexed { index, player ->
                renderRow(index, player)
            }
        }
        fillParent()
    }
}

private fun SceneContext.renderRow(index: Int, player: Player) {
    if (player.isMe) {
        sizedImage {
            // The 6-unit borders on every side stay unstretched while the centre stretches to fill
            // 218 by 24.
            drawable = NinePatchDrawable(NinePatch(resources.getRegion("table_selected.png"), 6, 6, 6, 6))
            // Centred on the row: starts 12 below rowY and spans 24.
            setBounds(578f, rowY(index) - 12f, 218f, 24f)
        }
    }
    label {
        configure {
            font = rowFont(this@renderRow, player)
            // A fresh Color is made for every label, so setting alpha on it never changes the
            // shared YELLOW or WHITE constants.
            fontColor = rowColor(index, player)
        }
        setLabelFontScale(20f)
        setAlignment(Align.right)
        // Rank is 1-based while index is 0-based.
        setText("#${index + 1}")
        // Columns: rank right-aligned at 610, name left-aligned at 630, score right-aligned at
        // 790.
        setPosition(610f, rowY(index))
    }
    label {
        configure {
            font = rowFont(this@renderRow, player)
            fontColor = rowColor(index, player)
        }
        setLabelFontScale(20f)
        setAlignment(Align.left)
        // fitText reads fontScaleX, so it must run after setLabelFontScale(20f) to measure the
        // text at the size it will be drawn.
        fitText(player.online, player.name)
        setPosition(630f, rowY(index))
    }
    label {
        configure {
            font = rowFont(this@renderRow, player)
            fontColor = rowColor(index, player)
        }
        setLabelFontScale(20f)
        setAlignment(Align.right)
        setText("${player.score}")
        setPosition(790f, rowY(index))
    }
}
