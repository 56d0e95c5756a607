/*
 * Loads bonuses for a mailbox by running a BonusesRefreshCommand wrapped as a database command,
 * then maps the outcome onto the view's Loading, Success or Error states. The callback is observed
 * on the main thread. The view is held as nullable so detachView can drop it, and any callback
 * that arrives later then updates nothing.
 */
package ru.pelraro.ui.bonus.presenter

import android.content.Context
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.data.cmd.database.DatabaseCommands
import ru.pelraro.logic.bonus.BonusesRefreshCommand
import ru.pelraro.logic.content.MailboxContext
import ru.pelraro.mailbox.cmd.Command2
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.presenter.BonusPresenter.ViewState
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logLevel = Level.D, logTag = "BonusListPresenterImpl")
class BonusListPresenterImpl(
        view: BonusPresenter.BonusView,
        private val context: Context
) : BonusPresenter {

    /**
     * Nullable so detachView can release the view while a command may still be running; every
     * update goes through a safe call.
     */
    private var view: BonusPresenter.BonusView? = view

    companion object {
        private val LOG = Log.getLog(BonusListPresenterImpl::class.java)
    }

    override fun loadBonuses(mailboxContext: MailboxContext) {
        view?.showState(ViewState.Loading)
        val bonusViewContentCommand = BonusesRefreshCommand(context, mailboxContext, true)
        DatabaseCommands.wrap(bonusViewContentCommand)
                .execute(Locator.locate(context, ArbiterContext::class.java))
                .observe(CommandContext.mainThread(), object : Command2.CommandCallback<Any> {
                    override fun onDone(result: Any?) {
                        // Any List is accepted and cast unchecked to List<Bonus>; anything else,
                        // null included, is logged and shown as Error.
                        if (result is List<*>) {
                            view?.showState(ViewState.Success(result as List<Bonus>))
                        } else {
                            LOG.e("Result is invalid! $result")
                            view?.showState(ViewState.Error)
                        }
                    }

                    override fun onError(e: Exception?) {
                        LOG.e("Failed to update bonuses!", e)
                        view?.showState(ViewState.Error)
                    }

                    // Cancellation is only logged, so the view stays in the Loading state set
                    // before the command started.
                    override fun onCancelled() {
                        LOG.e("CommandGroup has been cancelled")
                    }
                })
    }

    override fun detachView() {
        this.view = null
    }
}
