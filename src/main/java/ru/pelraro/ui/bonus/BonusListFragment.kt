/*
 * Shows the bonus list through a presenter that reports view states: loading, error, or success
 * with the data for the adapter. The hosting activity must implement BonusListListener, which
 * receives the chosen bonus. The presenter is built on attach, loads when the view is created, and
 * is detached when the view is destroyed.
 */
package ru.pelraro.ui.bonus

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.presenter.BonusPresenter
import ru.pelraro.ui.fragments.mailbox.PresenterFactory
import ru.pelraro.utils.Locator

/** The offers of the bonus program for the current account; choosing one opens its details. */
class BonusListFragment : Fragment(), BonusPresenter.BonusView, BonusAdapter.OnBonusClickListener {

    /**
     * Created with the fragment, not with its view, so a rebuilt list view gets the same adapter
     * back.
     */
    private val adapter = BonusAdapter(this)
    private lateinit var presenter: BonusPresenter

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Checked here because onBonusClicked later casts the activity to this listener.
        if (context !is BonusListListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
        presenter = Locator.locate(context, PresenterFactory::class.java).createBonusPresenter(this, context.applicationContext)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bonus_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<RecyclerView>(R.id.bonus_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@BonusListFragment.adapter
        }
        // Loads for the current account's mailbox context, once per created view.
        presenter.loadBonuses(CommonDataManager.from(context).mailboxContext)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        presenter.detachView()
    }

    override fun showState(state: BonusPresenter.ViewState) {
        // A state that arrives after the view is gone is dropped.
        val view = view ?: return
        // Progress shows only for Loading and the error only for Error; Success hides both and
        // fills the list.
        view.findViewById<View>(R.id.progress).visibility = if (state == BonusPresenter.ViewState.Loading) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.error).visibility = if (state == BonusPresenter.ViewState.Error) View.VISIBLE else View.GONE
        if (state is BonusPresenter.ViewState.Success) {
            adapter.setBonuses(state.data)
        }
    }

    override fun onBonusClicked(bonus: Bonus, position: Int) {
        (activity as BonusListListener).showBonusDetails(bonus)
    }

    interface BonusListListener {
        fun showBonusDetails(item: Bonus)
    }
}
