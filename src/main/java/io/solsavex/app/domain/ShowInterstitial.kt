package io.solsavex.app.domain

// Ads actions
class ShowInterstitial : AdsEvent()
