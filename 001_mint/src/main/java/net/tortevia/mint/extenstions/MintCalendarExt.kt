package net.tortevia.mint.extenstions

import android.app.DatePickerDialog
import java.util.Calendar
import kotlin.math.max

/**
 *
 *  // get the month and year
 *  val date: Long = R
 *  val (month, year) = date.getMonthAndYear
 *  // get the month and year
 *
 *  // subtract a month
 *  val newDate = date.subtractMonth(1)
 *  // subtract a month
 *
 *  // bound with 28 day max day of the month
 *  dialog.boundWithDays(initialDate, 1, 28)
 *  // bound with 28 day max day of the month
 *
 * */

fun Long.addMonth(month: Int): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    // Calendar.add carries into the year and clamps the day to the target month's length, so the
    // 31st of March minus one month lands on the last day of February.
    cal.add(Calendar.MONTH, month)
    return cal.timeInMillis
}

fun Long.subtractMonth(month: Int): Long {
    val cal = Calendar.getInstance()
    cal.timeInMillis = this
    cal.add(Calendar.MONTH, -(month))
    return cal.timeInMillis
}

/**
 * Counts the number of months between two calendars
 *
 * @param endCal The calendar end date
 * @return Int number of total calendar months between the given dates, or 0 if both dates are in the same month*/

fun Calendar.countMonths(endCal: Calendar): Int {

    val diffYear = endCal.get(Calendar.YEAR) - this.get(Calendar.YEAR)
    // MONTH is zero-based and the day is ignored. Example: November to February of the next year
    // gives 12 + 1 - 10 = 3. An end before the start yields 0.
    val diffMonth = diffYear * 12 + endCal.get(Calendar.MONTH) - this.get(Calendar.MONTH)

    return max(0, diffMonth)

}

/**
 * Puts a day of the day range that is allowed for a given calendar month's ending and starts
 *
 * @param cal The calendar date
 * @param start The calendar starts date
 * @param end The calendar end date
 * */

fun DatePickerDialog.boundWithDays(cal: Calendar, start: Int, end: Int) {
    // Capping at 28 keeps the end day present in every month. Clamping start to endDay keeps
    // minDate no later than maxDate.
    val endDay = end.clamp(1, 28)
    val startDay = start.clamp(1, endDay)

    // A copy leaves the caller's cal unchanged. Both bounds share cal's month, year and time of
    // day.
    val boundCal = Calendar.getInstance()
    boundCal.timeInMillis = cal.timeInMillis
    boundCal[Calendar.DAY_OF_MONTH] = startDay
    datePicker.minDate = boundCal.timeInMillis
    boundCal[Calendar.DAY_OF_MONTH] = endDay
    datePicker.maxDate = boundCal.timeInMillis

}

/**
 * Gets the month and year from a date in timeInMillis
 * */

val Long.getMonthAndYear: Pair<Int, Int>
    get() {
        val cal: Calendar = Calendar.getInstance()
        cal.timeInMillis = this

        // The month is zero-based, so January is 0.
        return Pair(cal.get(Calendar.MONTH), cal.get(Calendar.YEAR))
    }
