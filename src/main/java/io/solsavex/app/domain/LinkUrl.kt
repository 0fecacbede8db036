package io.solsavex.app.domain

/**
 * A web address, e.g. of an avatar picture.
 */
class LinkUrl(val url: String)
