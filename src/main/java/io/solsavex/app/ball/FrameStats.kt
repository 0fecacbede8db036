/*
 * Tracks frame timing. start and stop bracket each frame so that averageFrameTime gives the mean
 * milliseconds per frame. tick is called once per frame; whenever more than 1000 ms have passed,
 * it turns the frame count into an FPS figure and adds it to a running sum. getFps returns the
 * floor of that sum over secondCount.
 */
package io.solsavex.app.ball

object FrameStats {

    private var startTime: Long = 0L

    private var totalFrameTime: Float = 0f

    private var frameCount: Float = 0f

    /**
     * Starts at 1, so getFps never divides by zero.
     */
    private var secondCount: Float = 1.0f

    private var fpsSum: Float = 0f

    private var frames: Long = 0L

    private var lastSecond: Long = now()

    fun start() {
        startTime = now()
    }

    fun stop() {
        val time = now()
        frameCount += 1.0f
        totalFrameTime += time - startTime
    }

    val averageFrameTime: Int
        get() {
            val time = if (totalFrameTime / frameCount != 0.0f) totalFrameTime / frameCount else 0.0f
            return time.toInt()
        }

    fun tick() {

        frames++
        val time = now()
        val secondPassed = time > lastSecond + 1000
        if (secondPassed) {
            // For example, 62 frames in 1016 ms gives about 61.02.
            val fps = 1000.0f * frames / (time - lastSecond)

            secondCount += 1.0f
            fpsSum += fps

            lastSecond = time
            frames = 0L
        }
    }

    private fun now(): Long {
        return System.currentTimeMillis()
    }

    fun getFps(): Int {
        return com.badlogic.gdx.math.MathUtils.floor(fpsSum / secondCount)
    }
}
