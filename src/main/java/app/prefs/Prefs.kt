/*
 * Wraps one process-wide SharedPreferences file, "default_sp", opened in private mode. attach must
 * run before any other call. Getters catch any exception and return the default. Setters do not
 * catch, so they throw if attach has not run. put* methods save with apply(), while commitBoolean
 * and commitString use commit().
 */
package app.prefs

import android.app.Application
import android.content.SharedPreferences

object Prefs {
    /**
     * Set only by attach; touching it before then throws, which the getters turn into their
     * default.
     */
    private lateinit var preferences: SharedPreferences

    fun getBoolean(key: String, defValue: Boolean): Boolean {
        return try {
            // The catch also covers a type mismatch: a key stored as an Int and read here throws
            // ClassCastException and yields defValue.
            preferences.getBoolean(key, defValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getInt(key: String, defValue: Int): Int {
        return try {
            preferences.getInt(key, defValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getLong(key: String, defValue: Long): Long {
        return try {
            preferences.getLong(key, defValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun getString(key: String, defValue: String?): String? {
        return try {
            preferences.getString(key, defValue)
        } catch (e: Exception) {
            e.printStackTrace()
            defValue
        }
    }

    fun attach(application: Application) {
        // Mode 0 is private to the app; calling attach again replaces the reference.
        this.preferences = application.getSharedPreferences("default_sp", 0)
    }

    fun putBoolean(key: String, value: Boolean) {
        // apply() updates memory at once and writes to disk in the background.
        preferences.edit().also { it.putBoolean(key, value) }.apply()
    }

    fun commitBoolean(key: String, value: Boolean) {
        // commit() blocks until the write finishes; its success flag is discarded.
        preferences.edit().also { it.putBoolean(key, value) }.commit()
    }

    fun putInt(key: String, value: Int) {
        preferences.edit().also { it.putInt(key, value) }.apply()
    }

    fun putLong(key: String, value: Long) {
        preferences.edit().also { it.putLong(key, value) }.apply()
    }

    fun putString(key: String, value: String) {
        preferences.edit().also { it.putString(key, value) }.apply()
    }

    fun commitString(key: String, value: String) {
        preferences.edit().also { it.putString(key, value) }.commit()
    }

    fun remove(key: String) {
        // Removing a key that is absent has no effect.
        preferences.edit().also { it.remove(key) }.apply()
    }
}
