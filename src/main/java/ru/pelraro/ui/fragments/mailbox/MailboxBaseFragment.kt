/*
 * Collects a login, a password and a phone number and refuses the form while any of them is blank.
 * It then keeps them in accountData, turns the button off, shows progress in the form and in the
 * design, and hands creation to the subclass's startCreatingAccount. stopProgress and
 * startConfirmationActivity are left for the subclass: the first restores the form, the second
 * sends the same data to ConfirmationActivity. A RESULT_OK from that activity becomes the host
 * activity's own result, with its data, and closes the host.
 */
package ru.pelraro.ui.fragments.mailbox

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.auth.AccountData
import ru.pelraro.auth.ConfirmationActivity
import ru.pelraro.ui.auth.universal.authDesign.AuthDesignLayouts
import ru.pelraro.ui.auth.universal.authDesign.LoginDesignFactory

/**
 * The registration form: the new address, its password and the phone that confirms it, under the
 * user agreement. Creating the account is the subclass's; the phone's confirmation follows, and
 * when it has created the mailbox the form returns the new account.
 */
abstract class MailboxBaseFragment : Fragment() {

    /**
     * Set only by a create click with all fields filled. Being lateinit, reading it before such a
     * click throws UninitializedPropertyAccessException, so startCreatingAccount and the
     * confirmation extras may rely on it being there.
     */
    protected lateinit var accountData: AccountData
        private set

    private lateinit var design: AuthDesignLayouts
    private lateinit var loginView: EditText
    private lateinit var passwordView: EditText
    private lateinit var phoneView: EditText
    private lateinit var createButton: View
    private lateinit var progress: View

    abstract fun getLayoutId(): Int

    abstract fun startCreatingAccount()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // activity!! fails here unless the fragment is attached. The design is made once per
        // fragment, and its progress is turned on and off together with the form's own progress
        // view.
        design = LoginDesignFactory(activity!!).createRegistrationDesign()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(getLayoutId(), container, false)
        loginView = view.findViewById(R.id.login)
        passwordView = view.findViewById(R.id.password)
        phoneView = view.findViewById(R.id.phone)
        createButton = view.findViewById(R.id.create)
        progress = view.findViewById(R.id.progress)
        view.findViewById<TextView>(R.id.license).apply {
            // The string resource takes the agreement address as its format argument and is read
            // as HTML. LinkMovementMethod is what lets its links open on a tap.
            text = Html.fromHtml(getString(getLicenseTextResId(), getAgreementUrl()))
            movementMethod = LinkMovementMethod.getInstance()
        }
        createButton.setOnClickListener { onCreateClicked() }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The form starts with the design's progress hidden.
        design.hideProgress()
    }

    private fun onCreateClicked() {
        // Fields are checked in the order login, password, phone, and only the first blank one
        // gets the error; the rest are checked on a later click. Whitespace alone counts as blank.
        val empty = listOf(loginView, passwordView, phoneView).firstOrNull { it.text.toString().trim().isEmpty() }
        if (empty != null) {
            empty.error = getString(R.string.field_required)
            return
        }
        // Login and phone are stored trimmed, the password exactly as typed, spaces included.
        accountData = AccountData(loginView.text.toString().trim(), passwordView.text.toString(), phoneView.text.toString().trim())
        // Progress starts and the button turns off before the subclass is called, so a second
        // click can't start a second creation meanwhile.
        startProgress()
        startCreatingAccount()
    }

    private fun startProgress() {
        progress.visibility = View.VISIBLE
        createButton.isEnabled = false
        design.showProgress()
    }

    protected fun stopProgress() {
        progress.visibility = View.GONE
        createButton.isEnabled = true
        design.hideProgress()
    }

    protected fun setEmailExistsError(error: String) {
        loginView.error = error
    }

    /** The agreement text, with a place for its address. */
    open fun getLicenseTextResId(): Int = R.string.signup_finish_lisence_agreement_text

    open fun getAgreementUrl(): String = getString(R.string.agreement_url)

    protected fun startConfirmationActivity() {
        val intent = Intent(context, ConfirmationActivity::class.java)
        putExtrasInConfirmationIntent(intent)
        startActivityForResult(intent, REQUEST_CONFIRMATION)
    }

    /**
     * Runs on each confirmation start and reads accountData, so it needs a create click before it.
     * Subclasses may add extras of their own.
     */
    protected open fun putExtrasInConfirmationIntent(intent: Intent) {
        intent.putExtra(ConfirmationActivity.EXTRA_LOGIN, accountData.login)
        intent.putExtra(ConfirmationActivity.EXTRA_PASSWORD, accountData.password)
        intent.putExtra(ConfirmationActivity.EXTRA_PHONE, accountData.phone)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or result, a cancel included, leaves the form as it stands.
        if (requestCode == REQUEST_CONFIRMATION && resultCode == Activity.RESULT_OK) {
            activity?.apply {
                setResult(Activity.RESULT_OK, data)
                finish()
            }
        }
    }

    companion object {
        private const val REQUEST_CONFIRMATION = 1
    }
}
