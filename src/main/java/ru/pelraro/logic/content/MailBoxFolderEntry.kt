package ru.pelraro.logic.content

/** A folder of the folder list. */
interface MailBoxFolderEntry : BaseMailFolder
