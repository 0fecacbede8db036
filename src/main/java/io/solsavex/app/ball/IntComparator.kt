/*
 * Orders Int values ascending through compareValues, for sorting integer lists.
 */
package io.solsavex.app.ball

class IntComparator : Comparator<Int> {
    override fun compare(o1: Int, o2: Int): Int {
        return compareValues(o1, o2)
    }
}
