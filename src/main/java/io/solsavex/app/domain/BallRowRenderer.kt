/*
 * Builds SkinFrames from a skin's texture sheet and draws them as a row of balls inside a
 * rectangle. createSkinBalls runs first, and its result is what drawBalls reads on each draw.
 * Apart from those frames, drawBalls needs only the batch, the rectangle and, for Dynamic mode,
 * the current time.
 */
package io.solsavex.app.domain

import com.badlogic.gdx.graphics.g2d.Batch
import com.badlogic.gdx.math.MathUtils
import com.badlogic.gdx.math.Rectangle
import io.solsavex.app.Skin
import io.solsavex.app.ball.BallTextures
import io.solsavex.app.common.AssetCache

/**
 * Draws a skin as a short snake, for the lobby preview and the skin shop.
 */
object BallRowRenderer {

    // Cell sizes of the skin sheet, as ball/BallTextures cuts it (for the eye's size on a ball).
    private const val BALL_SIZE = 32
    private const val EYE_SIZE = 20
    /**
     * Six balls are drawn whatever the skin's ball count; when a skin has fewer frames, its body
     * frames repeat.
     */
    private const val BALLS_SHOWN = 6

    /**
     * The skin's balls (first one the head) and its eyes, cut by ball/BallTextures out of its sheet skin_<id>.png.
     */
    fun createSkinBalls(skin: Skin, resources: AssetCache): SkinFrames {
        val textures = BallTextures(skin, resources.getRegion("skin_${skin.id}.png"))
        // Takes one region per ball index at frame 0; !! throws if BallTextures left a region
        // null.
        return SkinFrames(skin.balls.indices.map { textures.getTexture(it, 0).region!! }, textures.visorTexture.region!!)
    }

    /**
     * Lays the balls along rect, tail at the left and the head with its eyes at the right; the body
     * repeats the skin's balls after the head. Dynamic makes the row wave.
     */
    fun drawBalls(frames: SkinFrames, batch: Batch, rect: Rectangle, mode: AnimationMode) {
        if (frames.balls.isEmpty()) return
        // The ball size is 60% of the height, capped at half the width; a 200x50 rect gives 30.
        val size = Math.min(rect.height * 0.6f, rect.width / 2)
        // Spaces the five gaps so the head ends at the right edge; width 200 and size 30 give a
        // step of 34.
        val step = (rect.width - size) / (BALLS_SHOWN - 1)
        // Time in 200 ms units drives the sine phase; Static pins it at 0, and its zero amplitude
        // keeps the row flat anyway.
        val time = if (mode == AnimationMode.Dynamic) System.currentTimeMillis() / 200f else 0f
        val amplitude = if (mode == AnimationMode.Dynamic) (rect.height - size) / 2 else 0f
        // Drawn from the tail, so the head (i = 0) is drawn last and overlaps its neighbour.
        for (i in BALLS_SHOWN - 1 downTo 0) {
            // Body ball i cycles through frames 1..n-1; with 3 frames, balls 1..5 use frames 1, 2,
            // 1, 2, 1.
            val region = if (i == 0 || frames.balls.size == 1) frames.balls[0]
                         else frames.balls[(i - 1) % (frames.balls.size - 1) + 1]
            val x = rect.x + rect.width - size - i * step
            // Each ball lags the previous one by 0.8 radians of phase, which makes the wave;
            // amplitude keeps every ball inside rect.
            val y = rect.y + (rect.height - size) / 2 + amplitude * MathUtils.sin(time - i * 0.8f)
            batch.draw(region, x, y, size, size)
            if (i == 0) {
                // The eye is 20/32 of the ball size and centred on the head, so a 32-unit ball
                // gets a 20-unit eye.
                val eye = size * EYE_SIZE / BALL_SIZE
                batch.draw(frames.eye, x + (size - eye) / 2, y + (size - eye) / 2, eye, eye)
            }
        }
    }
}
