/*
 * Builds commands from the context and mailbox context; for now, the only one moves letters.
 */
package ru.pelraro.logic.cmd

import android.content.Context
import ru.pelraro.logic.content.MailboxContext

/** Makes the commands that change letters of a mailbox, here and on the server. */
class MailCommandFactory {

    /** Moves the letters to the trash. */
    fun createDeleteCommand(context: Context, mailboxContext: MailboxContext, vararg mailIds: String) =
            MoveMessagesCommand(context, mailboxContext, FOLDER_ID_TRASH, arrayOf(*mailIds))

    companion object {
        // The destination folder id passed to MoveMessagesCommand. With no ids, the move gets an
        // empty array.
        const val FOLDER_ID_TRASH = 500002L
    }
}
