/*
 * Flat set of game tuning values: three retention notification delays, a protocol version and a
 * login reward. Ad-after thresholds come in noac and inac variants, each with a Float version, a
 * timeout and a minimum round. Free-coin video rewards with T and timeout exist for menu and end,
 * plus a rate minimum round and an invite list value.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class GameConfig(
        val retention_notification1_delay: Int,
        val retention_notification2_delay: Int,
        val retention_notification3_delay: Int,
        val protocol_version: Int,
        val login_reward: Int,
        val noac_ad_after_ver: Float,
        val noac_ad_after_timeout: Int,
        val noac_ad_after_minround: Int,
        val inac_ad_after_ver: Float,
        val inac_ad_after_timeout: Int,
        val inac_ad_after_minround: Int,
        val menufreecoins_video1_reward: Int,
        val menufreecoins_video2_reward: Int,
        val menufreecoins_T: Int,
        val menufreecoins_timeout: Int,
        val endfreecoins_video1_reward: Int,
        val endfreecoins_video2_reward: Int,
        val endfreecoins_T: Int,
        val endfreecoins_timeout: Int,
        val rate_minround: Int,
        val invitefriends_list: Int
) : Entity
