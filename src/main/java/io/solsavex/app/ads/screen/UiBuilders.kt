/*
 * Shared builders for menu screens: the background, blue, orange and image buttons, and several
 * label styles. Most centre their widget on x 400. Each one adds to the current SceneContext
 * parent and returns nothing, so callers compose a screen by calling builders in drawing order.
 * addTitle, addHeader and addLogo always add the background first, so it stays behind whatever
 * follows.
 */
package io.solsavex.app.ads.screen

import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.utils.Align
import io.solsavex.app.common.SceneContext
import io.solsavex.app.common.toColor
import io.solsavex.app.domain.openLobby

/**
 * The default opacity of 1 gives a white tint, so the image is drawn unchanged.
 */
fun SceneContext.addBackground(opacity: Float = 1f) {
  sizedImage {
    setDrawable(resources.getImage("bg4.jpg"))
    // Opacity scales only the RGB tint while alpha stays 1, so lower values darken the background
    // towards black rather than making it see-through.
    color = Color(opacity, opacity, opacity, 1f)
    setFillParent(true)
  }
}

fun SceneContext.addBlueButton(title: String, y: Float, action: () -> Unit = {}) {
  textButton {
    imageStyle {
      up = resources.getDrawable("blue_button_normal.png")
      down = resources.getDrawable("blue_button_pressed.png")
    }
    // The button's style has its font replaced and is then set back on the button, so the new font
    // takes effect for this button.
    val style = style
    style.font = resources.getFont("kabel-ultra")
    setStyle(style)
    setFontScale(29.9f)
    setText(title)
    setSize(265f, 60f)
    // Align.center makes x 400 and y the button's centre. The 265-wide button spans x 267.5 to
    // 532.5.
    setPosition(400f, y, Align.center)
    onClick(action)
  }
}

fun SceneContext.addOrangeButton(title: String, action: () -> Unit) {
  textButton {
    imageStyle {
      up = resources.getDrawable("orange_button_normal.png")
      down = resources.getDrawable("orange_button_pressed.png")
    }
    val style = style
    style.font = resources.getFont("kabel-ultra")
    setStyle(style)
    setFontScale(26f)
    setText(title)
    alignWidget(220f, 44f)
    // Centred at y 44, the same bottom row where addImageButton places its buttons.
    setPosition(400f, 44f, Align.center)
    onClick(action)
  }
}

fun SceneContext.addButton(title: String, action: () -> Unit) {
  // Plain buttons always sit at y 128.
  addBlueButton(title, 128f, action)
}

fun SceneContext.addBackButtonWithAction(action: () -> Unit) {
  addOrangeButton("НАЗАД", action)
}

fun SceneContext.addBackButton() {
  // With no custom action, the back button returns to the lobby through openLobby.
  addOrangeButton("НАЗАД") { openLobby(env) }
}

fun SceneContext.addImageButton(title: String, background: String,
    scale: Float, x: Float, action: () -> Unit) {
  textButton {
    imageStyle {
      // Each background name needs both a <name>_normal.png and a <name>_pressed.png drawable.
      up = resources.getDrawable("$background" + "_normal.png")
      down = resources.getDrawable("$background" + "_pressed.png")
    }
    val style = style
    style.font = resources.getFont("kabel-ultra")
    setStyle(style)
    // The given scale is enlarged by 1.3, so a scale of 20 becomes 26.
    setFontScale(scale * 1.3f)
    // A left pad of 35 shifts the title right, away from the left part of the background image.
    pad(0f, 35f, 0f, 0f)
    setText(title)
    alignWidget(height = 50f)
    setPosition(x, 44f, Align.center)
    onClick(action)
  }
}

fun SceneContext.addStyledLabel(title: String, inColor: Color, y: Float? = null) {
  label {
    configure {
      font = resources.getFont("kabel-ultra")
      // the tint goes on the label itself, not on the style
      this@label.color = inColor
    }
    setText(title)
    setLabelFontScale(55f)
    when {
      // Without y the label goes through position(0, 90); with y it is centred at x 400 like
      // the other builders.
      null == y -> position(0f, 90f)
      else      -> setPosition(400f, y, Align.center)
    }
    setAlignment(Align.center)
  }
}

fun SceneContext.addColoredLabel(title: String, top: Number,
    color: Color = Color.WHITE) {

  label {
    configure {
      font = resources.getFont("kabel-bold")
      fontColor = color
    }
    setLabelFontScale(49.399998f)
    setAlignment(Align.center)
    setText(title)
    setPosition(400f, top.toFloat(), Align.center)
  }
}

fun SceneContext.addTitle(title: String? = null) {
  addBackground()
  // A null title shows the loading text.
  showTitledDialog(title ?: "ЗАГРУЗКА...", true)
}

fun SceneContext.addHeader(title: String) {
  addBackground()
  addStyledLabel(title, toColor("#feffddff"))
}

fun SceneContext.addLogo() {
  addBackground()
  sizedImage {
    setDrawable(resources.getDrawable("logo.png"))
    position(20.833332f, 83.333336f)
  }
}

fun SceneContext.addHeading(
    title: String, top: Number, color: Color = Color.WHITE) {

  label {
    configure {
      // No font is set here, so the label keeps the font it gets by default.
      fontColor = color
    }
    setLabelFontScale(32.5f)
    setAlignment(Align.center)
    setText(title)
    setPosition(400f, top.toFloat(), Align.center)
  }
}

fun SceneContext.addSubheading(
    title: String, top: Number, color: Color? = null) {

  label {
    configure {
      // With no colour given, the subheading is grey.
      fontColor = color ?: Color.GRAY
    }
    setLabelFontScale(22.099998f)
    setAlignment(Align.center)
    setText(title)
    setPosition(400f, top.toFloat(), Align.center)
  }
}

fun SceneContext.addParagraphs(
    text: Array<String>, x: Float = 0f, top: Float? = null) {

  // lines go downwards, 28 units apart, unless a fixed top is given
  val firstTop = 345f + text.size * (28f / 2)

  // Example: 4 paragraphs give firstTop = 345 + 4 * 14 = 401, so lines sit at 401, 373, 345 and
  // 317. The block's midpoint is always 359 whatever the count, and an empty array adds nothing.
  text.forEachIndexed { i, paragraph ->
    label {
      setText(paragraph)
      setLabelFontScale(25f)
      // A non-zero x keeps the default alignment, so the text is shifted from x 400 rather than
      // centred on it.
      if (x == 0f) setAlignment(Align.center)
      alignWidget(x = 400f + x, y = top ?: firstTop - i * 28f)
    }
  }
}
