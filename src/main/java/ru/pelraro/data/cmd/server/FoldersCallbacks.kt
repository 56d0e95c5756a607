/*
 * Checks a folder collection once, at construction, and exposes the outcome as a message and a
 * flag.
 */
package ru.pelraro.data.cmd.server

import ru.pelraro.data.entities.MailBoxFolder

/**
 * Checks a folder list from the server: it must hold the inbox and no folder twice; errorMessage
 * tells what is wrong with one that doesn't.
 */
internal class FoldersCallbacks(folders: Collection<MailBoxFolder>) {

    val errorMessage: String? = when {
        // This check runs first, so an empty list, or one with no inbox and also duplicates,
        // reports only the missing inbox.
        folders.none { it.id == MailBoxFolder.FOLDER_ID_INBOX } -> "No inbox in the folder list"
        // Ids [inbox, 5, 5] give a set of 2 against 3 folders, so the list counts as having a
        // duplicate.
        folders.map { it.id }.toSet().size != folders.size -> "A folder stands twice in the folder list"
        else -> null
    }

    fun isValid() = errorMessage == null
}
