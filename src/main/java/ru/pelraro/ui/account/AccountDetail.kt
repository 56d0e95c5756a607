/*
 * Holds one login and full name, compared by value so callers can tell when details change.
 */
package ru.pelraro.ui.account

data class AccountDetail(val login: String, val fullName: String)
