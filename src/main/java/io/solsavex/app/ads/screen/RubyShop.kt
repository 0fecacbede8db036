package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.b.p
import io.solsavex.app.ads.screenBuyRubies
import io.solsavex.app.common.EmptyHolder
import io.solsavex.app.common.SceneContext
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.openLoginScreen
import io.solsavex.app.infrastructure.AppContext

/**
 * Builds the coin bar into parent. When withPlusButton is false, no plus widget is added and
 * clicking the coin button does nothing.
 */
fun SceneContext.buildRubiesBar(withPlusButton: Boolean = true) {
    val bar = p()
    parent.b(bar)

    // Rebuild the bar's contents each time an EmptyHolder event arrives
    env.sceneHub
            .whenShown(EmptyHolder::class) {
                bar.z()

                SceneContext(env, app, bar, resources, stage).apply {
                    imageButton {
                        configureImageButton {
                            a = resources.b("font-bold")
                            c = resources.c("coinsmodule.png")
                            c.a(55f)
                        }

                        // The amount is read at build time, so the label changes only when the bar
                        // is rebuilt.
                        a(UserSession.getCoins().getAmount().toString())
                        scaleCheckBox(30f)

                        f(true)
                        onClick {
                            if (withPlusButton) openOrSignIn(env)
                        }
                    }

                    if (withPlusButton) {
                        imageWidget {
                            configureImageStyle {
                                a = resources.c("btn_moduleplus_normal.png")
                                b = resources.c("btn_moduleplus_pressed.png")
                            }
                            positionWidget(6f, 5f, 6f, 32f)
                            onClick {
                                if (withPlusButton) openOrSignIn(env)
                            }
                        }
                    }

                    setBounds(586f, 20f, 173f, 48f)
                }
            }

    // Initial build, so the bar shows the current amount before any EmptyHolder event arrives.
    bar.z()

    SceneContext(env, app, bar, resources, stage).apply {
        imageButton {
            configureImageButton {
                a = resources.b("font-bold")
                c = resources.c("coinsmodule.png")
                c.a(55f)
            }

            a(UserSession.getCoins().getAmount().toString())
            scaleCheckBox(30f)
            f(true)
            onClick {
                if (withPlusButton) openOrSignIn(env)
            }
        }

        if (withPlusButton) {
            imageWidget {
                configureImageStyle {
                    a = resources.c("btn_moduleplus_normal.png")
                    b = resources.c("btn_moduleplus_pressed.png")
                }
                positionWidget(6f, 5f, 6f, 32f)
                onClick {
                    if (withPlusButton) openOrSignIn(env)
                }
            }
        }

        setBounds(586f, 20f, 173f, 48f)
    }
}

/**
 * Logged-in users go to the rubies purchase screen; anyone else is sent to the login screen
 * instead.
 */
private fun openOrSignIn(context: AppContext) = if (UserSession.isLoggedIn()) context configure ::screenBuyRubies else context.openLoginScreen()
