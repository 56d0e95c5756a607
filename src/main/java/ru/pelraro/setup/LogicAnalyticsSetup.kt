/*
 * Factory for the BetaStateKeeper type. Each createLogicAnalytics call builds a new
 * BetaStateKeeperImpl from the application and a new TimeUtils.Clock.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.betastate.BetaStateKeeper
import ru.pelraro.logic.betastate.BetaStateKeeperImpl
import ru.pelraro.utils.TimeUtils

class LogicAnalyticsSetup : PresenterFactory<BetaStateKeeper>(BetaStateKeeper::class.java) {

    override fun create(application: MailApplication): BetaStateKeeper {
        return createLogicAnalytics(application)
    }

    fun createLogicAnalytics(application: MailApplication): BetaStateKeeper {
        return BetaStateKeeperImpl(application, TimeUtils.Clock())
    }
}
