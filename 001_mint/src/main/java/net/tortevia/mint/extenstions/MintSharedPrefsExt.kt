package net.tortevia.mint.extenstions

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/**
 *
 * Function for saving the data in the SharedPreferences.
 *
 * @param key: String
 * @param value: Any
 */
fun Context.saveInSP(key: String, value: Any): Boolean {
    val editor = getDefaultSP().edit()
    editor.apply()
    // String is matched before CharSequence. Double is stored as text because SharedPreferences
    // has no double type. Unsupported types write nothing and return false.
    when (value) {
        is String -> editor.putString(key, value).commit()
        is CharSequence -> editor.putString(key, value.toString()).commit()
        is Boolean -> editor.putBoolean(key, value).commit()
        is Int -> editor.putInt(key, value).commit()
        is Long -> editor.putLong(key, value).commit()
        is Float -> editor.putFloat(key, value).commit()
        is Double -> editor.putString(key, value.toString()).commit()
        else -> return false
    }
    return true
}

/**
 * Function for retrieving the data from the SharedPreferences.
 *
 * @param key: String
 * @param def: default value
 * @return T
 */
fun <T> Context.findInSP(key: String, def: T): T {
    val sp = getDefaultSP()
    // The type of def picks the getter. A stored Double is read as text and parsed back.
    val res: Any? = when (def) {
        is String -> sp.getString(key, def)
        is CharSequence -> sp.getString(key, def.toString())
        is Boolean -> sp.getBoolean(key, def)
        is Int -> sp.getInt(key, def)
        is Long -> sp.getLong(key, def)
        is Float -> sp.getFloat(key, def)
        is Double -> sp.getString(key, def.toString()).toDouble()
        else -> def
    }
    // The cast is unchecked, so T must match the type of def.
    return res as T
}

/**
 *
 * Function for testing that a key value is found in the SharedPreferences.
 *
 * @param key: String
 * @return Boolean
 */
fun Context.checkInSP(key: String): Boolean {
    val sp = getDefaultSP()
    return sp.contains(key)
}

/**
 *
 * Function for deleting the data from SharedPreferences by using a key.
 *
 * @param key: String
 */
fun Context.removeInSP(key: String) {
    val sp = getDefaultSP()
    // An absent key is skipped, so no empty edit is applied.
    if (sp.contains(key)) {
        sp.edit().remove(key).apply()
    }
}

fun Context.getDefaultSP(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(this)
