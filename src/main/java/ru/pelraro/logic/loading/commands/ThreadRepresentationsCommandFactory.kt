/*
 * Builds a LoadThreadRepresentations command for a loader keyed by a Long folder id and lists the
 * thread representation and folder content MIME types tied to it; onResult only forwards to the
 * empty interface default.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.LoadThreadRepresentations
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.BaseMailCommand

class ThreadRepresentationsCommandFactory(private val context: Context) : LoadCommandFactory<Long> {

    override fun onResult(params: LoadMailsParams<Long>, result: Any) {
        super.onResult(params, result)
    }

    override fun createCommand(params: LoadMailsParams<Long>): BaseMailCommand<*, *> {
        return LoadThreadRepresentations(context, params)
    }

    /**
     * Thread representations are listed in dir and item form, folders in dir form only.
     */
    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder")
    }
}
