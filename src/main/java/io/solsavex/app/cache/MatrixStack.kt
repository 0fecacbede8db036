/*
 * Keeps a stack of cumulative transforms for a SpriteBatch. Each push composes translate, rotate
 * and scale onto the top matrix, using a pooled Matrix4, and makes the result the batch transform.
 * pop returns the top matrix to the pool and restores the one below it. reset must run first,
 * because push and pop peek at the identity base it adds.
 */
package io.solsavex.app.cache

import com.badlogic.gdx.graphics.g2d.SpriteBatch
import com.badlogic.gdx.math.Matrix4
import com.badlogic.gdx.utils.Pool
import java.util.Stack

class MatrixStack(private val batch: SpriteBatch) {

    private val stack: Stack<Matrix4> = Stack()
    private val pool: MatrixPool = MatrixPool()

    private var depth = 0

    fun reset() {
        stack.clear()
        stack.push(Matrix4())
        batch.setTransformMatrix(Matrix4())
        depth = 0
    }

    fun pushTransform(tx: Float, ty: Float, angle: Float, scx: Float, scy: Float) {
        val m = pool.obtain().set(stack.peek()).translate(tx, ty, 0f).rotateRad(0f, 0f, 1f, angle).scale(scx, scy, 1f)
        stack.push(m)
        // Identity transforms are still pushed so every pop stays paired, but they change neither
        // depth nor the batch.
        if (tx != 0f || ty != 0f || angle != 0f || scx != 1f || scy != 1f) {
            ++depth
            batch.setTransformMatrix(m)
        }
    }

    fun pop() {
        pool.free(stack.pop())
        batch.setTransformMatrix(stack.peek())
    }

    private class MatrixPool : Pool<Matrix4>(8) {
        override fun newObject(): Matrix4 {
            return Matrix4()
        }
    }
}
