/*
 * Binds AccountItem rows from accounts. updateAccounts replaces the list and the active login and
 * redraws every row, and each bound row is activated when its login equals activeLogin. Subclasses
 * can change the layout, the row height rule and how a holder maps to an account. DiffCallback
 * compares two snapshots of the list and the active login for DiffUtil.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.util.DiffUtil
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.auth.EmailServiceResources
import ru.pelraro.data.entities.MailboxProfile

/**
 * The accounts of the drawer, the active one marked, each with its mail provider's logo; a click
 * chooses one, a long click copies its login.
 */
open class AccountsAdapter(private val context: Context,
                           private val host: AccountSwitcherHost<MailboxProfile>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null is allowed, and then the adapter shows no rows.
     */
    var accounts: List<AccountItem>? = emptyList()
    var activeLogin: String? = null

    /**
     * -1 when the list is null or no row has the active login, for example when activeLogin is
     * null.
     */
    val indexOfActiveAccount: Int
        get() = accounts?.indexOfFirst { it.login == activeLogin } ?: -1

    open fun updateAccounts(newAccounts: List<AccountItem>, active: String?) {
        accounts = newAccounts
        activeLogin = active
        // Every row is rebound; no DiffUtil is used here.
        notifyDataSetChanged()
    }

    override fun getItemCount() = accounts?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder = ProfileViewHolder(LayoutInflater.from(context).inflate(getItemLayout(), parent, false))
        // Sized right after inflating, before any binding.
        syncLayoutParams(holder.itemView.layoutParams, parent.layoutParams, holder)
        return holder
    }

    /** The account of the holder's position in the list of accounts. */
    open fun indexOfHolder(holder: RecyclerView.ViewHolder) = holder.layoutPosition

    /** An account's row is as high as the list. */
    open fun syncLayoutParams(convertViewLayoutParams: ViewGroup.LayoutParams?,
                              parentLayoutParams: ViewGroup.LayoutParams?,
                              convertView: ProfileViewHolder) {
        // Only a fixed parent height is copied; MATCH_PARENT and WRAP_CONTENT are negative and
        // leave the row's own height.
        if (convertViewLayoutParams != null && parentLayoutParams != null && parentLayoutParams.height > 0) {
            convertViewLayoutParams.height = parentLayoutParams.height
        }
    }

    open fun getItemLayout() = R.layout.account_list_item

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Indexed through indexOfHolder, not position, so an override's mapping decides which
        // account a row shows. accounts is non-null here, since a null list has no rows to bind.
        val item = accounts!![indexOfHolder(holder)]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.text)?.text = item.login
        val service = EmailServiceResources.MailServiceResources.fromAccount(item.login)
        view.findViewById<ImageView>(R.id.account_service_logo)?.apply {
            visibility = if (service.showLogo()) View.VISIBLE else View.GONE
            if (service.showLogo()) {
                setImageResource(service.logoResourceId)
            }
        }
        // The activated state follows the login match, so a state selector can mark the active
        // account.
        view.isActivated = item.login == activeLogin
        view.setOnClickListener { host.selectAccount(item.profile) }
        // Returning true consumes the long press, so no click follows it.
        view.setOnLongClickListener {
            host.copyLogin(item.profile)
            true
        }
    }

    class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}

/** Compares two account lists, an account's row changing also when it becomes or stops being the active one. */
class DiffCallback(private val oldList: List<AccountItem>, private val oldActive: String?,
                   private val newList: List<AccountItem>, private val newActive: String?) : DiffUtil.Callback() {

    fun hasSameSize() = oldList.size == newList.size

    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Rows match by login, so an account whose name changed is the same row with changed contents.
     */
    override fun areItemsTheSame(oldPosition: Int, newPosition: Int) = oldList[oldPosition].login == newList[newPosition].login

    /**
     * Contents also differ when the active status changes. For example, with old active "a" and
     * new active "b", row "a" counts as changed even though its item is equal.
     */
    override fun areContentsTheSame(oldPosition: Int, newPosition: Int) = oldList[oldPosition] == newList[newPosition]
            && (oldList[oldPosition].login == oldActive) == (newList[newPosition].login == newActive)
}
