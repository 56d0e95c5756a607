/*
 * Implementations return end times in milliseconds, each computed from the same now that was
 * passed in.
 */
package ru.pelraro.logic.reminder

/** The four periods a letter's reminder dialog offers, counted from the time given. */
interface ReminderPeriodsProvider {
    fun firstPeriod(now: Long): RemindPeriod
    fun secondPeriod(now: Long): RemindPeriod
    fun thirdPeriod(now: Long): RemindPeriod
    fun fourthPeriod(now: Long): RemindPeriod
}
