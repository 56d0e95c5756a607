package ru.pelraro.access

import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.AccessorComponent
import ru.pelraro.lifecycle.EventOwner
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.lifecycle.LifecycleController
import ru.pelraro.logic.content.BaseAccessEvent
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.logic.content.EventCreator
import java.io.Serializable

/**
 * Runs the accesses to the mailbox of a part of a screen (a presenter, a dialog) through the screen:
 * at once while the screen is attached to its activity's access controller, else once it attaches.
 * The controller tells the screen's error delegate of the accesses it denies.
 */
class AccessProcessor<T>(lifecycle: Lifecycle, private val accessState: AccessProcessorState, errorDelegate: ErrorDelegate?)
    : LifecycleController(AccessProcessor::class.java), EventExecutorFactory<T> {

    override fun runEvent(event: BaseAccessEvent<*, *>) = accessState.runEvent(event)

    fun process(event: BaseAccessEvent<*, *>) = runEvent(event)

    override fun create(owner: T): EventExecutor<T> = Executor(owner)

    /** The owner of the accesses it runs; the presenter keeps it, the accesses hold it weakly. */
    private inner class Executor(private val owner: T) : EventExecutor<T>, EventOwner<T> {

        override fun getTarget(): T = owner

        override fun getAccessorComponent(): AccessorComponent = this@AccessProcessor

        override fun <E : BaseAccessEvent<*, *>> executeByClass(eventClass: Class<E>, creator: (EventOwner<T>) -> E) {
            getOrCreateEvent(this, eventClass, null as Serializable?, EventCreator<EventOwner<T>, Serializable?, E> { eventOwner, _ -> creator(eventOwner) })
        }
    }
}
