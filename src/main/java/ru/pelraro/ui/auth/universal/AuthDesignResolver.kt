package ru.pelraro.ui.auth.universal

/** The login form's callers name [UniversalAuthHost] so. */
typealias AuthDesignResolver = UniversalAuthHost
