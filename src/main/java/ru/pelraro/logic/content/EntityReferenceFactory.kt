/*
 * ContentItem.acceptVisitor hands each mail item to the method for its kind, so code such as
 * EntityDescriber can map messages, threads, thread representations and meta threads to one result
 * type without checking types.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread

/**
 * A visitor of the mail items, one method per kind. Implementations override either the visit
 * methods or the resolve methods; each set falls back on the other.
 */
interface EntityReferenceFactory<T> {

    /**
     * Each visit default calls the resolve overload for the same type, and each resolve calls the
     * visit back, so an implementation that overrides neither member of a pair recurses until a
     * StackOverflowError.
     */
    fun visitMessage(message: MailMessage): T = resolve(message)

    fun visitThread(thread: MailThread): T = resolve(thread)

    fun visitThreadRepresentation(threadRepresentation: MailThreadRepresentation): T = resolve(threadRepresentation)

    fun visitMetaThread(metaThread: MetaThread): T = resolve(metaThread)

    fun resolve(mailMessage: MailMessage): T = visitMessage(mailMessage)

    fun resolve(mailThread: MailThread): T = visitThread(mailThread)

    fun resolve(representation: MailThreadRepresentation): T = visitThreadRepresentation(representation)

    fun resolve(metaThread: MetaThread): T = visitMetaThread(metaThread)
}
