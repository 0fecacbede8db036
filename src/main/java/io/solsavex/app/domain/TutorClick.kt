/*
 * Public menu event with no fields, part of the sealed MenuEvent hierarchy.
 */
package io.solsavex.app.domain

class TutorClick : MenuEvent()
