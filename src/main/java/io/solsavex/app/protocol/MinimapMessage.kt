package io.solsavex.app.protocol

import io.solsavex.app.geometry.Vector3

/**
 * The minimap dots of one sector (type 5): kind is the sector index, markers its points.
 */
class MinimapMessage(val kind: Int, val count: Int, val markers: CountedList<Vector3>)
