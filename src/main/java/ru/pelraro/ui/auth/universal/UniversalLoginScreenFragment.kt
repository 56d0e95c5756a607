/*
 * Login fragment for the universal auth flow, built on BaseLoginScreenFragment2. createPresenter,
 * reached through getPresenter, builds the AuthDesignResolver. It must run before the error-view
 * and suggestion hooks, because they read that resolver. The fragment wires the restore-password,
 * logo and add-account views and registers one screen per TwoStepAuthPresenter step. It also
 * offers the configured domains as completions of the typed login. Domain picks and typing feed
 * DomainSuggestionState, whose derived flow state is tracked on resume and pause, along with
 * domain, image and edit-start events.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.my.mail.R
import kotlin.properties.Delegates
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.AuthAction
import ru.pelraro.auth.AuthActivity
import ru.pelraro.auth.Message
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.ui.KeyboardVisibilityHelper
import ru.pelraro.ui.auth.BaseLoginScreenFragment2
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.utils.CastUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logLevel = Level.D, logTag = "UniversalLoginScreenFragment")
open class UniversalLoginScreenFragment : BaseLoginScreenFragment2() {

    /**
     * Null until onCreateView; the password screens show or hide it through getRestoreView.
     */
    private var restoreInnerPasswordView: View? = null

    private var emailServicesLogosView: View? = null

    private lateinit var addAccountButton: FontTextView

    /**
     * Set on the first text change, so Login_Edit_Started_Event is tracked once per fragment
     * instance.
     */
    private var userEdited = false

    /**
     * Holds the last suggestion the user picked; read by domainSuggestionFlowState.
     */
    private var domainSuggestionState = DomainSuggestionState()

    /**
     * Reading this before createPresenter has assigned it throws IllegalStateException.
     */
    private var authDesignResolver: AuthDesignResolver by Delegates.notNull()

    override fun getPresenter(): TwoStepAuthPresenter = createPresenter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // RestoreVisibilityScreen shows or hides mRestorePassword when the base class signals
        // keyboard visibility.
        keyboardVisibilityListener = createScreenHandler()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val result = super.onCreateView(inflater, container, savedInstanceState)
        emailInput.clearFocus()
        // result!! throws if the base returns no view; addAccountButton must exist in the layout,
        // while the restore and logo views are optional and used through ?.
        restoreInnerPasswordView = result!!.findViewById(R.id.restore_inner_password)
        addAccountButton = result.findViewById(R.id.add_account_container)
        restoreInnerPasswordView?.setOnClickListener(restorePasswordClickListener)

        emailServicesLogosView = result.findViewById(R.id.email_services_logos_imageview)
        emailServicesLogosView?.setOnClickListener { logImageClickedEvent(context) }
        addAccountButton.setOnClickListener(addAccountClickListener)

        return result
    }

    /**
     * These three hooks read authDesignResolver, so they depend on createPresenter having run
     * first.
     */
    override fun createFirstStepErrorView(view: View) = authDesignResolver.getPrimaryAuthAction(view)

    override fun createErrorView(view: View): AuthAction? = authDesignResolver.getSecondaryAuthAction(view)

    override fun isSuggestionEnabled(): Boolean = authDesignResolver.isUniversalAuthEnabled()

    override fun onAuthError(errorMessage: String?, errorCode: Int) {
        super.onAuthError(errorMessage, errorCode)
        // A null message falls back to the network_error string; errorCode only goes to the base
        // handler.
        if (errorMessage != null) {
            showError(errorMessage)
        } else {
            showError(resources.getString(R.string.network_error))
        }
    }

    /**
     * mScreens maps each presenter step to the screen object whose show() sets that step's
     * visibility.
     */
    override fun initScreens() {
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD] = PasswordScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE] = PasswordWithoutRestoreScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS] = PasswordWithSmsScreen()
        mScreens[TwoStepAuthPresenter.View.Step.LOGIN] = LoginScreen()
    }

    protected open fun createPresenter(): UniversalLoginPresenter {
        // context!! throws when detached; every getPresenter call builds a fresh resolver and
        // presenter, replacing the stored resolver.
        authDesignResolver = AuthDesignResolverFactory(context!!).create()
        return UniversalLoginPresenter(context!!.applicationContext, authDesignResolver.getTheme(), this)
    }

    override fun onNextClicked() {
        val authActivity = CastUtils.checkedCastTo(activity, AuthActivity::class.java)
        // With no accountData the host activity is finished instead of passing the click to the
        // base class.
        if (authActivity.accountData != null) {
            super.onNextClicked()
        } else {
            activity?.finish()
        }
    }

    override fun onDomainSelected(position: Int) {
        updateDomainState(position)
        domainProvider.getItem(position)?.split('@')?.also {
            if (it.size == 2) {
                var domainIndex = ConfigurationRepository.from(context).configuration.domains.indexOf(it[1])
                if (domainIndex > 50) {
                    domainIndex = 50
                }

                val context = this.context
                if (domainIndex >= 0 && context != null) {
                    logDomainClicked(domainIndex, context)
                }
            }
        }
        super.onDomainSelected(position)
    }

    private fun updateDomainState(position: Int) {
        val login = domainProvider.getItem(position)
        if (domainSuggestionState.value?.contains(login) != true) {
            domainSuggestionState.value = login
        }
    }

    @Analytics
    private fun logDomainClicked(indexInConfig: Int, context: Context) {
        val analyticParams = mutableMapOf<String, String>()
        analyticParams["indexInConfig"] = indexInConfig.toString()
        // Events are tracked only for a context that is not AnalyticsAware; the other log methods
        // follow the same rule.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).track("Login_Domain_Clicked_Action", analyticParams)
        }
    }

    @Analytics
    private fun logDomainSuggestionFlow(flow: String?, context: Context) {
        val analyticParams = mutableMapOf<String, String>()
        // toString() turns a null flow into the text "null" instead of omitting the key.
        analyticParams["flow"] = flow.toString()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).track("Login_Domain_Suggestion_Flow_Event", analyticParams)
        }
    }

    override fun onResumeLogging() {
        // Resume and pause both track the same derived flow state before the base logging runs.
        val context = this.context
        if (context != null) {
            logDomainSuggestionFlow(domainSuggestionFlowState.state, context)
        }
        super.onResumeLogging()
    }

    override fun onPauseLogging() {
        val context = this.context
        if (context != null) {
            logDomainSuggestionFlow(domainSuggestionFlowState.state, context)
        }
        super.onPauseLogging()
    }

    val domainSuggestionFlowState: DomainSuggestionState.State
        get() = domainSuggestionState.value.let {
            when {
                it == null -> DomainSuggestionState.State.FIRST
                !it.contains(enteredLogin) -> DomainSuggestionState.State.FOURTH
                domainSuggestionState.isChanged() -> DomainSuggestionState.State.THIRD
                else -> DomainSuggestionState.State.SECOND
            }
        }

    override fun createDomainSuggestionsProvider(potentialLogin: String, context: Context): BaseLoginScreenFragment2.DomainSuggestionsSource =
            DomainSuggestionsProvider(potentialLogin, context)

    @Analytics
    private fun logImageClickedEvent(context: Context?) {
        val analyticParams = mutableMapOf<String, String>()
        if (context !is AnalyticsAware) {
            // A null context is not AnalyticsAware, so AnalyticsTracker.from receives null here.
            AnalyticsTracker.from(context).track("Login_Image_Clicked_Event", analyticParams)
        }
    }

    @Analytics
    private fun logEditStartedEvent(context: Context?) {
        val analyticParams = mutableMapOf<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.from(context).track("Login_Edit_Started_Event", analyticParams)
        }
    }

    open inner class LoginScreen : BaseLoginScreen() {

        override fun show() {
            super.show()
            // A watcher is added on every show(); userEdited still limits the edit-started event
            // to one per fragment.
            attachTextWatcher()
        }

        private fun attachTextWatcher() {
            emailInput.addTextChangedListener(createTextWatcher())
        }

        protected open fun createTextWatcher(): TextWatcher = EmailTextWatcher()
    }

    open inner class EmailTextWatcher : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            if (!userEdited) {
                logEditStartedEvent(context)
                userEdited = true
            }
        }

        override fun afterTextChanged(s: Editable?) {}
    }

    inner class PasswordScreen : BaseScreen() {
        override fun show() {
            super.show()
            // Each password screen hides the base mRestorePassword and sets the inner restore link
            // and SMS view for its own step.
            mRestorePassword.visibility = View.GONE
            getRestoreView()?.visibility = View.VISIBLE
        }
    }

    inner class PasswordWithoutRestoreScreen : BaseHiddenScreen() {

        override fun show() {
            super.show()
            mRestorePassword.visibility = View.GONE
            getRestoreView()?.visibility = View.GONE
            smsView?.visibility = View.GONE
        }
    }

    inner class PasswordWithSmsScreen : BaseInputScreen() {

        override fun show() {
            super.show()
            mRestorePassword.visibility = View.GONE
            getRestoreView()?.visibility = View.GONE
            smsView?.visibility = View.VISIBLE
        }
    }

    inner class RestoreVisibilityScreen : BaseRestoreVisibilityScreen() {
        override fun showRestorePassword() {
            mRestorePassword.visibility = View.VISIBLE
        }

        override fun hideRestorePassword() {
            mRestorePassword.visibility = View.GONE
        }
    }

    inner class LoginToOtherDomainHandler : BaseMessageHandler() {
        override fun onMessageReceived(message: Message?) {
            // Messages that arrive while the fragment is not added or has no FragmentManager are
            // dropped.
            if (isAdded && fragmentManager != null) {
                handleMessage(message)
            }
        }

        override fun createMessageBundle(message: Message?): Bundle {
            val bundle = super.createMessageBundle(message)
            bundle.putString("EMAIL_SERVICE_TYPE", "LOGIN_TO_OTHER_DOMAIN")
            return bundle
        }

        override fun fillEmailFromBundle(message: Message?) {
            // With no bundle or no authAccount the field is left unchanged; otherwise the cursor
            // is placed after the filled email.
            val bundle = message?.bundle ?: return
            val email = bundle.getString("authAccount")
            if (email != null) {
                emailInput.setText(email)
                emailInput.setSelection(email.length)
            }
        }
    }

    /**
     * Builds one "login@domain" suggestion per configured domain, in configuration order, reusing
     * one StringBuilder that is cleared after each entry.
     */
    private class DomainSuggestionsProvider(private val mAccount: String, private val context: Context) : BaseLoginScreenFragment2.DomainSuggestionsSource {
        private val mBuffer = StringBuilder()
        override fun getDomainSuggestions(): Pair<Int, List<String>>? {
            val domains = ConfigurationRepository.from(context).configuration.domains
            val suggestions = ArrayList<String>(domains.size)
            for (domain in domains) {
                addDomainSuggestion(domain, suggestions)
            }
            // The suggested event is tracked on each call that has at least one domain; the list
            // is returned either way.
            if (domains.size != 0) {
                logDomainSuggested(context)
            }

            // The first value of the pair is always 5, whatever the number of suggestions.
            return Pair(5, suggestions)
        }

        private fun addDomainSuggestion(domain: String, suggestions: MutableList<String>) {
            val suggestion = mBuffer.append(mAccount)
                    .append('@')
                    .append(domain)
                    .toString()
            suggestions.add(suggestion)
            mBuffer.setLength(0)
        }

        @Analytics
        fun logDomainSuggested(context: Context) {
            val analyticParams = mutableMapOf<String, String>()
            if (context !is AnalyticsAware) {
                AnalyticsTracker.from(context).track("Login_Domain_Suggested_Event", analyticParams)
            }
        }
    }

    override fun createMessageHandler(): Message.Handler = LoginToOtherDomainHandler()

    protected open fun createScreenHandler(): KeyboardVisibilityHelper.KeyboardVisibilityListener = RestoreVisibilityScreen()

    protected fun getRestoreView(): View? = restoreInnerPasswordView

    /**
     * Remembers the latest picked suggestion and whether any assignment ever replaced a non-null
     * one.
     */
    class DomainSuggestionState {
        var value: String? = null
            set(value) {
                // wasChanged turns true on any assignment made while a value is already held,
                // including null, and it is never reset.
                field?.let { wasChanged = true }
                field = value
            }

        private var wasChanged: Boolean = false

        enum class State(val state: String) {
            /**
             * These strings are what logDomainSuggestionFlow sends as the "flow" parameter.
             */
            FIRST("enteredManually"), SECOND("suggestSelected"), THIRD("suggestChanged"), FOURTH("changedManually");
        }

        fun isChanged() = wasChanged
    }
}
