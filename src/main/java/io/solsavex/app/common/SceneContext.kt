/*
 * Gives a small builder language over scene2d: each builder creates a widget, attaches it to the
 * current parent group, then runs the init lambda with the widget as receiver. group and
 * stackGroup start a nested context whose parent is the new group while sharing the app context,
 * assets and stage, so nesting the lambdas mirrors the actor tree. Extension helpers then size and
 * place actors in world units read from the stage viewport, scale fonts to a target text size,
 * swap styles and attach click handlers.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Application
import com.badlogic.gdx.scenes.scene2d.Actor
import com.badlogic.gdx.scenes.scene2d.Group
import com.badlogic.gdx.scenes.scene2d.InputEvent
import com.badlogic.gdx.scenes.scene2d.Stage
import com.badlogic.gdx.scenes.scene2d.ui.Button
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox
import com.badlogic.gdx.scenes.scene2d.ui.Image
import com.badlogic.gdx.scenes.scene2d.ui.Label
import com.badlogic.gdx.scenes.scene2d.ui.Table
import com.badlogic.gdx.scenes.scene2d.ui.TextButton
import com.badlogic.gdx.scenes.scene2d.ui.TextField
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener
import com.badlogic.gdx.scenes.scene2d.utils.Layout
import rx.Single
import io.solsavex.app.infrastructure.AppContext

/**
 * parent receives every actor the builders add; it is PublishedApi because the inline builders
 * read it at their call sites.
 */
class SceneContext(
        val env: AppContext,
        val app: Application,
        @PublishedApi
        internal val parent: Group,
        val resources: AssetCache,
        val stage: Stage) {

    fun setBounds(x: Float = 0f, y: Float = 0f, width: Float = 0f, height: Float = 0f) {
        parent.setBounds(x, y, width, height)
    }

    /**
     * Children added inside init land in the new group, because init runs on a fresh context whose
     * parent is that group.
     */
    inline fun group(init: SceneContext.() -> Unit) : WidgetGroup {
        val group = WidgetGroup()
        parent.addActor(group)
        init(SceneContext(env, app, group, resources, stage))
        return group
    }
    /**
     * A stack group lays each child out to fill the whole group, so children overlap.
     */
    inline fun stackGroup(init: SceneContext.() -> Unit) : WidgetGroup {
        val group = StackGroup()
        parent.addActor(group)
        init(SceneContext(env, app, group, resources, stage))
        return group
    }
    inline fun label(init: Label.() -> Unit) : Label {
        val style = Label.LabelStyle()
        style.font = resources.getFont("font.fnt")  // TODO: theme?
        return addWidget(Label(null, style), init)
    }
    /**
     * font is a name for getFont, which adds .fnt when missing; unlike label, nothing is returned.
     */
    inline fun textButton(font: String = "font", init: TextButton.() -> Unit) {
        val style = TextButton.TextButtonStyle()
        style.font = resources.getFont(font)
        val widget = TextButton(null, style)
        parent.addActor(widget)
        init(widget)
    }
    inline fun textField(init: TextField.() -> Unit) : TextField {
        val style = TextField.TextFieldStyle()
        style.font = resources.getFont("font.fnt")  // TODO: theme?
        return addWidget(TextField(null, style), init)
    }
    inline fun checkBox(init: CheckBox.() -> Unit) : CheckBox {
        val style = CheckBox.CheckBoxStyle()
        style.font = resources.getFont("font.fnt")
        val widget = CheckBox(null, style)
        parent.addActor(widget)
        init(widget)
        return widget
    }
    /**
     * Starts from an empty style; images come later from setButtonImages or imageStyle.
     */
    inline fun imageWidget(init: Button.() -> Unit) {
        val style = Button.ButtonStyle()
        val widget = Button(style)
        parent.addActor(widget)
        init(widget)
    }
    inline fun sizedImage(init: DynamicSizeWidget.() -> Unit) : Image {
        val widget = DynamicSizeWidget()
        parent.addActor(widget)
        init(widget)
        return widget
    }

    /**
     * The table fills its parent, and init works on it through TableBuilder with the same asset
     * cache.
     */
    inline fun wrappedGroup(init: TableBuilder.() -> Unit) {
        val table = Table()
        table.setFillParent(true)
        parent.addActor(table)
        TableBuilder(table, resources).apply { init() }
    }

    /**
     * Adds a square actor whose preferred width and height both equal height.
     */
    fun addSpacer(height: Float) {
        parent.addActor(FixedSizeActor(height))
    }

    // Replaces the label style with a new one that keeps the current font
    inline fun Label.configure(init: Label.LabelStyle.() -> Unit) {
        val labelStyle = Label.LabelStyle()
        labelStyle.font = style.font
        labelStyle.init()
        style = labelStyle
    }

    fun TextButton.setFontScale(scale: Float) = label.setLabelFontScale(scale)

    fun Label.setLabelFontScale(scale: Float) {
        // scale is a text size in world units: 24 on a font with line height 48 passes 0.5.
        setFontScale(scale / style.font.lineHeight)
    }

    /**
     * CheckBox extends TextButton, so this scales a check box's label text the same way.
     */
    fun TextButton.scaleCheckBox(scale: Float) = label.setLabelFontScale(scale)

    inline fun CheckBox.configureCheckBox(init: CheckBox.CheckBoxStyle.() -> Unit) {
        // Mutates the current style in place, then sets it again so the widget picks up the
        // changes.
        setStyle(style.apply(init))
    }

    inline fun TextField.configure(init: TextField.TextFieldStyle.() -> Unit) {
        // Starts from an empty style, so the font and every other setting must be given again
        // inside init.
        style = TextField.TextFieldStyle().apply(init)
    }

    /**
     * value is a base name: "play" loads play_normal.png as up and play_pressed.png as down. The
     * old style is copied first, so other buttons sharing it keep their images.
     */
    fun Button.setButtonImages(value: String) {
        style = Button.ButtonStyle(style).apply {
            up = resources.getDrawable(value + "_normal.png")
            down = resources.getDrawable(value + "_pressed.png")
        }
    }

    fun Button.imageStyle(init: Button.ButtonStyle.() -> Unit) {
        // Mutates the existing style object in place, so any button sharing it changes too.
        style = style.apply(init)
    }

    fun Button.whileLoading(action: () -> Single<*>) {
        this.onClick(LoadingAction(this, action))
    }

    fun <T : Actor> T.onClick(action: () -> Unit) {
        addListener(ActionClickListener(action))
    }

    // Sizes and places the actor in percent of the world height;
    // a zero width keeps the aspect ratio, a zero x centers it horizontally
    fun Actor.position(heightPercent: Float, yPercent: Float, widthPercent: Float = 0f, xPercent: Float = 0f) {
        // Only Layout actors report preferred sizes to scale from; other actors are rejected.
        if (this is Layout) {
            // Qualified because Actor has its own stage, which is null until the actor is added.
            val worldWidth = this@SceneContext.stage.viewport.worldWidth
            val worldHeight = this@SceneContext.stage.viewport.worldHeight
            if (heightPercent != 0f) {
                // With world height 600 and heightPercent 10, height becomes 60; a widget
                // preferring 200 by 100 then gets width 200 / (100 / 60) = 120.
                height = heightPercent / 100f * worldHeight
                if (widthPercent == 0f) {
                    width = prefWidth / (prefHeight / height)
                } else {
                    // Width is a percent of world height too, so equal percents give a square.
                    width = widthPercent / 100f * worldHeight
                }
            }
            if (xPercent == 0f) {
                x = (worldWidth - width) / 2
            } else {
                // xPercent marks the center, also measured against world height.
                x = xPercent / 100f * worldHeight - width / 2
            }
            // yPercent marks the center: at 50 percent of 600 with height 60, y is 300 - 30 = 270.
            y = yPercent / 100f * worldHeight - height / 2
        }
        else throw UnsupportedOperationException()
    }

    // Sizes the actor and centers it on the given point;
    // a zero width keeps the aspect ratio, a zero x centers it in the parent
    fun Actor.alignWidget(width: Float = 0f, height: Float = 0f, x: Float = 0f, y: Float = 0f) {
        if (this is Layout) {
            if (height != 0f) {
                this.height = height
                if (width == 0f) {
                    this.width = prefWidth / (prefHeight / this.height)
                } else {
                    this.width = width
                }
            }
            if (x == 0f) {
                // parent here is the actor's own parent group, since the extension receiver wins
                // over the context's field; the actor must already be added.
                this.x = (parent.width - this.width) / 2
            } else {
                this.x = x - this.width / 2
            }
            this.y = y - this.height / 2
        } else {
            throw UnsupportedOperationException()
        }
    }

    fun Widget.alignCenter(xOffset: Float) {
        // stage resolves to the widget's own stage, so the widget must already be on one; the
        // offset shifts the centered position right.
        x = (stage.viewport.worldWidth / 2) - prefWidth / 2 + xOffset
    }

    /**
     * Attaches before running init, so init already sees the parent and stage.
     */
    inline fun <reified T : Actor> addWidget(widget: T, init: T.() -> Unit = {}) : T {
        parent.addActor(widget)
        init(widget)
        return widget
    }

    class StackGroup : WidgetGroup() {
        override fun layout() {
            children.forEach {
                it.setBounds(0f, .0f, width, height)
            }
        }
    }

    /**
     * A size provider replaces the drawable's preferred size, so aspect calculations in position
     * and alignWidget use the given pair; null restores the drawable's size.
     */
    class DynamicSizeWidget : Image() {
        private var sizeProvider: Pair<Float, Float>? = null

        fun setSizeProvider(provider: Pair<Float, Float>?) {
            sizeProvider = provider
        }
        override fun getPrefWidth() = sizeProvider?.first ?: super.getPrefWidth()
        override fun getPrefHeight() = sizeProvider?.second ?: super.getPrefHeight()
    }

    /**
     * The cast throws unless the parent is a WidgetGroup.
     */
    fun fillParent() {
        (parent as WidgetGroup).setFillParent(true)
    }

    /**
     * The disabled flag doubles as a busy flag: clicks while the Single is pending do nothing, and
     * the button is enabled again when the callback passed to subscribeWithCallbacks runs.
     */
    private class LoadingAction(val button: Button, val action: () -> Single<*>) : () -> Unit {
        override fun invoke() = launch()
        fun launch() {
            if (!button.isDisabled) {
                button.isDisabled = true
                action().subscribeWithCallbacks { _, _ -> button.isDisabled = false }
            }
        }
    }

    private class ActionClickListener(val action: () -> Unit) : ClickListener() {
        /**
         * ClickListener calls this on a press and release over the actor; the event and
         * coordinates are ignored.
         */
        override fun clicked(event: InputEvent?, x: Float, y: Float) = action()
    }

    class FixedSizeActor(val size: Float) : Widget() {
        override fun getPrefWidth() = size
        override fun getPrefHeight() = size
    }
}
