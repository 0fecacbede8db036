/*
 * The skin shop screen. initSkinWindow builds the layout and listens on eventHub: IntValue events
 * from price cards start a purchase, and SingletonHolder from locked VIP cards opens the VIP
 * offer. buildSkinShop fills tabs per category and turns each SkinItem into a card according to
 * its type. Cards and tabs read or write the session attribute selected-skin and post EmptyHolder
 * after each change. Buying is a two-step flow through that attribute: select an offer first, then
 * tap its price.
 */
package io.solsavex.app.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.Rectangle
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox.CheckBoxStyle
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextButton.TextButtonStyle
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.utils.Align
import io.solsavex.app.Skin
import io.solsavex.app.common.EmptyHolder
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.GameScreen
import io.solsavex.app.common.getDrawableWithMinSize
import io.solsavex.app.common.createScope
import io.solsavex.app.common.parseHexColor
import io.solsavex.app.common.subscribeLogged
import io.solsavex.app.common.toColor
import io.solsavex.app.domain.AnimationMode
import io.solsavex.app.domain.BallRowRenderer
import io.solsavex.app.domain.Category
import io.solsavex.app.domain.LevelInfo
import io.solsavex.app.domain.SkinChoice
import io.solsavex.app.domain.SkinInfo
import io.solsavex.app.domain.SkinOffer
import io.solsavex.app.domain.SkinRepository
import io.solsavex.app.domain.SkinRepository.PurchaseResult
import io.solsavex.app.domain.SkinItem
import io.solsavex.app.domain.Toggle
import io.solsavex.app.domain.openLobby
import io.solsavex.app.ads.screen.DeferredLayoutTable
import io.solsavex.app.ads.screen.addBackButtonWithAction
import io.solsavex.app.ads.screen.addBackground
import io.solsavex.app.ads.screen.addVipModule
import io.solsavex.app.ads.screen.buildCoinsBar
import io.solsavex.app.ads.screen.buildTabs
import io.solsavex.app.ads.screen.showTitledDialog

/**
 * buildCoinsBar is passed false here, while the main menu calls it without arguments.
 */
fun GameScreen.initSkinWindow() {
    createScope {
        addBackground()
        buildSkinShop()
        addVipModule()
        addBackButtonWithAction { openLobby(env) }
        buildCoinsBar(false)
        showTitledDialog("ПОКУПКА")
    }
    // Toggle(true) goes out before the purchase request and Toggle(false) once any result arrives,
    // so the two always bracket a purchase in flight.
    eventHub.subscribe(IntValue::class) {
        eventHub.post(Toggle(true))
        // it.value is the skinId posted by the selected price card.
        SkinRepository.buySkin(it.value)
                .subscribeLogged { result ->
                    eventHub.post(Toggle(false))
                    when(result) {
                        // EmptyHolder is the same event the tab and selection clicks post after
                        // changing state, so a successful purchase is announced the same way.
                        PurchaseResult.Ok -> eventHub.post(EmptyHolder)
                        // The follow-up screens for missing money and errors open through
                        // configure rather than directly from the callback.
                        PurchaseResult.NotMoney -> configure(GameScreen::showCoinsRequiredSkins)
                        PurchaseResult.UnknownError -> configure(GameScreen::showBuyErrorToSkinShop)
                    }
                }
    }
    // Posted by the locked VIP cards, and always answered with the VIP offer screen.
    eventHub.subscribe(SingletonHolder::class) {
        configure(GameScreen::showVipSkinOffer)
    }
}

/**
 * buildTabs receives the categories, the tab factory, an item supplier per category and the card
 * factory.
 */
private fun SceneContext.buildSkinShop() {
    buildTabs(SkinRepository.categories, this::transformTab, { category: Category? ->
        // A null category falls back to all skins.
        SkinRepository.getSkinItems(category ?: SkinRepository.allCategory)
    }, this::createSkinItem)

}


private fun SceneContext.createSkinItem(item: SkinItem): WidgetGroup {
    // A when expression with no else must cover every SkinItem type, so each new type needs a
    // branch here.
    return when(item) {
        is SkinInfo -> createSelectableSkinItem(item)
        is SkinChoice -> createChosenSkinItem(item)
        is SkinOffer -> createPriceSkinItem(item)
        is LevelInfo -> createVipSkinItem(item)
    }
}

/**
 * Builds one tab as a CheckBox styled with the tab drawables. The title is fixed for Idle and
 * Ready and taken from the category for Titled.
 */
private fun SceneContext.transformTab(index: Int, category: Category, onCheck: (Category) -> Unit): Actor {
    val style = CheckBoxStyle().apply {
        // Checked and unchecked tabs differ in font colour and background drawable.
        checkedFontColor = parseHexColor("ffffe7")
        fontColor = parseHexColor("7b7b7b")

        font = resources.getFont("kabel-bold")
        // Tab backgrounds use getDrawableWithMinSize, unlike the plain getDrawable of the cards.
        checked = resources.getDrawableWithMinSize("tab_checked.png")
        up = resources.getDrawableWithMinSize("tab_unchecked.png")

    }
    val title = when(category) {
        Category.Idle -> "Все"
        Category.Ready -> "Мои"
        is Category.Titled -> category.title
    }

    return CheckBox(title, style).apply {
        // Table.pad takes top, left, bottom, right: 8 above and below, 30 at the sides.
        pad(8f, 30f, 8f, 30f)
        setFontScale(27.3f)
        // Only the first tab starts checked, matching the tab whose items are shown first.
        setChecked(index == 0)
        onClick {
            // only one tab of the row stays checked
            val children = this@apply.parent.children
            for (i in 0 until children.size)
                (children[i] as CheckBox).setChecked(false)
            this@apply.setChecked(true)
            // onCheck runs to completion before EmptyHolder is posted.
            onCheck(category)
            env.eventHub.post(EmptyHolder)
        }
    }
}

/**
 * Card for an owned or free skin: a static preview, a full-alpha VIP badge when item.vip is set,
 * and a choose button.
 */
private fun SceneContext.createSelectableSkinItem(item: SkinInfo): WidgetGroup {
    // DeferredLayoutTable hosts the preview through fillChild and the overlays through alignChild.
    return DeferredLayoutTable().apply {
        fillChild(createSkinActor(item.skin, AnimationMode.Static), 15f, 10f, 10f, 40f)
        addVipBadge(this, item.vip, 1f)
        alignChild(TextButton("ВЫБРАТЬ", TextButtonStyle().apply {
            up = resources.getDrawable("skin_block_available.png")
            down = resources.getDrawable("skin_block_available.png")

            font = resources.getFont("font")
            fontColor = Color.WHITE
        }).apply {
            labelCell.height(50f).align(Align.bottom)
            // Every card uses the same 36.4 font scale and a 50-unit, bottom-aligned label cell.
            setFontScale(36.399998f)
            onClick {
                // The choice is saved through SkinRepository and also mirrored into the attribute
                // that the other item builders compare against.
                SkinRepository.saveSelectedSkin(item.skinId)
                // Chosen and price cards compare their skinId against this attribute to decide
                // which one is selected.
                env.attributes["selected-skin"] = item.skinId
                env.eventHub.post(EmptyHolder)
            }
        })
    }
}

/**
 * Card for a SkinChoice. The selected and unselected versions differ only in drawable, font colour
 * and animation, and both show the same label.
 */
private fun SceneContext.createChosenSkinItem(item: SkinChoice): WidgetGroup {
    // Elvis binds tighter than ==, so this reads item.skinId == (attribute ?: 0). With no skin
    // selected yet, the item with skin id 0 counts as selected.
    val selected = item.skinId == env.attributes["selected-skin"] ?: 0
    return DeferredLayoutTable().apply {
        addVipBadge(this, item.vip, 1f)
        // Only the selected item animates. All others draw statically.
        fillChild(createSkinActor(item.skin, if(selected)  AnimationMode.Dynamic else AnimationMode.Static),
                15f, 10f, 10f, 40f)
        val style = if(selected) {
            TextButtonStyle().apply {
                up = resources.getDrawable("skin_block_selected.png")
                down = resources.getDrawable("skin_block_selected.png")

                font = resources.getFont("font")
                fontColor = toColor("2dcf18")
            }
        } else {
            TextButtonStyle().apply {
                up = resources.getDrawable("skin_block_dark.png")
                down = resources.getDrawable("skin_block_dark.png")

                font = resources.getFont("font")
                fontColor = toColor("187e00")
            }
        }
        alignChild(TextButton("ВЫБРАНО", style).apply {
            labelCell.height(50f).align(Align.bottom)
            setFontScale(36.399998f)
            onClick {
                // Only the session attribute changes here. Nothing is passed to SkinRepository.
                env.attributes["selected-skin"] = item.skinId
                env.eventHub.post(EmptyHolder)
            }
        })
    }
}

/**
 * Card for a skin on sale. Selection decides between a live buy button and a dim price that only
 * selects.
 */
private fun SceneContext.createPriceSkinItem(item: SkinOffer): WidgetGroup {
    // Same rule as the chosen item: an absent attribute makes skin id 0 the selected one.
    val selected = item.skinId == env.attributes["selected-skin"] ?: 0
    return DeferredLayoutTable().apply {
        addVipBadge(this, item.vip, 1f)
        fillChild(createSkinActor(item.skin, if(selected)  AnimationMode.Dynamic else AnimationMode.Static),
                15f, 10f, 10f, 40f)
        // Buying takes two taps. The first tap on an unselected offer only selects it. On the
        // selected offer, the tap posts IntValue(skinId), which initSkinWindow passes to buySkin.
        if(selected) {
            // With amount 150 the label reads Купить - $ 150, and the unselected card shows just $
            // 150.
            alignChild(TextButton("Купить - $ ${item.amount}", TextButtonStyle().apply {
                up = resources.getDrawable("skin_block_normal.png")
                down = resources.getDrawable("skin_block_pressed.png")

                font = resources.getFont("font")
                fontColor = Color.WHITE
            }).apply {
                labelCell.height(50f).align(Align.bottom)
                setFontScale(36.399998f)
                onClick {
                    // Only posts the request; initSkinWindow carries out the purchase and handles
                    // its result.
                    env.eventHub.post(IntValue(item.skinId))
                }
            })
        } else {
            alignChild(TextButton("$ ${item.amount}", TextButtonStyle().apply {
                up = resources.getDrawable("skin_block_disabled.png")
                down = resources.getDrawable("skin_block_disabled.png")

                font = resources.getFont("font")
                fontColor = Color.WHITE
            }).apply {
                labelCell.height(50f).align(Align.bottom)
                setFontScale(36.399998f)
                onClick {
                    // Selecting an offer only writes the attribute and posts EmptyHolder, and no
                    // purchase starts.
                    env.attributes["selected-skin"] = item.skinId
                    env.eventHub.post(EmptyHolder)
                }
            })
        }
    }
}

/**
 * Card for a LevelInfo: a static preview, the badge, a 35×46 lock icon placed 35 units from the
 * top, and a red button that only asks for the VIP offer.
 */
private fun SceneContext.createVipSkinItem(item: LevelInfo): WidgetGroup {
    return DeferredLayoutTable().apply {
        fillChild(createSkinActor(item.skin, AnimationMode.Static), 15f, 10f, 10f, 40f)
        // VIP items always carry the badge, at half alpha. Other items show it at full alpha, and
        // only for VIP skins.
        addVipBadge(this, true, 0.5f)
        alignChild(SceneContext.DynamicSizeWidget().apply {
            drawable = resources.getDrawable("lock_skin_icon.png")
            setSizeProvider(35f to 46f)
        }, top = 35f)
        alignChild(TextButton("НУЖЕН VIP", TextButtonStyle().apply {
            up = resources.getDrawable("skin_block_disabled.png")
            down = resources.getDrawable("skin_block_disabled.png")

            font = resources.getFont("font")
            fontColor = Color.RED
        }).apply {
            labelCell.height(50f).align(Align.bottom)
            setFontScale(36.399998f)
            onClick {
                env.eventHub.post(SingletonHolder)
            }
        })
    }
}

/**
 * With shown false nothing is added. Otherwise a 50×46 badge is placed with top 0 and right 3,
 * tinted white with the given alpha.
 */
private fun SceneContext.addVipBadge(table: DeferredLayoutTable, shown: Boolean, alpha: Float) {
    if(shown)
        table.alignChild(SceneContext.DynamicSizeWidget().apply {
        drawable = resources.getDrawable("skin_vip_badge.png")
        setSizeProvider(50f to 46f)
        color = Color(1f,1f,1f,alpha)
    }, top = 0f, right = 3f)
}

/**
 * Returns a widget that draws the skin's ball row inside its laid-out bounds, animated or static
 * according to mode.
 */
private fun SceneContext.createSkinActor(skin: Skin, mode: AnimationMode): Widget {
    return object : Widget() {
        /**
         * The balls are built once per widget and reused on every draw.
         */
        private val skinBalls = BallRowRenderer.createSkinBalls(skin, resources)
        private val rect = Rectangle()
        /**
         * The rect keeps the bounds from the last layout pass. If the widget moves without a new
         * layout, the balls are drawn at the old bounds.
         */
        override fun layout() {
            rect.set( x, y, width, height)
        }

        override fun draw(batch: Batch, parentAlpha: Float) {
            // super.draw calls validate, which runs layout when the widget is invalid, so rect is
            // refreshed before the balls are drawn.
            super.draw(batch, parentAlpha)
            BallRowRenderer.drawBalls(skinBalls, batch, rect, mode)
        }
    }
}
