/*
 * Three plain values with no data attached; callers branch on them to choose how a sign-in is
 * confirmed.
 */
package ru.pelraro.logic.auth

/**
 * How an account confirms a sign-in pushed to it; unsupported where push sign-in is off for it.
 */
enum class AccountAuthType {
    ACCOUNT_UNSUPPORTED,
    PASSWORD,
    SMS
}
