package com.zalnevio.goodio.events

/**
 * Event telling whether the app is in background
 */
data class AppWentBackground(val isAppInBackground: Boolean)
