/*
 * Sits between a root label view and its presenter. It gives itself to the presenter factory as
 * the view, so presenter callbacks arrive at showLabel and are relayed to root. Calling refresh
 * asks the presenter to subscribe to account changes.
 */
package ru.pelraro.ui.account.label

import ru.pelraro.lifecycle.AccessProcessorState
import ru.pelraro.lifecycle.Lifecycle
import ru.pelraro.logic.content.ErrorDelegate
import ru.pelraro.ui.account.label.AccountLabelContract.AccountLabelListener
import ru.pelraro.ui.fragments.mailbox.PresenterFactory

class AccountLabelViewProxy(private val root: AccountLabelListener,
                            presenterFactory: PresenterFactory,
                            lifecycle: Lifecycle,
                            accessProcessorState: AccessProcessorState,
                            errorDelegate: ErrorDelegate) : AccountLabelListener {

    /**
     * Created at construction with this proxy as the view.
     */
    private val presenter : AccountLabelContract =
            presenterFactory.createAccountLabelPresenter(this, lifecycle, accessProcessorState, errorDelegate)

    fun refresh() {
        presenter.subscribeToAccountChanges()
    }

    override fun showLabel(login: String, fullName: String?, normalizedName: String?) {
        root.showLabel(login, fullName, normalizedName)
    }
}
