/*
 * Exposes the ad shower and entitlement checker that app code shares.
 */
package io.solsavex.app.infrastructure

import io.solsavex.app.domain.AdShower

interface AppComponent {

    val adShower: AdShower

    val entitlementChecker: EntitlementChecker
}
