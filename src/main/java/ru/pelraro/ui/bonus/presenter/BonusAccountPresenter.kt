/*
 * Drives a bonus view from a BonusStorage. start wraps a load call in loading indicators,
 * account-name callbacks show the stored bonuses or an error, and reload sets the view to empty
 * with retry, reports a load-more event and clears storage. The event executor is created for this
 * presenter at construction and used only in stop.
 */
package ru.pelraro.ui.bonus.presenter

import ru.pelraro.auth.AccountManager2
import ru.pelraro.core.EventExecutor
import ru.pelraro.core.EventExecutorFactory
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.logic.content.DataManager
import ru.pelraro.logic.event.CurrentAccountObserverEvent

class BonusAccountPresenter(
        private val view: BonusPresenter2.BonusView,
        private val analytics: BonusPresenter2.BonusLoadListener,
        private val bonusManager: BonusStorage,
        eventExecutorFactory: EventExecutorFactory<BonusAccountPresenter>,
        override val dataManager: DataManager,
        override val accountManager: AccountManager2)
    : CurrentAccountObserverEvent.AccountNamesListener, BonusPresenter2 {

    private val eventExecutor: EventExecutor<BonusAccountPresenter> = eventExecutorFactory.create(this)

    /**
     * The names passed in are ignored; only whether storage holds bonuses right now picks between
     * the list and the error.
     */
    override fun onProfileNames(login: String, userFrom: String?, userAddress: String?) {
        if (bonusManager.hasBonuses()) {
            view.showBonuses(bonusManager.bonuses)
        } else {
            view.showError()
        }
    }

    override fun start() {
        view.showLoading()
        bonusManager.load()
        view.hideLoading()
    }

    override fun stop() {
        eventExecutor.subscribe(CurrentAccountObserverEvent::class.java, { owner -> CurrentAccountObserverEvent(owner) })
    }

    override fun reload() {
        view.showEmpty()
        view.showRetry()
        analytics.onLoadMore()
        bonusManager.clear()
    }
}
