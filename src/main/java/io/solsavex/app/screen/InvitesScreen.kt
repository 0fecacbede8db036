/*
 * Builds the invite-friends menu on a GameScreen: a header, a friend list, the VIP module, a back
 * button and the coins bar, then logs a ShowInvite event. The friend list starts as a centred
 * loading spinner. It is swapped for a horizontal scroll pane when
 * SocialActions.loadInvitableFriends emits, or the screen switches to showConnectionErrorToLobby
 * on error. Friends are split into columns of two cards, and each card's full-size button logs
 * InviteClick before passing its friend to ServiceLocator.vk.invite.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.Button.ButtonStyle
import com.badlogic.gdx.scenes.scene2d.ui.HorizontalGroup
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane
import com.badlogic.gdx.scenes.scene2d.ui.VerticalGroup
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.AssetCache
import io.solsavex.app.common.EasedImage
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.addSpinAction
import io.solsavex.app.common.createScope
import io.solsavex.app.common.toPairs
import io.solsavex.app.common.observeOnGdx
import io.solsavex.app.common.onClick
import io.solsavex.app.common.replaceView
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.domain.AnalyticsEventMapper
import io.solsavex.app.domain.Friend
import io.solsavex.app.domain.InviteClick
import io.solsavex.app.domain.ShowInvite
import io.solsavex.app.domain.SocialActions
import io.solsavex.app.infrastructure.ServiceLocator
import io.solsavex.app.infrastructure.loadImage
import io.solsavex.app.ads.screen.addBackButton
import io.solsavex.app.ads.screen.addHeader
import io.solsavex.app.ads.screen.addVipModule
import io.solsavex.app.ads.screen.buildCoinsBar

fun GameScreen.showInviteMenu() {
    createScope {
        addHeader("Пригласи друзей")

        addFriendList()

        addVipModule()

        addBackButton()

        buildCoinsBar()
    }

    // Runs as soon as createScope returns and does not wait for the friend list to load.
    AnalyticsEventMapper.onMenuEvent(ShowInvite())
}

private fun SceneContext.addFriendList() {
    group {
        addLoadingSpinner()

        // The spinner added above stays until this emits, and replaceView then puts the scroll
        // pane in its place. The pane is built in map, after observeOnGdx in the chain.
        SocialActions.loadInvitableFriends()
            .observeOnGdx()
            .map { friends -> createInviteGroup(friends) }
            .subscribe(
                { replaceView(it) },
                { env.configure(GameScreen::showConnectionErrorToLobby) }
            )
    }
}

private fun SceneContext.addLoadingSpinner() {
    group {
        wrappedGroup {
            addCell {
                sizeCell(50f, 50f)
                padCell(bottom = 25f)
                setDrawable(resources.getDrawable("preloader.png"))
                // Set after sizeCell so width and height are already 50, which puts the origin at
                // 25,25 and makes the spin turn about the image centre.
                setOrigin(width / 2, height / 2)
                addSpinAction(0.7f, 45f)
            }

            addLabel {
                setText("ЗАГРУЗКА")
                setStyle(Label.LabelStyle(resources.getFont("kabel-ultra.fnt"), Color.WHITE))

                setLabelFontScale(50f)
            }

            // Centres the spinner-and-label block at x 400, halfway across an 800-unit width.
            table.setPosition(400f, 240f, Align.center)
        }
    }
}

private fun SceneContext.createInviteGroup(friends: List<Friend>): ScrollPane {
    val holder = HorizontalGroup().apply {
        space(13f)

        // Each Pair returned by toPairs becomes one column, and columns sit 13 units apart.
        friends.toPairs()
            .forEach { addInviteColumn(it, resources) }
    }

    return ScrollPane(holder).apply {
        // At 748 wide from x 26 the pane spans 26 to 774, leaving a 26-unit margin each side of
        // 800 units. Columns wider than that scroll.
        setSize(748f, 280f)
        setPosition(26f, 101f)
    }
}

// Each column stacks two friends vertically
private fun HorizontalGroup.addInviteColumn(friends: Pair<Friend, Friend>, resources: AssetCache) {
    // Built once per column and shared by both of its cards. The third drawable, the checked
    // state, is null.
    val buttonStyle = ButtonStyle(
            resources.getDrawable("invite_block_normal.png"),
            resources.getDrawable("invite_block_pressed.png"),
            null
    )

    val column = VerticalGroup().apply {
        space(13f)

        addInviteCard(buttonStyle, resources, friends.first)
        addInviteCard(buttonStyle, resources, friends.second)
    }

    addActor(column)
}

private fun VerticalGroup.addInviteCard(
    buttonStyle: ButtonStyle,
    resources: AssetCache,
    friend: Friend
) {
    val card = PrefSizeContainer().apply {
        setSize(240f, 130f)

        // The avatar is appended only when the load emits, so the label and button are already on
        // the card by then. The emitted drawable must be a TextureRegionDrawable, or the cast
        // throws.
        loadImage(friend.avatar)
            .subscribeLogged { avatarImage ->
                val avatar = EasedImage(avatarImage as TextureRegionDrawable).apply {
                    setSize(60f, 60f)
                    setPosition(13f, 60f)
                }

                addActor(avatar)
            }

        val style = Label.LabelStyle()
        style.font = resources.getFont("font")
        setColor(Color.WHITE)

        addActor(Label(null, style).apply {
            setText("${friend.name}\n${friend.surname}")
            setFontScale(0.5f)
            setPosition(90f, 90f)
        })

        // It has the same 240x130 size as the card, so a press anywhere on the card counts as an
        // invite.
        val inviteButton = Button(buttonStyle)
            .apply { setSize(240f, 130f) }

        inviteButton.onClick {
            // The click is logged before the invite call, so it is recorded even if that call
            // fails.
            AnalyticsEventMapper.onMenuEvent(InviteClick())

            ServiceLocator.vk.invite(friend)
        }

        addActor(inviteButton)
    }

    addActor(card)
}
