package io.solsavex.app.domain

/**
 * A rewarded video: name is the ad placement, videoId the server id the reward is credited to.
 */
class RewardedVideo(name: String, val videoId: String?) : Labeled(name)
