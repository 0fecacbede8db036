/*
 * Builds one selectable card per control type on the control-settings scene by stacking an
 * unselected frame, a selected frame and a non-touchable content group at the same centre. All
 * three subscribe to the current control type. The frames swap visibility and the content fades,
 * so a single setControlType call repaints every card. Only the unselected frame handles taps, so
 * tapping the card that is already chosen does nothing.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.Touchable
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.domain.ControlType
import io.solsavex.app.domain.observeControlType
import io.solsavex.app.domain.setControlType
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.ads.screen.buildGroup

fun setDimmed(actor: Group, dimmed: Boolean) {
    actor.applyDimming(dimmed)
}

/** Добавляет в сцену карточку выбора управления: [title] — название,
 * [description] — краткое пояснение; выбранный вариант обводится рамкой. */
fun SceneContext.addControlOption(
    appContext: AppContext,
    title: String,
    description: String,
    type: ControlType,
) = buildControlOption(appContext, title, description, type)

fun GameScreen.showControlsScreen() {
    this.createScope(ControlsMenuBuilder)
}

private fun SceneContext.buildControlOption(
    appContext: AppContext,
    title: String,
    description: String,
    type: ControlType,
) {
    // The when is exhaustive over ControlType, and the index sets both the card's column and its
    // controls_image_<index>.png picture.
    val index = when (type) {
        ControlType.Classic -> 0
        ControlType.JoyStick -> 1
    }

    // Columns 325 apart, each centred: Classic at 238, JoyStick at 563. The frames
    // and the content group share this x.
    val centerX = 113f + index * 325f + 125f

    sizedImage {
        setDrawable(resources.getDrawable("controls_notselected.png"))
        setSize(285f, 285f)
        setPosition(centerX, 240f, Align.center)
        appContext.observeControlType { current -> isVisible = current != type }
        onClick { appContext.setControlType(type) }
    }

    // This frame is slightly larger than the unselected one (289 against 285) and has no click
    // handler; it is visible only for the chosen type.
    sizedImage {
        setDrawable(resources.getDrawable("controls_selected.png"))
        setSize(289f, 289f)
        setPosition(centerX, 240f, Align.center)
        appContext.observeControlType { current -> isVisible = current == type }
    }

    buildGroup {
        // Touch is disabled so that taps on the text and picture pass through to the unselected
        // frame drawn beneath.
        parent.touchable = Touchable.disabled

        label {
            configure {
                font = resources.getFont("font-bold")
            }
            setAlignment(Align.center)
            setLabelFontScale(32.5f)

            setText(title)
        }

        addSpacer(10f)

        sizedImage {
            setDrawable(resources.getDrawable("controls_image_$index.png"))
            setSize(245f, 140f)
            setSizeProvider(245f to 140f)
        }

        addSpacer(10f)

        label {
            setAlignment(Align.center)
            setLabelFontScale(23.4f)

            setText(description)
        }

        parent.setSize(245f, 240f)
        // The group is centred 15 units above the frames' y of 240.
        parent.setPosition(centerX, 255f, Align.center)

        appContext.observeControlType { current -> setDimmed(parent, current != type) }
    }
}

/**
 * Dims the whole group, children included, to 40% opacity, and restores full opacity otherwise.
 */
private fun Group.applyDimming(dimmed: Boolean) {
    color.a = if (dimmed) 0.4f else 1f
}
