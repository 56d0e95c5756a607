package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.data.entities.MailboxProfile

/** The accounts of the drawer, the active one marked; a click chooses one, a long click copies its login. */
open class AccountsAdapter(private val context: Context,
                           private val host: AccountSwitcherHost<MailboxProfile>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var accounts: List<AccountItem>? = emptyList()
    var activeLogin: String? = null

    val indexOfActiveAccount: Int
        get() = accounts?.indexOfFirst { it.login == activeLogin } ?: -1

    open fun updateAccounts(newAccounts: List<AccountItem>, active: String?) {
        accounts = newAccounts
        activeLogin = active
        notifyDataSetChanged()
    }

    override fun getItemCount() = accounts?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            ProfileViewHolder(LayoutInflater.from(context).inflate(R.layout.account_list_item, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = accounts!![position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.text)!!.text = item.login
        view.isActivated = item.login == activeLogin
        view.setOnClickListener { host.selectAccount(item.profile) }
        view.setOnLongClickListener {
            host.copyLogin(item.profile)
            true
        }
    }

    class ProfileViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
