/*
 * Builds the main menu. buildMenu adds every widget inside one createScope block and then shows
 * the rate prompt, while each private builder adds one button or control. Buttons switch screens
 * through env.configure, and two of them also post analytics. The large-start checkbox keeps no
 * state of its own: it mirrors isLargeWished, re-reading it after each click and every second.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Align
import com.badlogic.gdx.utils.Scaling
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.createScope
import io.solsavex.app.common.repeatEvery
import io.solsavex.app.common.setBounds
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.TutorClick
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.checkNickUsage
import io.solsavex.app.domain.isLargeWished
import io.solsavex.app.domain.setLargeStart
import io.solsavex.app.domain.showRatePrompt
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.addMenuContent
import io.solsavex.app.ads.screen.addNameField
import io.solsavex.app.ads.screen.addOfferContent
import io.solsavex.app.ads.screen.addVipModule
import io.solsavex.app.ads.screen.buildCoinsBar
import io.solsavex.app.ads.screen.buildSkinSelector
import io.solsavex.app.ads.screen.addNicknameMessages
import io.solsavex.app.ads.screen.showTitledDialog

/**
 * addBackground comes first and showTitledDialog last. Within one scene2d group, actors added
 * later draw over earlier ones.
 */
fun GameScreen.buildMenu() {
    createScope {
        addBackground()
        // Unlike the other builders, the skin selector is created from env, and its bounds are
        // then set with Align.center.
        buildSkinSelector(env).setBounds(400f, 420f, 400f, 90f, Align.center)
        addRulesButton()
        addControlsButton()
        addInviteButton()
        addPlayInvkButton()
        addOfferContent()
        addNameField()
        addPlayButton()
        addCheckbox()
        addVipModule()
        addMenuContent()
        buildCoinsBar()
        addNicknameMessages()
        addTitleLabel()
        showTitledDialog("АВТОРИЗАЦИЯ")
    }

    // This runs after the scope block returns, so every menu widget already exists when the rate
    // prompt is shown.
    showRatePrompt(this)
}

private fun SceneContext.addTitleLabel() {
    label {
        setWrap(false)
        setAlignment(Align.center)
        setLabelFontScale(24f)
        color = Color.RED

        alignWidget(x = 400f, y = 330f)
    }
}

private fun SceneContext.addCheckbox() {
    checkBox {
        configureCheckBox {
            fontColor = Color(0x36a5fbff)
            checkboxOn = resources.getDrawable("checkbox_enabled.png")
            checkboxOff = resources.getDrawable("checkbox_disabled.png")
        }

        setText("Начать сразу длинным (300)")

        label.setLabelFontScale(23f)

        // The check image gets 15 units of space to its right and a 24×24 size. Scaling.fill
        // scales the drawable, keeping its aspect ratio, until it covers that cell.
        imageCell.padRight(15f)
        imageCell.size(24f)
        image.setScaling(Scaling.fill)
        // The checkbox and the play button are each placed only by this position helper, at (0,
        // 23) and (15, 38).
        position(0f, 23f)

        onClick {
            setLargeStart(env, isChecked)
            // The checkbox is reset to the stored preference rather than left as clicked, so the
            // shown state matches whatever setLargeStart actually saved.
            isChecked = isLargeWished()
        }

        // Periodically re-syncs the checkbox with the stored preference
        repeatEvery(1000) { isChecked = isLargeWished() }
    }
}

/**
 * No onClick is attached here. All behaviour beyond the three drawables comes from the
 * whileLoading block that runs checkNickUsage(env).
 */
private fun SceneContext.addPlayButton() {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("btn_play_normal.png")
            down = resources.getDrawable("btn_play_pressed.png")
            disabled = resources.getDrawable("btn_play_disabled.png")
        }

        // Among the buttons here, only the play button sets a disabled drawable.
        whileLoading {
            checkNickUsage(env)
        }

        position(15f, 38f)
    }
}

private fun SceneContext.addPlayInvkButton() {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("main_playinvkbutton_normal.png")
            down = resources.getDrawable("main_playinvkbutton_pressed.png")
        }
        setSize(143f, 186f)
        // With Align.left, x is the left edge and y is the vertical centre, so the 143x186 button
        // spans x 0..143 and y 147..333.
        setPosition(0f, 240f, Align.left)

        onClick {
            env.configure(GameScreen::showVkMenu)
        }
    }
}

/**
 * Invite, controls and rules buttons call alignWidget with the same first, second and fourth
 * arguments. They differ only in the third: 750, 130 and 50.
 */
private fun SceneContext.addInviteButton() {
    // Login is checked once, while the menu is built. If the user logs in later, the invite button
    // only appears once the menu is rebuilt.
    if (UserSession.isLoggedIn()) {
        imageWidget {
            imageStyle {
                up = resources.getDrawable("main_invitebutton_normal.png")
                down = resources.getDrawable("main_invitebutton_pressed.png")
            }
            alignWidget(50f, 50f, 750f, 430f)

            onClick {
                // Reachable only for users who were logged in when the menu was built.
                env.configure(GameScreen::showInviteMenu)
            }
        }
    }
}

private fun SceneContext.addControlsButton() {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("b_controls_normal.png")
            down = resources.getDrawable("b_controls_pressed.png")
        }
        alignWidget(50f, 50f, 130f, 430f)

        onClick {
            // Both this button and the rules button post the same TutorClick event, so a listener
            // cannot tell them apart by the event alone.
            AnalyticsEventMapper.onMenuEvent(TutorClick())
            env.configure(GameScreen::showControlsScreen)
        }
    }
}

private fun SceneContext.addRulesButton() {
    imageWidget {
        imageStyle {
            up = resources.getDrawable("main_rulesbutton_normal.png")
            down = resources.getDrawable("main_rulesbutton_pressed.png")
        }
        alignWidget(50f, 50f, 50f, 430f)

        onClick {
            AnalyticsEventMapper.onMenuEvent(TutorClick())
            env.configure(GameScreen::showTutorialThenLobby)
        }
    }
}
