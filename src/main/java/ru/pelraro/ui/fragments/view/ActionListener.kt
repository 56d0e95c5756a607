/*
 * Five callbacks that take no arguments, one per toolbar action, none of which returns a result.
 */
package ru.pelraro.ui.fragments.view

/** Does the actions of the thread screen's toolbar. */
interface ActionListener {

    fun onToggleFlagAction()

    fun onMoveAction()

    fun onSpamAction()

    fun onArchiveAction()

    fun onDeleteAction()
}
