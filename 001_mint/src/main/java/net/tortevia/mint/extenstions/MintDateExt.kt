/*
 * Formats and parses dates with SimpleDateFormat in the default locale, using a pattern that
 * defaults to year-month-day hours-minutes-seconds.
 */
package net.tortevia.mint.extenstions

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun Date.asString(format: String? = "yyyy-MM-dd HH:mm:ss"): String {
    return SimpleDateFormat(format, Locale.getDefault()).format(this)
}

fun Long.asDateString(isMultiplyMS: Boolean = false, format: String? = "yyyy-MM-dd HH:mm:ss"): String {
    // A true flag treats the value as seconds, so 1700 becomes 1700000 ms.
    val date = Date(if(isMultiplyMS) this * 1000 else this)
    return date.asString(format)
}

fun String.parseDate(format: String? = "yyyy-MM-dd HH:mm:ss"): Date? {
    return try {
        SimpleDateFormat(format, Locale.getDefault()).parse(this@parseDate)
    } catch (ex: Exception) {
        // Text that does not match the pattern gives null.
        null
    }
}

fun String.toDateString(fromFormat: String, toFormat: String): String {
    return try {
        SimpleDateFormat(toFormat, Locale.getDefault()).format(SimpleDateFormat(fromFormat, Locale.getDefault()).parse(this@toDateString))
    } catch (ex: Exception) {
        // On failure the original text is returned.
        this
    }
}
