/*
 * Immutable event holder carrying the integer position of a side menu item.
 */
package com.zalnevio.goodio.events

data class SideMenuItemClick(val position: Int)
