package io.solsavex.app.cache

class TimerFactory(private val context: GameContext) {

    private val callbacks: ArrayList<() -> Unit> = ArrayList()

    fun runAll() {
        // Snapshot and clear first, so callbacks added during the run wait for the next runAll.
        val list = callbacks.toList()
        callbacks.clear()
        list.forEach {
            it()
        }
    }

    /**
     * Drops every pending frame callback, so frame-driven timers stop re-registering.
     */
    fun clear() {
        callbacks.clear()
    }

    fun addCallback(callback: () -> Unit) {
        callbacks.add(callback)
    }

    fun schedule(callback: (FrameTimer) -> Unit): FrameTimer {
        return FrameTimer(context, 0, callback)
    }

    fun scheduleEvery(ticksPerSecond: Int, callback: (FrameTimer) -> Unit): FrameTimer {
        // ticksPerSecond 30 gives 33 ms; 0 throws ArithmeticException, and over 1000
        // gives 0, which ticks every frame.
        return FrameTimer(context, 1000 / ticksPerSecond, callback)
    }
}
