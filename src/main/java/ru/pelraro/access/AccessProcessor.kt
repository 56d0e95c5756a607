/*
 * Turns owners such as presenters into event executors: each executor builds events from its owner
 * and hands them to the shared AccessProcessorState to run. Each executor remembers the last event
 * of each class. executeByClass uses that record to skip a start while an event of the class is
 * still incomplete. subscribe uses it to cancel the previous event before starting its
 * replacement.
 */
package ru.pelraro.access

import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.ErrorDelegate

/**
 * Runs the accesses of a part of a screen (a presenter, a dialog) through the screen that built it:
 * at once while the screen is attached to its activity, else when it attaches; a denied access goes
 * to the activity's error delegate.
 */
class AccessProcessor<T>(lifecycle: Lifecycle, private val accessState: AccessProcessorState,
                         errorDelegate: ErrorDelegate?) : EventExecutorFactory<T> {

    fun process(event: BaseAccessEvent<*, *>) = accessState.runEvent(event)

    override fun create(owner: T): EventExecutor<T> = object : EventExecutor<T> {
        private val running = HashMap<Class<*>, BaseAccessEvent<*, *>>()

        override fun <E : BaseAccessEvent<*, *>> execute(creator: (T) -> E) = process(creator(owner))

        override fun <E : BaseAccessEvent<*, *>> execute(eventClass: Class<E>, creator: (T) -> E) = execute(creator)

        override fun <E : BaseAccessEvent<*, *>> executeByClass(eventClass: Class<E>, creator: (T) -> E) {
            // An incomplete event of this class blocks a new one. With no stored event, or a
            // completed one, the check yields null or true, neither equals false, and a new event
            // starts.
            if (running[eventClass]?.isCompleted == false) return
            val event = creator(owner)
            running[eventClass] = event
            process(event)
        }

        override fun <E : BaseAccessEvent<*, *>> subscribe(eventClass: Class<E>, creator: (T) -> E) {
            val event = creator(owner)
            // put returns the event it replaced, which is told onCancelled before the new one is
            // processed.
            running.put(eventClass, event)?.onCancelled()
            process(event)
        }
    }
}
