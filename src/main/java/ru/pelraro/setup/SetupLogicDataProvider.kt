/*
 * Factory for the LoginScreen type. createLogicProvider builds a new LoginScreenImpl from the
 * application context rather than the application object.
 */
package ru.pelraro.setup

import ru.pelraro.MailApplication
import ru.pelraro.logic.leeloo.LoginScreen
import ru.pelraro.logic.leeloo.LoginScreenImpl

class SetupLogicDataProvider : PresenterFactory<LoginScreen>(LoginScreen::class.java) {

    override fun create(application: MailApplication): LoginScreen {
        return createLogicProvider(application)
    }

    fun createLogicProvider(application: MailApplication): LoginScreen {
        return LoginScreenImpl(application.applicationContext)
    }
}
