package ru.pelraro.logic.betastate

/** The beta build number and its expiry date, in seconds. */
data class BetaState(val buildVersionNumber: Int, val expiredDate: Long)
