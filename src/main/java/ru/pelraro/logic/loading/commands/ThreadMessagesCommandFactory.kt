/*
 * Builds a LoadThreadMessages command for a loader keyed by a String thread id and lists the
 * message and folder content MIME types tied to it; its result hook adds nothing to the interface
 * default.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadMessages
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.BaseMailCommand

class ThreadMessagesCommandFactory(private val context: Context) : LoadCommandFactory<String> {

    override fun onResult(params: LoadMailsParams<String>, result: Any) {
        super.onResult(params, result)
    }

    override fun createCommand(params: LoadMailsParams<String>): BaseMailCommand<*, *> {
        return LoadThreadMessages(context, params)
    }

    /**
     * Messages appear in dir and item form, folders only in dir form.
     */
    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
