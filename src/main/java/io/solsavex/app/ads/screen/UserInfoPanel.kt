package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.g
import com.badlogic.gdx.f.a.b.p
import com.badlogic.gdx.graphics.g2d.a_2
import com.badlogic.gdx.graphics.g2d.b_2
import com.badlogic.gdx.graphics.m
import com.badlogic.gdx.math.j
import com.badlogic.gdx.utils.c.c_2
import io.solsavex.app.BillingException
import io.solsavex.app.core.cache.parseColor

class UserInfoPanel(
    private val inAccount: Boolean,
    private val getUserInfo: () -> BillingException
) : p() {

    private val titleFont = b_2(com.badlogic.gdx.g.e.b("font-bold.fnt"))
    private val infoLabel: g = g("", g.a_2(titleFont, parseColor("ffffe5"))).apply {
        a(8)
        g(0.4f)
    }

    private val panelImage = m(if (inAccount) "infoblock_inaccount.png" else "game_noac_datapanel.png")
    private val panelBounds = j(5f, 5f, 110f, 75f)

    init {
        c(800f, 480f)
    }

    override fun a(batch: a_2, parentAlpha: Float) {
        super.a(batch, parentAlpha)

        // The info source is queried on every draw call.
        val result = getUserInfo()
        // Nothing is drawn, including the panel image, while rank or total is zero.
        if (result.rank() != 0 && result.total() != 0) {
            val info = result
            val stage: c_2 = e().h()

            val leftX = panelBounds.c
            val topY = stage.c() - panelBounds.d - panelBounds.f
            // The rank row sits 61 above topY and the solved row 37 above it, so the rows are 24
            // apart. The bonus row keeps that spacing below.
            val rightYForInfo = topY + 61f
            val rightY = stage.c() - panelBounds.d - panelBounds.f + 37f

            // The panel is 75 tall in account mode, which has three rows, and 52 tall otherwise,
            // which has two.
            batch.a(panelImage,
                    leftX,
                    stage.c() - panelBounds.d - (if (inAccount) 75f else 52f),
                    panelBounds.e,
                    if (inAccount) 75f else 52f)

            infoLabel.a("" + info.rank())
            infoLabel.a(leftX + 35f, rightYForInfo)
            infoLabel.a(batch, 1f)

            infoLabel.a("" + info.solved() + " из " + info.total())
            infoLabel.a(leftX + 35f, rightY)
            infoLabel.a(batch, 1f)

            if (inAccount) {
                infoLabel.a("" + info.bonus())
                infoLabel.a(leftX + 35f, rightY - 24f)
                infoLabel.a(batch, 1f)
            }

        }
    }

}
