/*
 * Runs delayed, repeating and immediate work on one background scheduler thread. Each callback is
 * handed to Gdx.app.postRunnable, so the work itself executes on the libGDX application thread.
 * Scheduled tasks get ids from a counter that starts at 1, and their futures are kept in a
 * concurrent map so they can be cancelled. After shutdown, scheduling returns 0 and execute does
 * nothing. One-shot tasks remove their own entry when they fire, while repeating ones stay until
 * cancelled. dispose stops the thread, waits up to one second and forgets every id.
 */
package io.solsavex.app.cache

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.Disposable
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

class TaskScheduler : Disposable, Executor {

    private val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    private val futures: ConcurrentHashMap<Int, ScheduledFuture<*>> = ConcurrentHashMap()
    private val idCounter: AtomicInteger = AtomicInteger(1)

    private inner class CancelTask(private val id: Int, private val callback: () -> Unit, private val once: Boolean) : () -> Unit {
        override fun invoke() {
            runCallback()
        }

        fun runCallback(){
            // Repeating tasks stay registered so that they can still be cancelled.
            if (once) futures.remove(id)
            Gdx.app.postRunnable(FunctionRunnable(callback))
        }
    }

    fun scheduleRepeating(callback: () -> Unit, interval: Int): Int {
        if (scheduler.isShutdown) return 0

        val id = idCounter.getAndIncrement()
        // The first run comes after one interval. Because each run only posts the callback, a slow
        // application thread can end up with several posts queued.
        futures[id] = scheduler.scheduleAtFixedRate(InvokeRunnable(CancelTask(id, callback, false)), interval.toLong(), interval.toLong(), TimeUnit.MILLISECONDS)
        return id
    }

    fun scheduleOnce(callback: () -> Unit, delay: Int): Int {
        if (scheduler.isShutdown) return 0

        val id = idCounter.getAndIncrement()
        futures[id] = scheduler.schedule(InvokeRunnable(CancelTask(id, callback, true)), delay.toLong(), TimeUnit.MILLISECONDS)
        return id
    }

    override fun execute(command: Runnable) {
        if (scheduler.isShutdown) return

        // Immediate commands get no id and cannot be cancelled.
        scheduler.execute(PostRunnable(command))
    }

    fun cancelRepeating(id: Int) {
        cancelTask(id)
    }

    fun cancelDelayed(id: Int) {
        cancelTask(id)
    }

    private fun cancelTask(id: Int) {
        // cancel(false) does not interrupt a run in progress, and a callback already posted still
        // executes. An unknown id does nothing.
        futures.remove(id)?.cancel(false)
    }

    override fun dispose() {
        scheduler.shutdownNow()
        scheduler.awaitTermination(1, TimeUnit.SECONDS)
        futures.clear()
    }

    private class PostRunnable(private val runnable: Runnable) : Runnable {
        override fun run() {
            Gdx.app.postRunnable(runnable)
        }
    }
}
