/*
 * Small shared helpers: Amount builders whose unit-based conversion to milliseconds feeds both
 * Date.plus and toHms, scene2d conveniences for bounds, clicks and throttled repeats, and list and
 * map helpers.
 */
package io.solsavex.app.common

import java.util.Date
import java.util.concurrent.TimeUnit

private val ZERO = Amount(0L, TimeUnit.MILLISECONDS)

fun com.badlogic.gdx.scenes.scene2d.Actor.setBounds(x: Float, y: Float, width: Float, height: Float, align: Int) {
    setSize(width, height)
    // Size is set first because setPosition with an align uses the width and height to offset from
    // the aligned point.
    setPosition(x, y, align)
}

fun com.badlogic.gdx.scenes.scene2d.Actor.onClick(listener: () -> Unit) {
    addListener(object : com.badlogic.gdx.scenes.scene2d.utils.ClickListener() {
        override fun clicked(event: com.badlogic.gdx.scenes.scene2d.InputEvent?, x: Float, y: Float) {
            listener()
        }
    })
}

fun com.badlogic.gdx.scenes.scene2d.utils.Drawable.aspectRatio() = minWidth / minHeight

// Groups consecutive elements into pairs; a trailing odd element is dropped.
fun <T> List<T>.toPairs(): List<Pair<T, T>> = (0..size / 2 - 1).map { get(it * 2) to get(it * 2 + 1) }

fun zero() = ZERO
/**
 * toLong truncates fractions, so 1.5.minutes() is one minute.
 */
fun Number.minutes() = Amount(this.toLong(), TimeUnit.MINUTES)
fun Number.seconds() = Amount(this.toLong(), TimeUnit.SECONDS)
fun Long.millis() = Amount(this, TimeUnit.MILLISECONDS)
val Int.days get() = Amount(this.toLong(), TimeUnit.DAYS)
fun Amount.toMillis() = unit.toMillis(value)

operator fun Date.plus(duration: Amount) = Date(time + duration.unit.toMillis(duration.value))

/**
 * Hours do not wrap at 24; for example, 90,061,000 ms gives 25:01:01.
 */
fun Amount.toHms(): String {
    val millis = toMillis()
    val hours = millis / (60 * 60 * 1000)
    val minutes = millis / (60 * 1000) % 60
    val seconds = millis / 1000 % 60

    return "%02d:%02d:%02d".format(hours, minutes, seconds)
}

/**
 * MathUtils.random(0, n) includes both ends, hence size - 1.
 */
fun <T> List<T>.randomItem(): T = get(com.badlogic.gdx.math.MathUtils.random(0, size - 1))

// Calls callAction at most once per period milliseconds while the action runs.
fun GameScreen.repeatEvery(period: Int, callAction: () -> Unit) {
    // Returning false means the action never completes, so it stays on the stage until it is
    // removed; because lastCall starts at 0, the first act call fires at once.
    stage.addAction(object : com.badlogic.gdx.scenes.scene2d.Action() {
        private var lastCall = 0L

        override fun act(delta: Float): Boolean {
            if (System.currentTimeMillis() - lastCall > period) {
                callAction()
                lastCall = System.currentTimeMillis()
            }
            return false
        }
    })
}

// Calls callAction at most once per period milliseconds while the action runs.
fun com.badlogic.gdx.scenes.scene2d.Actor.repeatEvery(period: Int, callAction: () -> Unit) {
    // This uses the same throttle as the screen version, but here it is attached to this actor and
    // advances only when the actor acts.
    addAction(object : com.badlogic.gdx.scenes.scene2d.Action() {
        private var lastCall = 0L

        override fun act(delta: Float): Boolean {
            if (System.currentTimeMillis() - lastCall > period) {
                callAction()
                lastCall = System.currentTimeMillis()
            }
            return false
        }
    })
}

fun <K, V> Map<K, V>.withEntry(key: K, value: V): Map<K, V> {
    // The entries are copied into a new HashMap, so the receiver stays unchanged and an existing
    // key's value is replaced only in the copy.
    val map = HashMap(this)
    map.put(key, value)
    return map
}
