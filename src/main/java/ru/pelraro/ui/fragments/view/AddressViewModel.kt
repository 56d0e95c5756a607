/*
 * Holds one address's email, names, token and muted flag for display.
 */
package ru.pelraro.ui.fragments.view

data class AddressViewModel(
        val email: String,
        val name: String,
        val formattedName: String,
        val rfc822Token: String,
        val isMuted: Boolean
)
