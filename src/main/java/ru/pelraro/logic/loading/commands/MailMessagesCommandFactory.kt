/*
 * Builds a LoadMails command from Long-keyed load parameters and reports the message and folder
 * content MIME types tied to it; the result hook keeps the interface's empty default.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.LoadMails
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.BaseMailCommand

class MailMessagesCommandFactory(private val context: Context) : LoadCommandFactory<Long> {

    override fun onResult(params: LoadMailsParams<Long>, result: Any) {
        super.onResult(params, result)
    }

    override fun createCommand(params: LoadMailsParams<Long>): BaseMailCommand<*, *> {
        return LoadMails(context, params)
    }

    /**
     * Messages are listed in dir and item form, folders in dir form only.
     */
    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
