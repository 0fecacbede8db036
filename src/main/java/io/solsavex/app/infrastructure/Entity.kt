/*
 * Marker type for the values that Storage persists as JSON preferences.
 */
package io.solsavex.app.infrastructure

interface Entity
