package ru.pelraro.ui.auth.universal.authDesign

/** The login designs' callers name [AuthDesignScreen] so. */
typealias LoginScreen = AuthDesignScreen

/** The login fragments' callers name [AuthDesignListener] so. */
typealias ChangeThemeResolver = AuthDesignListener
