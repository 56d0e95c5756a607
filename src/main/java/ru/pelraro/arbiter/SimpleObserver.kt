/*
 * Subclasses write only the success callback; onError and onCancelled are left empty and do
 * nothing.
 */
package ru.pelraro.arbiter

import ru.pelraro.mailbox.cmd.Command2

/**
 * A callback of a command that cares only for its result: an error or a cancellation is let pass.
 */
abstract class SimpleObserver<T> : Command2.CommandCallback<T> {

    override fun onError(e: Exception) {
    }

    override fun onCancelled() {
    }
}
