/*
 * Registers with the data manager when created and shows the active login if there is one. After
 * that it shows the login of any account that becomes current or is updated, until clearView
 * removes the listener.
 */
package ru.pelraro.ui.presenter

import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.mailbox.cmd.CommandContext

/** Shows the current account on the bottom bar, and again whenever the account changes. */
class BottomAppBarPresenterImpl(private val view: BottomAppBarPresenter.View,
                                private val dataManager: CommonDataManager) : BottomAppBarPresenter, DataManager.AccountChangeListener {

    init {
        // The listener is registered here and removed only in clearView, so every presenter that
        // is created must be cleared.
        dataManager.addListener(this)
        // the view is attached to its layout right after it makes its presenter
        CommandContext.mainThread().execute { dataManager.activeLogin?.let { view.showProfile(it) } }
    }

    override fun onCurrentAccountChanged(accountProfile: MailboxProfile) {
        view.showProfile(accountProfile.login)
    }

    override fun onAccountUpdated(accountProfile: MailboxProfile) {
        view.showProfile(accountProfile.login)
    }

    override fun clearView() {
        dataManager.removeListener(this)
    }

    override fun openCompose() {
        view.openComposeScreen()
    }
}
