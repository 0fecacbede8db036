package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

/**
 * The minimap dots of one sector (type 5): sector is the sector index, markers its points.
 */
class MinimapMessage(val sector: Int, val count: Int, val markers: CountedList<Vector3>)
