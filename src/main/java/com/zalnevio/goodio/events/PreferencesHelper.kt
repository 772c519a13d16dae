/*
 * Adds a typed set extension on SharedPreferences that picks the matching put call by the value's
 * runtime type and writes asynchronously with apply. It also provides a helper that opens a
 * private preferences file by name. User values are stored as Gson JSON strings.
 */
package com.zalnevio.goodio.events

import android.content.Context
import android.content.SharedPreferences

import com.google.gson.Gson
import com.zalnevio.goodio.User

object PreferencesHelper {

    fun SharedPreferences.set(key: String, value: Any?) {
        when (value) {
            // A null value goes through putString as a null String.
            null, is String -> {
                val editor = edit()
                editor.putString(key, value as String?)
                editor.apply()
            }
            is Int -> {
                val editor = edit()
                editor.putInt(key, value)
                editor.apply()
            }
            is Boolean -> {
                val editor = edit()
                editor.putBoolean(key, value)
                editor.apply()
            }
            is Float -> {
                val editor = edit()
                editor.putFloat(key, value)
                editor.apply()
            }
            is Long -> {
                val editor = edit()
                editor.putLong(key, value)
                editor.apply()
            }
            is User -> {
                val gson = Gson()
                val editor = edit()
                editor.putString(key, gson.toJson(value))
                editor.apply()
            }
            else -> throw UnsupportedOperationException("Not yet implemented")
        }
    }

    @JvmStatic
    fun getSharedPreferences(context: Context, name: String): SharedPreferences =
        context.getSharedPreferences(name, Context.MODE_PRIVATE)
}
