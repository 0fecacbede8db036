/*
 * Ads event carrying no fields; a new instance per occurrence.
 */
package io.solsavex.app.domain

class ClickMenu2ad : AdsEvent()
