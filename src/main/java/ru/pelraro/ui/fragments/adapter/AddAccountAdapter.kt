/*
 * Extends the accounts list adapter with an add-account button fixed at adapter position 0, which
 * shifts every account one slot to the right. Item count, view type, holder creation and binding
 * all treat position 0 specially, and indexOfHolder subtracts one so account indexes stay
 * zero-based. Account updates diff old and new lists that both carry the same leading placeholder,
 * so the computed positions match the shifted adapter positions. A tap on the button goes to the
 * listener passed in.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import ru.pelraro.data.entities.MailboxProfile

class AddAccountAdapter(context: Context,
                        profileItemClickListener: AccountSwitcherHost<MailboxProfile>,
                        val addAccountListener: OnAddAccountListener) : AccountsAdapter(context, profileItemClickListener) {

    private companion object {
        const val ADD_BUTTON_VIEW_TYPE = 42
    }

    interface OnAddAccountListener {
        fun onAddAccountClick()
    }

    /**
     * accounts must already be set before this runs, since the !! throws on null.
     */
    override fun updateAccounts(newAccounts: List<AccountItem>, active: String?) {
        // position 0 is taken by the add account button, so both lists are shifted by a placeholder
        val oldAccountList = listOf(AccountItem.placeholder()) + accounts!!
        val newAccountList = listOf(AccountItem.placeholder()) + newAccounts
        // The callback is built before activeLogin and accounts are replaced, so it still receives
        // the old active login; for example, two old and three new accounts give lists of three
        // and four, which are not diffed.
        val diffCallback = DiffCallback(oldAccountList, activeLogin, newAccountList, active)
        activeLogin = active
        accounts = newAccounts
        // Only lists of equal length are diffed, without move detection; any change in count falls
        // back to a full refresh.
        if (diffCallback.hasSameSize()) {
            DiffUtil.calculateDiff(diffCallback, false).dispatchUpdatesTo(this)
        } else {
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return super.getItemCount() + 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != ADD_BUTTON_VIEW_TYPE) {
            super.onBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType != ADD_BUTTON_VIEW_TYPE) {
            super.onCreateViewHolder(parent, viewType)
        } else {
            createAddAccountHolder(parent, parent.context)
        }
    }

    override fun indexOfHolder(holder: RecyclerView.ViewHolder): Int {
        return super.indexOfHolder(holder) - 1
    }

    private fun createAddAccountHolder(parent: ViewGroup, context: Context): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.leeloo_add_account_item, parent, false)
        return AddAccountViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> ADD_BUTTON_VIEW_TYPE
            else -> super.getItemViewType(position)
        }
    }

    override fun syncLayoutParams(convertViewLayoutParams: ViewGroup.LayoutParams?,
                                  parentLayoutParams: ViewGroup.LayoutParams?,
                                  convertView: ProfileViewHolder) {
    }

    override fun getItemLayout() = R.layout.leeloo_account_horizontal_list_item

    inner class AddAccountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            itemView.findViewById<View>(R.id.add_account_container).setOnClickListener {
                addAccountListener.onAddAccountClick()
            }
        }
    }
}
