package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Label
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.addSpinAction
import io.solsavex.app.domain.Toggle

fun SceneContext.showTitledDialog(title: String, initiallyVisible: Boolean = false) {
    group {
        sizedImage {
            setDrawable(resources.getImage("bg4.jpg"))
            color = Color(0f, 0f, 0f, 0.8f)
            setFillParent(true)
        }
        wrappedGroup {
            addCell {
                sizeCell(50f, 50f)
                padCell(right = 25f)
                setDrawable(resources.getDrawable("preloader.png"))
                // Rotates about the image's middle; the default origin is the bottom-left corner.
                setOrigin(width / 2, height / 2)
                addSpinAction(0.7f, 45f)
            }
            addLabel {
                setText(title)
                setStyle(Label.LabelStyle(resources.getFont("kabel-ultra.fnt"), Color.WHITE))
                setLabelFontScale(50f)
            }
        }
        // The overlay starts visible only when initiallyVisible is true, and stays so until a
        // Toggle event arrives.
        parent.setVisible(initiallyVisible)
        // Shown or hidden whenever a Toggle event arrives.
        env.eventHub.subscribe(Toggle::class) { parent.setVisible(it.enabled) }
        fillParent()
    }
}
