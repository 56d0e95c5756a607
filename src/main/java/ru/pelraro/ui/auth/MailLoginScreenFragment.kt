/*
 * A login screen for the mail account type that wraps the shared LoginScreenFragment flow. It
 * restyles the inherited layout with the mail login theme and adds a toolbar when two-step auth is
 * on. It resolves account types from configured login patterns. When the screen pauses with login
 * unfinished, it hands the entered login to the restore-auth dispatcher. It also offers code-based
 * auth through a CodeAuthRequest availability check whose callback is this fragment.
 */
package ru.pelraro.ui.auth

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.support.v7.view.ContextThemeWrapper
import android.support.v7.widget.Toolbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.my.mail.R

import ru.pelraro.arbiter.ArbiterContext
import ru.pelraro.auth.AuthIntentUtils
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.CodeAuthRequest
import ru.pelraro.auth.LoginScreenFragment
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.config.ConfigurationRepositoryImpl
import ru.pelraro.logic.content.ContentFeature
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.restoreauth.LoginParams
import ru.pelraro.logic.navigation.restoreauth.RestoreAuthDispatcher
import ru.pelraro.ui.fragments.mailbox.MailboxContextHolder
import ru.pelraro.util.AppUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.Locator

@LogConfig(logTag = "MailLoginScreenFragment", logLevel = Level.D)
open class MailLoginScreenFragment : LoginScreenFragment(), CodeAuthRequest.CodeAuthListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating through a themed clone of the inflater makes every view the superclass builds
        // take MailRuLogin_Theme instead of the host activity's theme.
        val view = super.onCreateView(inflater.cloneInContext(ContextThemeWrapper(activity, R.style.MailRuLogin_Theme)),
                container, savedInstanceState)

        // Throws if the fragment is not attached, so this relies on onCreateView running only
        // while attached.
        val context = context!!
        // The toolbar is added only when both the feature flag and the remote two-step config are
        // on (see isTwoStepAuthEnabled).
        if (isTwoStepAuthEnabled(context)) {
            val toolbar = Toolbar(context)
            toolbar.title = getString(R.string.add_your_email)
            toolbar.setBackgroundColor(Color.TRANSPARENT)
            toolbar.setTitleTextColor(Color.WHITE)
            toolbar.setNavigationOnClickListener { activity!!.onBackPressed() }
            (view as ViewGroup).addView(toolbar, 0)
        }
        return view
    }

    override fun cancelPendingRequests() {
        super.cancelPendingRequests()
        // Besides the superclass's own cancellation, every request queued on the shared
        // ArbiterContext is cancelled, not only those started by this screen.
        activity?.applicationContext?.let { Locator.locate(it, ArbiterContext::class.java).cancelAll() }
    }

    override fun getAccountType(login: String, external: Boolean): Authenticator.Type {
        val configuration = ConfigurationRepository.from(context).configuration
        val patterns = if (external) configuration.externalAccountPattern else configuration.accountPattern
        return Authenticator.getAccountType(login, null, patterns)
    }

    public override fun onPause() {
        super.onPause()
        // Leaving the screen mid-login gives restore-auth a chance to bring the user back; a
        // finished login skips this.
        if (!isLoginFinished()) {
            context?.let { restoreAuthorization(it) }
        }
    }

    protected open fun restoreAuthorization(context: Context) {
        val isAuthenticatorPackage = AuthIntentUtils.isAuthenticatorPackage(context, "com.my.mail")
        // All three must hold: restore-auth available, a mail-domain service type, and a non-null,
        // non-empty login.
        if (AppUtils.isRestoreAuthAvailable() && emailServiceType.isMailDomain) {
            login?.let {
                if (it.isNotEmpty()) {
                    val startActivityRestoreAuth = RestoreAuthDispatcher(context)
                    // The account type is always DEFAULT here, whatever getAccountType would
                    // return for this login.
                    startActivityRestoreAuth.dispatch(LoginParams(login, emailServiceType, Authenticator.Type.DEFAULT, isAuthenticatorPackage))
                }
            }
        }
    }

    override fun getAccountPackage(): String = "com.my.mail"

    override fun startMailboxSync() {
        // The mailbox sync task is started before the superclass's own sync step runs.
        MailboxContextHolder.from(context!!).syncTask.start()
        super.startMailboxSync()
    }

    override fun requestCodeAuth() {
        val configuration = ConfigurationRepositoryImpl.from(context).configuration
        if (configuration.isCodeAuthEnabled) {
            // Passing this as listener means a positive answer arrives in onCodeAuthAvailable;
            // nothing happens when code auth is disabled in configuration.
            CodeAuthRequest(context).checkAvailability(login, this)
        }
    }

    override fun onCodeAuthAvailable() {
        log.d("onCodeAuthAvailable")
        // Availability alone is not enough; the superclass decides whether the screen is in a
        // state that can switch.
        if (canSwitchToCodeAuth()) {
            switchToCodeAuth()
        }
    }

    private fun isTwoStepAuthEnabled(context: Context): Boolean {
        val manager = CommonDataManager.from(context)
        // The configuration is read only after the content feature check passes; either one being
        // off yields false.
        if (manager.isFeatureEnabled(ContentFeature.TWO_STEP_AUTH, context)) {
            val configuration = ConfigurationRepository.from(context).configuration
            val twoStepLoginConfig = configuration.twoStepAuth
            return twoStepLoginConfig.isEnabled
        }
        return false
    }

    companion object {

        private val log = Log.getLog(MailLoginScreenFragment::class.java)
    }

}
