/*
 * Registration screen that submits the account data with RegMailRuCmd and handles the result on
 * the main thread. If the server reports the email as taken, an error is shown. Otherwise the
 * returned lib-verify flag is stored and the confirmation activity is started, and the flag is
 * added to the confirmation intent under libVerifyExtraKey. Configuration also picks the title
 * text, license text and agreement URL when the new-account flow is enabled.
 */
package ru.pelraro.ui.fragments

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.data.cmd.server.RegMailRuCmd
import ru.pelraro.mailbox.cmd.CommandCallback
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.auth.universal.authDesign.LoginDesignFactory
import ru.pelraro.ui.fragments.mailbox.MailboxBaseFragment
import ru.pelraro.utils.Locator

open class RegistrationLibverifyFragment : MailboxBaseFragment() {

    companion object {

        @JvmField
        var libVerifyExtraKey = "need_use_lib_verify"
    }

    /**
     * Defaults to false and is set only when registration succeeds, before
     * startConfirmationActivity is called.
     */
    private var libVerifyEnabled: Boolean = false

    override fun startCreatingAccount() {
        val cmd = RegMailRuCmd(context, accountData)
        cmd.execute(Locator.locate(context, ArbiterContext::class.java)).observe(CommandContext.mainThread(), object : CommandCallback<Any>() {
            override fun onComplete() {
                // The command can finish after the fragment has been removed, so all UI work,
                // stopProgress included, is skipped then.
                if (!isAdded) {
                    return
                }
                stopProgress()
                val result = cmd.result as RegMailRuCmd.Result
                // The email check takes precedence, and a null checkEmailResult counts as the
                // email not existing.
                if (result.checkEmailResult != null && result.checkEmailResult.isEmailExist) {
                    setEmailExistsError(getString(R.string.reg_err_email_already_exists))
                } else {
                    libVerifyEnabled = result.isNeedUseLibVerify
                    startConfirmationActivity()
                }
            }
        })
    }

    override fun getLayoutId(): Int {
        // Needs an attached activity, because of the !!.
        return LoginDesignFactory(activity!!).createRegistrationDesign().getTitleLayout()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The text is changed only when super returned a view containing new_email and the flow is
        // enabled; the view is returned either way.
        with(super.onCreateView(inflater, container, savedInstanceState)) {
            val newEmailTextView : TextView? = this?.findViewById(R.id.new_email)
            if (isNewAccountFlow() && newEmailTextView != null) {
                newEmailTextView.setText(getString(R.string.new_account_name))
            }
            return this
        }
    }

    override fun getLicenseTextResId(): Int {
        if (isNewAccountFlow()) {
            return R.string.signup_finish_lisence_agreement_text_new
        }
        return super.getLicenseTextResId()
    }

    private fun isNewAccountFlow(): Boolean {
        // The configuration is read again on every call, not cached.
        val configurationRepository = ConfigurationRepository.from(context)
        return configurationRepository.configuration.isNewAccountFlowEnabled()
    }

    override fun getAgreementUrl(): String {
        val configurationRepository = ConfigurationRepository.from(context)
        val agreementUrl = configurationRepository.configuration.getAgreementUrl()
        // TextUtils.isEmpty treats both null and "" as empty, so either one falls back to the base
        // URL.
        if (!TextUtils.isEmpty(agreementUrl)) {
            return agreementUrl
        }
        return super.getAgreementUrl()
    }

    protected override fun putExtrasInConfirmationIntent(intent: Intent) {
        // The base extras are written first, then the lib-verify boolean.
        super.putExtrasInConfirmationIntent(intent)
        intent.putExtra(libVerifyExtraKey, libVerifyEnabled)
    }
}
