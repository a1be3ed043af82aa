/*
 * Sets up process-wide state at startup and wraps a private SharedPreferences file in a small
 * typed key-value store. onCreate fills the companion lateinit fields, so reading App.prefs or
 * App.instance before it runs throws; prefs is set before the libraries are initialised.
 */
package com.prirara.ai.android.app

import android.app.Application
import android.content.Context
import com.blankj.utilcode.util.Utils
import com.revenuecat.purchases.Purchases

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        prefs = Prefs(this)
        Utils.init(this)
        Purchases.configure(this)
    }

    companion object {
        lateinit var prefs: Prefs
        lateinit var instance: App
    }
}

class Prefs(context: Context) {
    private val sp = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)

    /**
     * Picks the setter from the runtime type of value; any other type, such as Double, is stored
     * as its toString text, and apply writes asynchronously.
     */
    fun push(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    /**
     * The default's type chooses the getter, so it must match the stored type; a String default
     * reads a string.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T> pull(key: String, default: T): T = when (default) {
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Boolean -> sp.getBoolean(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default as String?)
    } as T
}
