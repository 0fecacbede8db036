/*
 * Menu event with no data, raised for a group click.
 */
package io.solsavex.app.domain

class GroupClick : MenuEvent()
