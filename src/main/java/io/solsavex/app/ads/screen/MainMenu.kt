/*
 * Fills the menu's account area according to getVipState. Three states get a profile panel, built
 * from a frame, a picture, the name and a logout button. The remaining state gets a login button
 * with a reward label. Everything is added synchronously except the picture and crown, which wait
 * for getProfileImage to emit. Login clicks are reported to AnalyticsEventMapper and routed by
 * ScreenRouter. Logout clears UserSession and rebuilds the menu.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.scenes.scene2d.Touchable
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
import io.solsavex.app.domain.getPendingLoginReward
import io.solsavex.app.domain.getProfile
import io.solsavex.app.domain.getProfileImage
import io.solsavex.app.domain.getVipState
import io.solsavex.app.common.GameScreen
import io.solsavex.app.screen.buildMenu

/**
 * Running and GameEnded both show the crown with yellow text. Waiting shows the profile plain.
 * Finished shows the login button instead.
 */
fun SceneContext.addMenuContent() = when (getVipState()) {
    // This when has no else, so it must cover every VIP state. A new state needs its own branch
    // here, or this function stops compiling.
    Running, is GameEnded -> addProfileContent(showStar = true, textColor = toColor("fed00b"))
    Waiting -> addProfileContent(showStar = false, textColor = Color.WHITE)
    Finished -> addLoginContent()
}


//region Profile

private fun SceneContext.addProfileContent(showStar: Boolean, textColor: Color) {
    // With no profile nothing is added.
    getProfile()?.let { session ->

        sizedImage {
            // The frame is added first, so the picture, name and button added afterwards draw
            // above it.
            setDrawable(resources.getDrawable("accountmodule_empty.png"))
            position(8f, 9f)
        }

        // The picture and crown are added only once profileImage emits, after the frame, name and
        // logout button already exist.
        getProfileImage().subscribeLogged {
            // Because they are added last, the picture and crown draw on top of anything they
            // overlap in this parent.
            easedImage(it.image) {
                position(10f, 9f, 10f, 61f)
            }

            if (showStar) {
                sizedImage {
                    setDrawable(resources.getDrawable("crown_table.png"))
                    // The crown is added after the picture and sits 0.5 further in on each side,
                    // so it overlays the picture.
                    position(10.5f, 9f, 10.5f, 61f)
                }
            }
        }

        label {
            configure {
                font = resources.getFont("font-bold")
                fontColor = textColor
            }
            // First and last name are shown on two separate lines.
            setText("${session.firstName}\n${session.lastName}")
            setLabelFontScale(16f)

            position(0f, 9f, xPercent = 68.5f)
        }

        imageWidget {
            imageStyle {
                up = resources.getDrawable("btn_logout_normal.png")
                down = resources.getDrawable("btn_logout_pressed.png")
            }

            position(6f, 9f, 0f, 100.5f)
            onClick {
                // The session is cleared before the lobby opens.
                UserSession.logout()
                // Reconfiguring the screen with buildMenu rebuilds the menu now that the session
                // is cleared.
                env.configure(GameScreen::buildMenu)
            }
        }
    }
}

//endregion

//region Login

private fun SceneContext.addLoginContent() {
    imageWidget {

        imageStyle {
            up = resources.getDrawable("loginmodule_normal.png")
            down = resources.getDrawable("loginmodule_pressed.png")
        }

        position(10f, 9f)
        onClick {
            AnalyticsEventMapper.onMenuEvent(LoginClick(LoginClick.LoginOrigin.menu))
            // Logs the click before routing, so it is recorded even if routing shows an error.
            ScreenRouter.openLobbyOrError(env)
        }
    }

    label {
        configure {
            font = resources.getFont("kabel-ultra.fnt")
        }

        // The reward is read once, when the label is built. A later change does not show until
        // this content is rebuilt.
        val bonus = getPendingLoginReward()
        // A zero reward shows the plain login text. Any other value is shown after the dollar
        // sign.
        if (bonus == 0) {
            setText("Войти ВКонтакте")
        } else {
            setText("Войти + $ $bonus")
        }
        setLabelFontScale(23f)
        // Disabling touch lets taps on the text reach the login button underneath, which shares
        // position 10, 9.
        setTouchable(Touchable.disabled)
        position(10f, 9f)
        alignCenter(10f)
    }


}

//endregion
