/*
 * Defines how a loader keyed by ID builds its load command, reacts to its result and names its
 * MIME types.
 */
package ru.pelraro.logic.loading.commands

import ru.pelraro.logic.cmd.LoadMailsParams
import ru.pelraro.mailbox.cmd.BaseMailCommand

interface LoadCommandFactory<ID> {

    fun createCommand(params: LoadMailsParams<ID>): BaseMailCommand<*, *>

    fun onResult(params: LoadMailsParams<ID>, result: Any) {}

    fun getMimeTypes(): Array<String>
}
