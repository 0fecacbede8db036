/*
 * Draws a minimap HUD: a background sprite holding a rotating locator line, a pool of sector point
 * sprites, a pool of locator trail sprites and a player marker. Sector data arrive through
 * setSectorPoints for 8x8 cells, and a rebuild is flagged only when the last cell (index 63) is
 * written. update runs every frame. It expires a stale trail, advances the sweep angle and fade,
 * rebuilds point sprites only when flagged, then repositions the line, trail and player. Both
 * pools grow by adding children and shrink by disabling the extras, never removing them. Map
 * coordinates span 100 units and are shifted by -50, so the container centre is (0, 0).
 */
package io.solsavex.app.ball

import com.badlogic.gdx.math.MathUtils
import io.solsavex.app.game.GameSession
import io.solsavex.app.cache.GameContext
import io.solsavex.app.cache.Splines
import io.solsavex.app.cache.Util
import io.solsavex.app.geometry.Vector3
import io.solsavex.app.ui.UiFactory.Node
import io.solsavex.app.ui.UiFactory.SpriteNode

class Minimap(context: GameContext) {

    /**
     * Declared lazy, but buildSprites in init reads both this and game, so they resolve during
     * construction.
     */
    private val textures: GameTextures by lazy { context.textures }

    private val game: GameSession by lazy { context.game }

    /**
     * Set when the last sector arrives or when the locator line changes visibility; cleared after
     * updatePoints runs.
     */
    private var needsRebuild = false
    private var locatorAngle = 0f
    private var locatorBooster = 0
    private var locatorAlpha = 0f
    private var trailTime = 0L

    private lateinit var locatorVector: Vector3

    private lateinit var pxContainer: SpriteNode
    private lateinit var pxLocatorLine: SpriteNode

    private lateinit var pxPoints: Node
    private lateinit var pxLocatorPoints: Node
    private lateinit var pxPlayer: SpriteNode

    private val mapSize = 100
    private var gridSide = 8

    private val center = Vector3(50f, 50f)

    /**
     * Filled with 64 empty lists in init, so setSectorPoints can assign any cell by index.
     */
    private var sectorPoints = ArrayList<List<Vector3>>()
    private var trail: List<Vector3> = arrayListOf()


    init {
        for (i in 0 until gridSide * gridSide) {
            sectorPoints.add(arrayListOf())
        }

        buildSprites()
    }

    fun dispose() {
        pxContainer.clearChildren()
    }

    fun setSectorPoints(i: Int, data: List<Vector3>) {
        // An index outside 0..63 throws, because ArrayList.set does not grow the list.
        sectorPoints[i] = data

        if (i == gridSide * gridSide - 1) {
            needsRebuild = true
        }
    }

    fun update() {
        // Order matters. setTrail runs first so a stale trail is emptied before
        // updateLocatorPoints, and updateLocator runs before updatePoints because point alpha
        // depends on locatorBooster.
        setTrail()

        updateLocator()

        if (needsRebuild) {
            updatePoints()
            needsRebuild = false
        }
        updateContainer()
        updateLocatorPoints()
        // Throws if game.player is not set yet.
        updatePlayer(game.player!!.headPosition)
    }

    private fun updateLocator() {
        var visible = false

        // Sweeps pi radians per 1000 ms, so a full turn takes 2000 ms. At time 500 the angle is
        // pi/2. The epoch time is reduced to one turn first, so the float keeps its precision.
        locatorAngle = (game.scene.startTime % 2000) * Math.PI.toFloat() * 0.001f % (Math.PI * 2).toFloat()
        locatorVector = Vector3(MathUtils.cos(locatorAngle) * 0.5f * mapSize,
                MathUtils.sin(locatorAngle) * 0.5f * mapSize)

        val snakeGame = game.player!!
        val boosters = snakeGame.locatorBoosters

        // Only the first booster counts; an empty list means no booster.
        locatorBooster = boosters.getOrNull(0) ?: 0

        // The locator fades in or out by 0.02 per update, so a full fade takes about 50 updates.
        if (locatorBooster > 0 && locatorAlpha < 1) {
            locatorAlpha += 0.02f
        }

        if (locatorBooster == 0 && locatorAlpha > 0) {
            locatorAlpha -= 0.02f
        }

        if (locatorAlpha > 0) {
            visible = true
        }

        // Turning the line on or off forces a point rebuild, so point alpha is recomputed for the
        // current booster.
        if (visible != pxLocatorLine.enabled) {
            needsRebuild = true
        }

        pxLocatorLine.enabled = visible
    }

    private fun updatePoints() {
        val vectors = ArrayList<Vector3>()

        val gridX = gridSide
        // cellSize is the cell side: 100 / 8 = 12.5, so the 8 cells span the full 100 units.
        val cellSize = mapSize.toFloat() / gridX

        for (sector in 0 until sectorPoints.size) {
            val sectorData = sectorPoints[sector]

            // For example, sector 10 gives x = 10 % 8 * 12.5 = 25.
            val x = sector % gridX * cellSize
            // For example, sector 10 gives y = floor(10 / 8) * 12.5 = 12.5.
            val y = MathUtils.floor(sector.toFloat() / gridX) * cellSize

            val origin = Vector3(x, y)

            for (index in 0 until sectorData.size) {
                val point = sectorData[index]

                // Point coordinates are divided by 16 and scaled into the cell. For example, x = 8
                // in sector 10 gives 8 / 16 * 12.5 + 25 = 31.25, rounded to 31, before the -50
                // shift that centres the map.
                val px = MathUtils.round(point.x / 16 * cellSize + origin.x) - 50f
                val py = MathUtils.round(point.y / 16 * cellSize + origin.y) - 50f

                vectors.add(Vector3(px, py))
            }
        }

        val sprites = pxPoints.children
        var diff = sprites.size - vectors.size

        // The point container stays disabled while the pool is resized and repositioned, and is
        // enabled again at the end.
        pxPoints.enabled = false

        if (diff > 0) {
            for (offset in 0 until diff) {
                // Surplus sprites are disabled from the end of the list, so the first vectors.size
                // children stay available for reuse.
                val i = sprites.size - offset - 1
                val sprite = sprites[i]
                sprite.enabled = false
            }
        } else if (diff < 0) {
            for (offset in 0 until -diff) {

                val sprite = SpriteNode(textures.minimap_point).apply {
                    height = 3f
                    width = 3f
                    anchor.setXY(0.5f, 0.5f)
                    alpha = 0.6f
                }
                pxPoints.addChild(sprite)
            }
        }

        if (sprites.size < vectors.size) {
            Util.logInfo("fail sync minimap point sprites with sectors data: %s sprites, %s points", pxPoints.children.size, vectors.size)
        }

        // While a booster is active the sector points are drawn fainter (0.25 instead of 0.6).
        val boosted = locatorBooster > 0

        for (index in 0 until vectors.size) {
            val vector = vectors[index]
            val sprite = pxPoints.children[index]

            if (!sprite.enabled) {
                sprite.enabled = true
            }

            sprite.position.setXY(vector.x, vector.y)
            sprite.alpha = if (boosted) 0.25f else 0.6f
        }

        pxPoints.enabled = true
    }

    private fun updateContainer() {
        // The texture is swapped only when it differs, so there is no reassignment in ordinary
        // frames.
        val textureRef = if (locatorBooster > 0) textures.minimap_bg_boost else textures.minimap_bg
        if (pxContainer.image != textureRef) {
            pxContainer.image = textureRef
        }

        // The line turns with the sweep angle plus a fixed offset and fades together with
        // locatorAlpha.
        pxLocatorLine.rotation = locatorAngle + 0.35f
        pxLocatorLine.alpha = locatorAlpha
    }

    private fun updateLocatorPoints() {
        val trailData = trail
        val sprites = pxLocatorPoints.children
        val diff = sprites.size - trailData.size

        pxLocatorPoints.enabled = false

        if (diff > 0) {
            for (offset in 0 until diff) {
                val i = sprites.size - offset - 1
                val sprite = sprites[i]
                sprite.enabled = false
            }
        } else if (diff < 0) {
            for (offset in 0 until -diff) {
                val sprite = SpriteNode(textures.minimap_locator_player).apply {
                    height = 6f
                    width = 6f
                    anchor.setXY(0.5f, 0.5f)
                }
                pxLocatorPoints.addChild(sprite)
            }
        }

        if (sprites.size < trailData.size) {
            Util.logInfo("fail sync minimap point sprites with sectors data: %s sprites, %s points", pxLocatorPoints.children.size, trailData.size)
        }

        // locatorBooster 8 narrows the angular fade to 0.2, dims each later point by 0.06 per index
        // and gives the first point the top texture. For example, index 10 gets a multiplier of
        // 0.4.
        val topped = locatorBooster == 8
        val ratio = if (topped) 0.2f else 1.0f

        for (index in 0 until trailData.size) {
            val trailPos = trailData[index]
            // For example, trail point (255, 127.5) scales to (100, 50), then becomes (50, 0)
            // after subtracting the centre.
            val corrected = Splines.subtract(Splines.scale(trailPos, 1 / 2.55f), center)

            var angle = Splines.signedAngle(corrected, locatorVector)
            // Normalises the angle into [0, 2π), so alpha falls steadily with the angle from
            // locatorVector.
            if (angle < 0) {
                angle += (Math.PI * 2).toFloat()
            }

            // For example, an angle of π gives alpha 0.5 with ratio 1 and 0.9 with ratio 0.2.
            val trailAlpha = Util.clamp(((Math.PI * 2).toFloat() - angle * ratio) / (Math.PI * 2).toFloat(), 0f, 1f)
            val multiplier = if (topped) 1 - index * 0.06f else 1f
            val textureRef = if (topped && index == 0) textures.minimap_locator_top else textures.minimap_locator_player
            val sprite = pxLocatorPoints.children[index]

            if (!sprite.enabled) {
                sprite.enabled = true
            }

            if (sprite.image != textureRef) {
                sprite.image = textureRef
            }

            sprite.position.setXY(corrected.x, corrected.y)
            sprite.alpha = trailAlpha * multiplier * locatorAlpha
        }

        pxLocatorPoints.enabled = true
    }

    private fun updatePlayer(position: Vector3) {
        // Scales scene coordinates onto the 100-unit map and centres them. For example, with a
        // scene width of 1000, head (500, 500) maps to (0, 0).
        val corrected = Splines.subtract(Splines.scale(position, mapSize.toFloat() / game.scene.width), center)
        pxPlayer.position.setXY(corrected.x, corrected.y)
    }

    // the trail is dropped once it has not been refreshed for a second
    fun setTrail(list: List<Vector3>? = null) {
        val time = game.scene.startTime

        // Passing a list replaces the trail and restarts its timer. update calls this with no list
        // only to expire it; for example, a trail set at 5000 is cleared on the first update after
        // 6000.
        if (list != null) {
            trailTime = time
            trail = list
        } else if (time > trailTime + 1000) {
            trail = arrayListOf()
        }
    }

    private fun buildSprites() {
        val root = SpriteNode(textures.minimap_bg).apply {
            position.setXY(game.viewportWidth - 50.5f, 480 - (game.viewportHeight - 50.5f))
            anchor.setXY(0.5f, 0.5f)
            height = 95f
            width = 95f
            scale = Vector3(0.73f, 0.73f)
        }

        val locatorLine = SpriteNode(textures.minimap_locator).apply {
            anchor.setXY(0.3f, 1f)
            enabled = false
        }

        pxContainer = root
        pxLocatorLine = locatorLine
        pxPoints = Node()// container
        pxLocatorPoints = Node()// container

        pxPlayer = SpriteNode(textures.minimap_player).apply {
            position.setXY(0f, 0f)
            anchor.setXY(0.5f, 0.5f)
            height = 8f
            width = 8f
        }

        // All four children hang under root. dispose clears them but leaves root attached to the
        // scene.
        root.addChild(pxLocatorLine)
        root.addChild(pxPoints)
        root.addChild(pxLocatorPoints)
        root.addChild(pxPlayer)

        game.scene.scene!!.addChild(root)
    }
}
