/*
 * Pairs an abv string with the name the caption list displays.
 */
package com.zalnevio.goodio.ui.myvideos.editvideo

data class Caption(
    val abv: String,
    val name: String
)
