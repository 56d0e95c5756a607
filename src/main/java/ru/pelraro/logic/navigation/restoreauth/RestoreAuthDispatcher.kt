/*
 * Saves an unfinished sign-in into the default shared preferences under three keys, replacing any
 * earlier one; isAuthenticatorPackage is not saved.
 */
package ru.pelraro.logic.navigation.restoreauth

import android.content.Context
import android.preference.PreferenceManager

/**
 * Hands a sign-in left before it finished to the restore-auth flow, which offers it again later:
 * the last such login is kept in the app's preferences.
 */
class RestoreAuthDispatcher(private val context: Context) {

    fun dispatch(params: LoginParams) {
        // apply() writes in the background; the service and the account type are stored by their
        // names.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(PREF_LOGIN, params.login)
                .putString(PREF_SERVICE, params.emailServiceType.name)
                .putString(PREF_ACCOUNT_TYPE, params.accountType.name)
                .apply()
    }

    companion object {
        /**
         * These keys are public, so whatever reads the saved sign-in back can use the same names.
         */
        const val PREF_LOGIN = "restore_auth_login"
        const val PREF_SERVICE = "restore_auth_service"
        const val PREF_ACCOUNT_TYPE = "restore_auth_account_type"
    }
}
