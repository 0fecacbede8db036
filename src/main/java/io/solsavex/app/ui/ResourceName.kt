/*
 * Wraps a resource name string, which UiFactory.image loads as a region.
 */
package io.solsavex.app.ui

class ResourceName(val name: String)
