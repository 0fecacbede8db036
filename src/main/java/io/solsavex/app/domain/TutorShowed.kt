/*
 * Entity with no fields, so instances differ only by object identity.
 */
package io.solsavex.app.domain

import io.solsavex.app.infrastructure.Entity

class TutorShowed : Entity
