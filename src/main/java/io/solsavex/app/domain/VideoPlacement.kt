/*
 * Ad placements for rewarded videos, each tied to its string id.
 */
package io.solsavex.app.domain

/**
 * Each constant has a fixed string id, e.g. Video1 maps to "video1".
 */
enum class VideoPlacement(val id: String) {
    Video1("video1"), Video2("video2")
}
