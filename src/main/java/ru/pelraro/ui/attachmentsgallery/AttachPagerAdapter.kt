/*
 * A serializable attachment record, sent as an Intent extra, whose file is set once the attachment
 * is fetched.
 */
package ru.pelraro.ui.attachmentsgallery

import ru.pelraro.logic.content.AttachInformation
import java.io.File
import java.io.Serializable

/** The pages of the attachments gallery, one attachment each; only a page's holder is built yet. */
class AttachPagerAdapter {

    /** An attachment of the gallery: the file it was fetched to (null until then), and whether its page opens first. */
    class AttachHolder(val attach: AttachInformation, var file: File?, val current: Boolean) : Serializable {
        companion object {
            /**
             * A fixed id lets a holder deserialize across edits of the class.
             */
            private const val serialVersionUID = 4186734951322501873L
        }
    }
}
