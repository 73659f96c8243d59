/*
 * Stores typed values under string keys in one private preferences file named after the app's
 * package. JSON objects and string lists are saved as their JSON text through saveString and read
 * back through getString, so they share its rule that null removes the key.
 */
package com.zenmeren.commons

import android.content.Context
import android.content.SharedPreferences
import org.json.JSONArray
import org.json.JSONObject

/**
 * Key/value storage kept in the app's shared preferences, so the values survive a restart.
 * Saving null removes the key.
 */
open class BaseApplicationCache(context: Context) {

    private val preferences: SharedPreferences =
        context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)

    fun saveBoolean(key: String, value: Boolean) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after a save already sees the new value.
        preferences.edit().putBoolean(key, value).apply()
    }

    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return preferences.getBoolean(key, defaultValue)
    }

    fun saveInt(key: String, value: Int) {
        preferences.edit().putInt(key, value).apply()
    }

    /**
     * -1 when the key has never been written.
     */
    fun getInt(key: String): Int {
        return preferences.getInt(key, -1)
    }

    fun saveString(key: String, value: String?) {
        preferences.edit().putString(key, value).apply()
    }

    fun getString(key: String): String? {
        return preferences.getString(key, null)
    }

    fun saveJSON(key: String, value: JSONObject?) {
        saveString(key, value?.toString())
    }

    fun getJSON(key: String): JSONObject? {
        return getString(key)?.let { JSONObject(it) }
    }

    fun saveStringArray(key: String, values: List<String>?) {
        saveString(key, values?.let { JSONArray(it).toString() })
    }

    fun getStringArray(key: String): ArrayList<String>? {
        // Example: saving listOf("a", "b") stores ["a","b"], and reading it back gives a new
        // ArrayList holding a and b; an empty list comes back as an empty list, not null.
        return getString(key)?.let {
            val array = JSONArray(it)
            ArrayList<String>().apply {
                for (i in 0 until array.length()) {
                    add(array.getString(i))
                }
            }
        }
    }
}
