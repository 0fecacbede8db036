package io.solsavex.app.domain

/**
 * A rewarded video: name is the ad placement, serverId the server id the reward is credited to.
 */
class RewardedVideo(name: String, val serverId: String?) : Labeled(name)
