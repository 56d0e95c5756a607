/*
 * Turns mail messages, threads, thread representations and meta threads into String keys for one
 * folder by handing each to a single key mapper. Only a thread needs the folder, because it is
 * first narrowed to its representation there.
 */
package ru.pelraro.logic.content

import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThread
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.cmd.EntityReferenceMapper

/**
 * folderId is fixed at construction, so each folder needs its own factory.
 */
class EntityKeyFactory(private val folderId: Long) : EntityReferenceFactory<String> {

    private val keyBuilder: EntityReferenceMapper.KeyMapper = EntityReferenceMapper.KeyMapper()

    override fun resolve(mailMessage: MailMessage): String {
        return keyBuilder.map(mailMessage)
    }

    // A thread is resolved through its representation in the folder
    override fun resolve(mailThread: MailThread): String {
        val representationByFolder = mailThread.getRepresentationByFolder(folderId)
        return keyBuilder.map(representationByFolder)
    }

    override fun resolve(representation: MailThreadRepresentation): String {
        return keyBuilder.map(representation)
    }

    override fun resolve(metaThread: MetaThread): String {
        return keyBuilder.map(metaThread)
    }

}
