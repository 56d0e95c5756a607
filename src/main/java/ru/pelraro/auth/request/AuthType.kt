/*
 * PushAuthInfoRequest maps the server's auth_type strings onto these constants by upper-casing
 * them.
 */
package ru.pelraro.auth.request

/**
 * How an account confirms a sign-in pushed to it: with its password or with a code sent by SMS.
 */
enum class AuthType {
    PASSWORD,
    SMS
}
