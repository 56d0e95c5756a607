package ru.pelraro.ui.bonus

import android.content.Context
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import com.my.mail.R
import ru.pelraro.logic.bonus.BonusStorage
import ru.pelraro.ui.bonus.model.Bonus

/** The bonuses the app keeps, by partner; choosing one opens its details. */
class BonusListFragment : Fragment() {

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context !is BonusListListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
            inflater.inflate(R.layout.bonus_list_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val bonuses = BonusStorage.from(context!!).bonuses
        view.findViewById<ListView>(R.id.bonus_list)!!.apply {
            adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, bonuses.map { it.partner.name })
            setOnItemClickListener { _, _, position, _ -> (activity as BonusListListener).showBonusDetails(bonuses[position]) }
        }
    }

    interface BonusListListener {
        fun showBonusDetails(item: Bonus)
    }
}
