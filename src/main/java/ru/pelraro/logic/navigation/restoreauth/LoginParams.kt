package ru.pelraro.logic.navigation.restoreauth

import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.EmailServiceResources

/** A sign-in left before it finished: the login typed, its mail service and account type. */
data class LoginParams(
        val login: String,
        val emailServiceType: EmailServiceResources.MailServiceResources,
        val accountType: Authenticator.Type,
        val isAuthenticatorPackage: Boolean)
