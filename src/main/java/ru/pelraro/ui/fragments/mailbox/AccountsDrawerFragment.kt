package ru.pelraro.ui.fragments.mailbox

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.my.mail.R
import ru.pelraro.data.entities.MailboxProfile
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.ui.AccountsDrawerHost
import ru.pelraro.ui.bottomdrawer.BottomDrawer2
import ru.pelraro.ui.fragments.adapter.AccountItem
import ru.pelraro.ui.fragments.adapter.AccountSwitcherHost
import ru.pelraro.ui.fragments.adapter.AccountsAdapter
import ru.pelraro.utils.CastUtils

/** The bottom drawer of the accounts: choosing one makes it the current account. */
class AccountsDrawerFragment : BottomDrawer2(), AccountSwitcherHost<MailboxProfile> {

    override val layoutRes: Int
        get() = R.layout.fragment_accounts_drawer

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val dataManager = CommonDataManager.from(context!!)
        val adapter = AccountsAdapter(context!!, this)
        adapter.updateAccounts(dataManager.mailboxProfiles.map { AccountItem(it, it.login, it.login) }, dataManager.activeLogin)
        view.findViewById<RecyclerView>(R.id.accounts_recycler)!!.apply {
            layoutManager = LinearLayoutManager(context)
            this.adapter = adapter
        }
    }

    override fun selectAccount(mailboxProfile: MailboxProfile?) {
        mailboxProfile?.let { CastUtils.checkedCastTo(activity!!, AccountsDrawerHost::class.java).switchAccount(it) }
        close()
    }

    override fun copyLogin(mailboxProfile: MailboxProfile?) {
        ClipboardCopyToast(R.string.clipboard_label_email, mailboxProfile?.login, R.string.copied_to_clipboard_toast_email).show(context!!)
    }
}
