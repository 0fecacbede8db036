/*
 * Entity holding an Int length; it is public, unlike the internal UserBestLength.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class UserRecordLength(val length: Int) : Entity
