package ru.pelraro.logic.leeloo

import android.content.Context

/** The [LoginScreen] of the application, built on the application context. */
class LoginScreenImpl(private val context: Context) : LoginScreen
