package ru.pelraro.ui.fragments.adapter

import ru.pelraro.data.entities.AttachPersistInfo

/** The files attached to a letter being written, as the send commands take them. */
class AttachmentsEditor(val attachments: List<AttachPersistInfo>)
