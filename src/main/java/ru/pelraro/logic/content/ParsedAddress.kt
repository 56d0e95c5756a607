/*
 * Uses the first pair of angle brackets, so "Name <x>" gives x, untrimmed, while input with no
 * closed pair gives the whole string trimmed.
 */
package ru.pelraro.logic.content

/** An address as letters write it, "Name <email>" or a bare email, read apart. */
class ParsedAddress(address: String) {

    /** The bare email: what stands between the angle brackets, or the whole address without them. */
    val email: String = PATTERN.find(address)?.groupValues?.get(1) ?: address.trim()

    companion object {
        private val PATTERN = Regex("<([^>]*)>")
    }
}
