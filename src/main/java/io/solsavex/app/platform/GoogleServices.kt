/*
 * Sends analytics events and unlocks Play Games achievements. Both clients are built and started
 * in the constructor. Events go straight to the Analytics tracker. An achievement name is first
 * looked up as a string resource, and that string is passed to Games as the achievement id.
 */
package io.solsavex.app.platform

import android.content.Context
import com.google.android.gms.analytics.GoogleAnalytics
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.games.Games
import io.solsavex.app.domain.GoogleEvent
import io.solsavex.app.infrastructure.Analytics
import rx.Single

class GoogleServices(private val context: Context) : Analytics {
    private val tracker = GoogleAnalytics.getInstance(context).newTracker(getTrackingId())
    /**
     * connect() starts at construction and does not block, so an unlock requested too early finds
     * the client not yet connected.
     */
    private val gamesClient: GoogleApiClient = GoogleApiClient.Builder(context)
            .addApi(Games.API)
            .addScope(Games.SCOPE_GAMES)
            .build().apply { connect() }

    override fun trackEvent(event: GoogleEvent) {
        tracker.send(HitBuilders.EventBuilder()
                .setCategory(event.category)
                .setAction(event.action)
                .setLabel(event.label)
                .build())
    }

    /**
     * The work happens when this is called, not on subscription, and the returned Single always
     * succeeds.
     */
    override fun unlockAchievement(name: String): Single<Unit> {
        // getIdentifier returns 0 if no string resource has this name, and getString then throws
        // Resources.NotFoundException.
        val id = context.getResources().getIdentifier(name, "string", context.getPackageName())
        val event = context.getString(id)
        // When the client is not connected, the unlock is skipped without any error.
        if (gamesClient.isConnected()) {
            Games.Achievements.unlock(gamesClient, event)
        }
        return Single.just(Unit)
    }
}
