/*
 * Runs a callback repeatedly, either from the shared scheduler at a fixed millisecond interval or,
 * when the interval is zero, by re-adding itself to context.timers after every tick. The timer
 * starts as soon as it is constructed. Each tick records the time since the previous tick, counts
 * the frame, updates a smoothed rate and then passes the timer to the callback. stop clears
 * running, which ends frame re-registration, and cancels any scheduled id.
 */
package io.solsavex.app.cache

import java.util.Date

// intervalMs is the tick interval in milliseconds; 0 ticks on every frame callback.
class FrameTimer internal constructor(private val context: GameContext,
                                      private val intervalMs: Int,
                                      private val callback: (FrameTimer) -> Unit) {

    private var scheduledId: Int? = null
    private var running: Boolean = false
    private var startTime: Long = 0
    private var elapsed: Long = 0
    private var frameCount = 0
    private var fps: Float = 0.0f

    private val tick: () -> Unit = {
        tickFrame()
    }

    init {
        start()
    }

    fun getStartTime(): Long {
        return startTime
    }

    fun getElapsed(): Long {
        return elapsed
    }

    fun getFps(): Float {
        return fps
    }

    private fun start() {
        running = true
        startTime = Date().time
        if (intervalMs > 0) {
            scheduledId = context.scheduler.scheduleRepeating(tick, intervalMs)
        } else if (intervalMs == 0) {
            context.scheduler.also {
                // With intervalMs 0 the callback fires once, so tickFrame registers it again after
                // each tick.
                context.timers.addCallback(tick)
            }
        }
    }

    private fun tickFrame() {
        val now = Date().time
        // On the first tick this measures from construction; afterwards it measures from the
        // previous tick, because the next line moves startTime forward.
        elapsed = now - startTime
        startTime = now
        frameCount++
        updateFps(elapsed)
        callback(this)
        // Checking running after the callback lets a callback that calls stop end the frame-driven
        // loop at once.
        if (intervalMs == 0 && running) {
            context.timers.addCallback(tick)
        }
    }

    fun stop() {
        running = false
        if (scheduledId != null) {
            // In frame mode scheduledId stays null, so a tick already queued in timers still fires
            // once but does not re-register.
            context.scheduler.cancelDelayed(scheduledId!!)
        }
    }

    // Exponential moving average of the tick rate.
    private fun updateFps(elapsedMs: Long) {
        // A zero gap would make 1000f / elapsedMs infinite, so such ticks leave fps unchanged.
        if (elapsedMs > 0) {
            val k: Float = 0.05f
            // Example: from fps 0 with 20 ms ticks, 1000/20 = 50 gives 2.5, then 0.95*2.5 + 2.5 =
            // 4.875, rising toward 50.
            fps = (1.0f - k) * fps + k * (1000.0f / elapsedMs)
        }
    }
}
