/*
 * Each period adds a fixed span to the given time in milliseconds: with now = 0, the first ends at
 * 3,600,000, the second at 10,800,000, the third at 86,400,000 and the fourth at 604,800,000.
 */
package ru.pelraro.logic.reminder

import java.util.concurrent.TimeUnit

/** In an hour, in three hours, in a day and in a week. */
class DefaultReminderPeriodsProvider : ReminderPeriodsProvider {
    override fun firstPeriod(now: Long) = RemindPeriod(now + TimeUnit.HOURS.toMillis(1))
    override fun secondPeriod(now: Long) = RemindPeriod(now + TimeUnit.HOURS.toMillis(3))
    override fun thirdPeriod(now: Long) = RemindPeriod(now + TimeUnit.DAYS.toMillis(1))
    override fun fourthPeriod(now: Long) = RemindPeriod(now + TimeUnit.DAYS.toMillis(7))
}
