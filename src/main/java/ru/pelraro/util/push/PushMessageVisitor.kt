/*
 * Needs one visit overload per push class; adding a push kind means adding one here.
 */
package ru.pelraro.util.push

import java.util.concurrent.Future

/** Handles each kind of push; the future completes when the handling has been handed on. */
interface PushMessageVisitor {

    fun visit(message: UpdatePaymentMetaPushMessage): Future<Void>
}
