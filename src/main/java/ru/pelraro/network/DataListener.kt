package ru.pelraro.network

import ru.pelraro.logic.content.MailboxContextHelper

/** The letter that work after a request is about, and its mailbox. */
class DataListener(val messageId: String, val mailboxContextHelper: MailboxContextHelper)
