/*
 * Turns a finished command into the callback's onSuccess or onError, called through the
 * AccessCallback's handle. Subclasses can override onCommandComplete to read more of the result.
 */
package ru.pelraro.logic.content.impl

import ru.pelraro.logic.content.DataManager
import ru.pelraro.mailbox.cmd.BaseMailCommand
import ru.pelraro.mailbox.cmd.CommandStatus

/**
 * Tells a request's callback how its command ended: success when the command answered OK, an
 * error otherwise (a failure, an error status, no answer).
 */
open class ContentCallbackAdapter<T : DataManager.Callback>(protected val dataManager: CommonDataManager,
                                                            private val callback: DataManager.AccessCallback<T>) {

    open fun onCommandComplete(command: BaseMailCommand<*, *>) {
        // Only an OK status counts; a null result, which runCommand passes after an exception, is
        // an error.
        val succeeded = command.result is CommandStatus.OK<*>
        callback.handle { if (succeeded) it.onSuccess() else it.onError() }
    }
}
