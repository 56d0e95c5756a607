/*
 * Turns any mail item into a log line by overriding the resolve methods. The visit defaults of
 * EntityReferenceFactory fall back on these, so acceptVisitor with this describer yields, for
 * example, "message 7 of acc in folder 3".
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread

/**
 * Describes a mail item in one line for the log.
 */
class EntityDescriber : EntityReferenceFactory<String> {

    override fun resolve(mailMessage: MailMessage) =
            "message ${mailMessage.id} of ${mailMessage.accountName} in folder ${mailMessage.folderId}"

    override fun resolve(mailThread: MailThread) =
            "thread ${mailThread.id} of ${mailThread.accountName}"

    override fun resolve(representation: MailThreadRepresentation) =
            "representation of thread ${representation.mailThreadId} in folder ${representation.folderId}"

    override fun resolve(metaThread: MetaThread) =
            "meta thread of folder ${metaThread.folderId} of ${metaThread.account}"
}
