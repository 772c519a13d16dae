/*
 * Abstract Room database base that declares no entities or DAOs here.
 */
package com.zalnevio.goodio.ui.follow.model

import androidx.room.RoomDatabase

abstract class RumbleDatabase : RoomDatabase() {

    companion object
}
