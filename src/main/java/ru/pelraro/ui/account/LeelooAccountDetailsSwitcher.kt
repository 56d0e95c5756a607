/*
 * Shows an account's name and login in a two-view switcher, writing new details into the hidden
 * child and flipping to it. The switcher flips only when the details differ from the last ones
 * shown.
 */
package ru.pelraro.ui.account

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView
import android.widget.ViewSwitcher

import com.my.mail.R

class LeelooAccountDetailsSwitcher : ViewSwitcher {
    /**
     * Last details shown. Data-class equality lets an identical call be skipped.
     */
    private var currentDetail: AccountDetail? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Both children must contain the name and login ids, because whichever child is next gets
     * filled before showNext brings it forward.
     */
    fun setAccountDetails(login: String, fullName: String) {
        val detail = AccountDetail(login, fullName)
        if (currentDetail != detail) {
            currentDetail = detail
            val nextView = nextView
            val name: TextView = nextView.findViewById(R.id.current_account_name)
            val email: TextView = nextView.findViewById(R.id.current_account_login)
            name.text = fullName
            email.text = login
            showNext()
        }
    }
}
