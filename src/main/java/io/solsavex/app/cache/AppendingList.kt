package io.solsavex.app.cache

class AppendingList<T>(initialCapacity: Int = 0) : ArrayList<T>(initialCapacity) {

    // Setting the index just past the end appends the element
    override fun `set`(index: Int, element: T): T = when (index) {
        // Unlike super.set, this returns the new element rather than a replaced one. Indices
        // beyond size still go to super.set.
        size -> {
            add(element)
            element
        }
        else -> super.`set`(index, element)
    }
}
