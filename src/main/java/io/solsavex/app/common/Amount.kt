/*
 * Pairs a whole-number count with a TimeUnit to express a duration.
 */
package io.solsavex.app.common

import java.util.concurrent.TimeUnit

class Amount(val value: Long, val unit: TimeUnit)
