package ru.pelraro.logic.reminder

/** A period the user may snooze a letter for, by the time it ends, in milliseconds. */
data class RemindPeriod(val time: Long)
