/*
 * Contravariant in ID, so a checker for a wider ID type can serve a narrower one. Both checks
 * signal denial by throwing AccessibilityException and return nothing otherwise.
 */
package ru.pelraro.logic.request.access

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.AccessHolder
import ru.pelraro.logic.content.AccessibilityException

/** Checks that data of a profile's mailbox, or of one of its containers, may be given. */
interface AccessChecker<in ID> {

    @Throws(AccessibilityException::class)
    fun checkAccess(accessHolder: AccessHolder, profile: MailboxProfile?)

    @Throws(AccessibilityException::class)
    fun checkAccess(accessHolder: AccessHolder, profile: MailboxProfile?, id: ID)
}
