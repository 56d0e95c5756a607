/*
 * All three map overloads build a reference in one shared helper. The helper fixes the container
 * type to folder and stringifies the folder id. KeyMapper reuses these references to form string
 * keys.
 */
package ru.pelraro.logic.cmd

import ru.pelraro.data.entities.MailBoxFolder
import ru.pelraro.data.entities.MailMessage
import ru.pelraro.data.entities.MailThreadRepresentation
import ru.pelraro.data.entities.MetaThread
import ru.pelraro.logic.content.MailEntityContainerType
import ru.pelraro.logic.content.MailEntityReference
import ru.pelraro.logic.content.MailEntityType
import java.util.Locale

/**
 * Places a mail item in its folder: a letter in its folder, a thread (through its representation)
 * in the representation's folder, a meta thread in the inbox under the id of the folder it stands
 * for. The sort token is the item's date, zero-padded so that tokens sort as the dates do.
 */
class EntityReferenceMapper {

    fun map(message: MailMessage) = reference(message.accountName, message.folderId, MailEntityType.MESSAGE,
            message.id, message.date)

    fun map(representation: MailThreadRepresentation) = reference(representation.mailThread.accountName,
            representation.folderId, MailEntityType.THREAD, representation.mailThreadId, representation.last)

    /**
     * The entity id is the folder id the meta thread stands for, in text form, and the container
     * is always the inbox.
     */
    fun map(metaThread: MetaThread) = reference(metaThread.account, MailBoxFolder.FOLDER_ID_INBOX,
            MailEntityType.META_THREAD, metaThread.folderId.toString(), metaThread.last)

    private fun reference(account: String, folderId: Long, type: MailEntityType, entityId: String, date: Long) =
            MailEntityReference(accountName = account, containerType = MailEntityContainerType.FOLDER,
                    containerId = folderId.toString(), entityType = type, entityId = entityId,
                    sortToken = String.format(Locale.US, "%019d", date))

    /**
     * Keys an item by the kind, container and id of its reference.
     */
    class KeyMapper {

        // A full mapper is used only for its references.
        private val mapper = EntityReferenceMapper()

        fun map(message: MailMessage) = key(mapper.map(message))

        fun map(representation: MailThreadRepresentation) = key(mapper.map(representation))

        fun map(metaThread: MetaThread) = key(mapper.map(metaThread))

        // The key is built from the entity type's string form, the container id and the entity id,
        // for example THREAD:5:abc. The sort token is left out, so the same item keeps its key
        // when its date changes.
        private fun key(reference: MailEntityReference) =
                "${reference.entityType}:${reference.containerId}:${reference.entityId}"
    }
}
