package io.solsavex.app.cache

class Settings {

    /**
     * reset and flush have empty bodies, so calling them has no effect.
     */
    fun reset() {
    }

    private var fps: Int = 0
    private var second: Int = 0
    private var third: Int = 0

    fun setFps(fps: Int) {
        this.fps = fps
    }

    fun setSecond(second: Int) {
        this.second = second
    }

    fun setThird(third: Int) {
        this.third = third
    }

    fun flush() {
    }

    /**
     * Called for every message from the game server; keeps no statistics.
     */
    fun onFrame() {
    }
}
