package io.solsavex.app.protocol

/**
 * Game over (type 26). The client reads only the record flag and the best length; the other
 * values are round statistics it does not use.
 */
class Event(val isNewRecord: Int, val bestLength: Int, stat1: Int, stat2: Int, stat3: Int, stat4: Int, stat5: Int)
