package ru.pelraro.logic.leeloo

/**
 * The application's login-screen component that [ru.pelraro.setup.SetupLogicDataProvider] puts in
 * the Locator; no code of the app asks it for anything yet.
 */
interface LoginScreen
