/*
 * Enum with exactly two constants, OPENED and CLOSED.
 */
package com.zalnevio.goodio.events

enum class DrawerState {
    OPENED,
    CLOSED
}
