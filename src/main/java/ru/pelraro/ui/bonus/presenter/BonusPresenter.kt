/*
 * Contract between a bonus list screen and its presenter: the presenter pushes one of three view
 * states into the view, and detachView ends its hold on that view.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.ui.bonus.model.Bonus

interface BonusPresenter {

    sealed class ViewState {
        object Loading : ViewState()
        object Error : ViewState()
        data class Success(val data: List<Bonus>) : ViewState()
    }

    interface BonusView {
        fun showState(state: ViewState)
    }

    fun loadBonuses(mailboxContext: MailboxContext)

    fun detachView()
}
