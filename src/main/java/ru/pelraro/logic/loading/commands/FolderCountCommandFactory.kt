/*
 * Builds the command that counts stored entities in one folder for a loader keyed by a Long folder
 * id, and reports the content MIME types the factory is tied to. The owner calls createCommand
 * with the current LoadMailsParams; the result hook adds nothing beyond the interface default.
 */
package ru.pelraro.logic.loading.commands

import android.content.Context
import ru.pelraro.data.cmd.database.LoadEntitiesCountInFolderCommand
import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.BaseMailCommand

class FolderCountCommandFactory(private val context: Context) : LoadCommandFactory<Long> {

    /**
     * Delegates to the empty default, so a finished count updates no extra state here.
     */
    override fun onResult(params: LoadMailsParams<Long>, result: Any) {
        super.onResult(params, result)
    }

    override fun createCommand(params: LoadMailsParams<Long>): BaseMailCommand<*, *> {
        // Copies account, folder id, offset and limit unchanged from params and passes false as
        // the third Params argument.
        return LoadEntitiesCountInFolderCommand(context,
                LoadEntitiesCountInFolderCommand.Params(params.account,
                        params.containerId,
                        false,
                        params.offset,
                        params.limit))
    }

    /**
     * Covers folders, mail messages, thread representations and meta threads; each has a dir and
     * an item form except folder, which is dir only.
     */
    override fun getMimeTypes(): Array<String> {
        return arrayOf("vnd.android.cursor.dir/vnd.com.my.mailbox.content.folder",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_message",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.mail_thread_representation",
                "vnd.android.cursor.dir/vnd.com.my.mailbox.content.meta_threads",
                "vnd.android.cursor.item/vnd.com.my.mailbox.content.meta_threads")
    }
}
