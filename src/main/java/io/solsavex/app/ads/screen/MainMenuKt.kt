package io.solsavex.app.ads.screen

import com.badlogic.gdx.f.a.i
import com.badlogic.gdx.graphics.Color
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.easedImage
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.common.toColor
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.Finished
import io.solsavex.app.domain.GameEnded
import io.solsavex.app.domain.LoginClick
import io.solsavex.app.domain.Running
import io.solsavex.app.domain.ScreenRouter
import io.solsavex.app.domain.UserSession
import io.solsavex.app.domain.Waiting
import io.solsavex.app.domain.pendingLoginReward
import io.solsavex.app.domain.profile
import io.solsavex.app.domain.profileImage
import io.solsavex.app.domain.vipState
import io.solsavex.app.screen.screenLobby

/**
 * Running and GameEnded both show the crown with yellow text. Waiting shows the profile plain.
 * Finished shows the login button instead.
 */
fun SceneContext.addMenuContent() = when (vipState) {
    Running, is GameEnded -> addProfileContent(showStar = true, textColor = toColor("fed00b"))
    Waiting -> addProfileContent(showStar = false, textColor = Color.WHITE)
    Finished -> addLoginContent()
}


//region Profile

private fun SceneContext.addProfileContent(showStar: Boolean, textColor: Color) {
    // With no profile nothing is added.
    profile?.let { session ->

        table {
            a(resources.getDrawable("accountmodule_empty.png"))
            alignWidget(8f, 9f)
        }

        // The picture and crown are added only once profileImage emits, after the frame, name and
        // logout button already exist.
        profileImage.subscribeLogged {
            easedImage(it.image) {
                alignWidget(10f, 9f, 10f, 61f)
            }

            if (showStar) {
                table {
                    a(resources.getDrawable("crown_table.png"))
                    alignWidget(10.5f, 9f, 10.5f, 61f)
                }
            }
        }

        imageButton {
            configureLabel {
                a = resources.getFont("font-bold")
                b = textColor
            }
            a("${session.firstName}\n${session.lastName}")
            setFontScale(16f)

            alignWidget(0f, 9f, bottom = 68.5f)
        }

        imageWidget {
            configureImageStyle {
                a = resources.getDrawable("btn_logout_normal.png")
                b = resources.getDrawable("btn_logout_pressed.png")
            }

            alignWidget(6f, 9f, 0f, 100.5f)
            onClick {
                // The session is cleared before the lobby opens.
                UserSession.logout()
                env.openScreen(::screenLobby)
            }
        }
    }
}

//endregion

//region Login

private fun SceneContext.addLoginContent() {
    imageWidget {

        configureImageStyle {
            a = resources.getDrawable("loginmodule_normal.png")
            b = resources.getDrawable("loginmodule_pressed.png")
        }

        alignWidget(10f, 9f)
        onClick {
            AnalyticsEventMapper.onMenuEvent(LoginClick(LoginClick.Source.menu))
            // Logs the click before routing, so it is recorded even if routing shows an error.
            ScreenRouter.openLobbyOrError(env)
        }
    }

    imageButton {
        configureLabel {
            a = resources.getFont("kabel-ultra.fnt")
        }

        val bonus = pendingLoginReward
        // A zero reward shows the plain login text. Any other value is shown after the dollar
        // sign.
        if (bonus == 0) {
            a("Войти ВКонтакте")
        } else {
            a("Войти + $ $bonus")
        }
        setFontScale(23f)
        a(i.disabled)
        alignWidget(10f, 9f)
        fitWidth(10f)
    }


}

//endregion
