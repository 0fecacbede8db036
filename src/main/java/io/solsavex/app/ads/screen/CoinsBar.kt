/*
 * Builds the coin counter: a WidgetGroup in the caller's parent holding a label with UserSession's
 * coin amount and, optionally, a plus image button. The contents are built once right away and
 * rebuilt from scratch on every EmptyHolder event from env.eventHub, each time through a fresh
 * SceneContext whose parent is the bar. Both build blocks must stay identical for the bar to look
 * the same before and after an event. Clicks on either widget go through openOrSignIn.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import io.solsavex.app.common.EmptyHolder
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.openLoginScreen
import io.solsavex.app.infrastructure.AppContext
import io.solsavex.app.screen.showCoinsInfo

/**
 * Builds the coin bar into parent. When withPlusButton is false, no plus widget is added and
 * clicking the coin button does nothing.
 */
fun SceneContext.buildCoinsBar(withPlusButton: Boolean = true) {
    val bar = WidgetGroup()
    parent.addActor(bar)

    // Rebuild the bar's contents each time an EmptyHolder event arrives
    env.eventHub
            .subscribe(EmptyHolder::class) {
                // Removing the old children first matters: without it, each event would stack
                // another label and plus button on top of the previous ones.
                bar.clearChildren()

                // With bar as the parent of this context, label and imageWidget add into the bar
                // rather than into the outer parent.
                SceneContext(env, app, bar, resources, stage).apply {
                    label {
                        configure {
                            font = resources.getFont("font-bold")
                            background = resources.getDrawable("coinsmodule.png")
                            // The background's left inset of 55 keeps the amount text to the right
                            // of that part of the drawable.
                            background.leftWidth = 55f
                        }

                        // The amount is read at build time, so the label changes only when the bar
                        // is rebuilt.
                        setText(UserSession.getCoins().amount.toString())
                        setLabelFontScale(30f)

                        // The label fills the whole 173 by 48 bar, so a tap anywhere on the bar
                        // reaches its click handler.
                        setFillParent(true)
                        onClick {
                            if (withPlusButton) openOrSignIn(env)
                        }
                    }

                    if (withPlusButton) {
                        imageWidget {
                            imageStyle {
                                up = resources.getDrawable("btn_moduleplus_normal.png")
                                down = resources.getDrawable("btn_moduleplus_pressed.png")
                            }
                            position(6f, 5f, 6f, 32f)
                            onClick {
                                if (withPlusButton) openOrSignIn(env)
                            }
                        }
                    }

                    // Places the bar at x 586, y 20 with size 173 by 48. The rebuild applies the
                    // same bounds again.
                    setBounds(586f, 20f, 173f, 48f)
                }
            }

    // Initial build, so the bar shows the current amount before any EmptyHolder event arrives.
    bar.clearChildren()

    // Same construction as the event handler above, run once now.
    SceneContext(env, app, bar, resources, stage).apply {
        label {
            configure {
                font = resources.getFont("font-bold")
                background = resources.getDrawable("coinsmodule.png")
                background.leftWidth = 55f
            }

            setText(UserSession.getCoins().amount.toString())
            setLabelFontScale(30f)
            setFillParent(true)
            onClick {
                if (withPlusButton) openOrSignIn(env)
            }
        }

        if (withPlusButton) {
            imageWidget {
                imageStyle {
                    up = resources.getDrawable("btn_moduleplus_normal.png")
                    down = resources.getDrawable("btn_moduleplus_pressed.png")
                }
                position(6f, 5f, 6f, 32f)
                onClick {
                    if (withPlusButton) openOrSignIn(env)
                }
            }
        }

        setBounds(586f, 20f, 173f, 48f)
    }
}

/**
 * Logged-in users go to the coins purchase screen; anyone else is sent to the login screen
 * instead.
 */
private fun openOrSignIn(context: AppContext) = if (UserSession.isLoggedIn()) context.configure(GameScreen::showCoinsInfo) else openLoginScreen(context)
