/*
 * Has the same shape as EntityKeyFactory, but each resolve builds a full MailEntityReference
 * through one shared EntityReferenceMapper. Only thread resolution uses the folder id, to pick the
 * representation first.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.EntityReferenceMapper

class MailEntityReferenceFactory(private val folderId: Long) : EntityReferenceFactory<MailEntityReference> {

    /**
     * One mapper instance serves all four overloads for the life of this factory.
     */
    private val referenceBuilder: EntityReferenceMapper = EntityReferenceMapper()

    override fun resolve(mailMessage: MailMessage): MailEntityReference {
        return referenceBuilder.map(mailMessage)
    }

    // A thread is resolved through its representation in the folder
    override fun resolve(mailThread: MailThread): MailEntityReference {
        // The result for a thread with no representation in this folder depends on
        // getRepresentationByFolder and the mapper.
        val representationByFolder = mailThread.getRepresentationByFolder(folderId)
        return referenceBuilder.map(representationByFolder)
    }

    override fun resolve(representation: MailThreadRepresentation): MailEntityReference {
        return referenceBuilder.map(representation)
    }

    override fun resolve(metaThread: MetaThread): MailEntityReference {
        return referenceBuilder.map(metaThread)
    }
}
