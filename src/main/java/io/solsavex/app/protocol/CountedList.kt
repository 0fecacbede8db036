/*
 * ArrayList whose size and removeAt only delegate to the superclass.
 */
package io.solsavex.app.protocol

class CountedList<T>: ArrayList<T>() {
    override val size: Int get() = super.size

    override fun removeAt(index: Int): T = super.removeAt(index)
}
