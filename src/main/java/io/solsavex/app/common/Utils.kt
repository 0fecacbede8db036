/*
 * Common helpers: hex colour parsing, wrapping a texture as a drawable, locale-based date
 * formatting, an HTTP download as a Single, MD5 hashing and a stepped spin animation.
 * downloadBytes turns the three libGDX listener callbacks into one Single outcome. md5 feeds its
 * digest through toHex, which looks up each half-byte in HEX_DIGITS.
 */
package io.solsavex.app.common

import com.badlogic.gdx.Net
import com.badlogic.gdx.scenes.scene2d.actions.Actions
import com.badlogic.gdx.scenes.scene2d.ui.Widget
import com.badlogic.gdx.scenes.scene2d.utils.Drawable
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable
import com.badlogic.gdx.graphics.Color
import com.badlogic.gdx.graphics.g2d.TextureRegion
import com.badlogic.gdx.graphics.Texture
import com.badlogic.gdx.math.Interpolation
import rx.Single
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Delegates to parseHexColor unchanged.
 */
fun toColor(value: String): Color = parseHexColor(value)

fun parseHexColor(value: String): Color {
  // Values under six characters get "ff" prepended, e.g. "abcd" becomes "ffabcd".
  return Color.valueOf(if (value.length < 6) "ff$value" else value)  
}

/**
 * The ArrayList constructor copies the elements, so later changes to either list leave the other
 * alone.
 */
inline fun <T> List<T>.toArrayList(): ArrayList<T> = ArrayList(this)

/**
 * The region covers the whole texture and refers to it rather than copying it, so disposing the
 * texture affects the drawable.
 */
fun Texture.toImage(): Drawable {
  return TextureRegionDrawable(TextureRegion(this))
}

fun Date.formatDate(format: String): String {
  // Uses the device locale, so month and day names differ by device.
  return SimpleDateFormat(format, Locale.getDefault()).format(this)
}

fun Net.downloadBytes(request: Net.HttpRequest): Single<ByteArray> {
  // Single.create runs this block once per subscription, so subscribing twice sends the request
  // twice.
  return Single.create {
    sendHttpRequest(request, object : Net.HttpResponseListener {
      override fun failed(t: Throwable) {
        it.onError(t)
      }

      override fun handleHttpResponse(httpResponse: Net.HttpResponse) {
        // Any HTTP status counts as success; the body bytes are emitted as they are.
        it.onSuccess(httpResponse.result)
      }

      // A cancelled request reaches subscribers as a CancellationException in onError.
      override fun cancelled() {
        it.onError(java.util.concurrent.CancellationException())
      }
    })
  }
}

fun md5(input:String): String {
  // getInstance returns a new digest on every call, so concurrent calls share no state.
  val md = MessageDigest.getInstance("MD5")
  md.reset()
  md.update(input.toByteArray(Charsets.UTF_8))
  // Lowercase hex, 32 characters for the 16-byte digest.
  return md.digest().toHex()
}

fun ByteArray.toHex(): String {
  val result = CharArray(size * 2)
  for (i in indices) {
    // The mask maps a signed byte to 0..255, e.g. -1 becomes 255, giving "ff".
    val value = this[i].toInt() and 0xFF
    // ushr(4) gives the high half-byte for the first character and the mask gives the low one, so
    // 0xAB becomes 'a' then 'b'.
    result[i * 2] = HEX_DIGITS[value.ushr(4)]
    result[i * 2 + 1] = HEX_DIGITS[value and 0x0F]
  }
  return String(result)
}

/**
 * Index 0..15 maps to its lowercase hex digit.
 */
private val HEX_DIGITS = "0123456789abcdef".toCharArray()

fun Widget.addSpinAction(duration: Float, steps: Float) {
  // Curve is floor((360/steps)*progress)/8; with steps=45, progress 0.49 gives 0.375 and 0.5 gives
  // 0.5.
  addAction(Actions.forever(Actions.rotateBy(360f, duration, object : Interpolation() {
    // The result is the fraction of the 360-degree turn that rotateBy applies at this progress;
    // truncation holds each value until the next step, so the widget jumps instead of turning
    // smoothly.
    override fun apply(progress: Float): Float =
      (((360 / steps) * progress).toInt() / 8f)
  })))
}
