/*
 * Binds the inherited login and password fields to a TwoStepAuthPresenter. Text changes, Next and
 * Back go to the presenter, which answers through showStep, onLoginSet and onPasswordSet.
 * Subclasses supply the presenter, fill the step-to-screen map, and decide whether domain
 * suggestions appear and which ones. The presenter is taken in onCreate, before the view is built,
 * because the text watcher and the first showStep use it.
 */
package ru.pelraro.ui.auth

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import ru.pelraro.auth.LoginScreenFragment

/**
 * The two-step login form: its [TwoStepAuthPresenter] holds the step, the screens show it, and
 * while the login has no domain yet the form suggests the configured ones after the typed name.
 */
abstract class BaseLoginScreenFragment2 : MailLoginScreenFragment(), TwoStepAuthPresenter.LoginFlowInitiator {

    /** The domains to suggest after a typed name: how many to show at most, and the addresses. */
    interface DomainSuggestionsSource {
        fun getDomainSuggestions(): Pair<Int, List<String>>?
    }

    /**
     * Filled by initScreens; a step with no entry shows nothing when it is reached.
     */
    protected val mScreens: MutableMap<TwoStepAuthPresenter.View.Step, LoginScreenFragment.Screen> = HashMap()

    /**
     * Created in onCreateView and refilled on every text change; it feeds the dropdown only when
     * the login field is an AutoCompleteTextView.
     */
    protected lateinit var domainProvider: ArrayAdapter<String>
        private set

    private lateinit var twoStepPresenter: TwoStepAuthPresenter

    abstract fun getPresenter(): TwoStepAuthPresenter

    protected abstract fun createDomainSuggestionsProvider(potentialLogin: String, context: Context): DomainSuggestionsSource

    protected abstract fun isSuggestionEnabled(): Boolean

    protected abstract fun initScreens()

    val enteredLogin: String
        get() = mLoginView.text.toString()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        twoStepPresenter = getPresenter()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        domainProvider = ArrayAdapter(context!!, android.R.layout.simple_dropdown_item_1line, ArrayList())
        (mLoginView as? AutoCompleteTextView)?.apply {
            setAdapter(domainProvider)
            setOnItemClickListener { _, _, position, _ -> onDomainSelected(position) }
        }
        mLoginView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable?) {
                twoStepPresenter.onLoginChanged(s.toString())
                updateDomainSuggestions(s.toString())
            }
        })
        // Screens must be registered before the current step is shown, or the lookup in showStep
        // finds none.
        initScreens()
        showStep(twoStepPresenter.step)
        return view
    }

    override fun onResume() {
        super.onResume()
        onResumeLogging()
    }

    override fun onPause() {
        // Pause logging runs before super and resume logging after it, so both run while the
        // fragment is resumed.
        onPauseLogging()
        super.onPause()
    }

    protected open fun onResumeLogging() {}

    protected open fun onPauseLogging() {}

    private fun updateDomainSuggestions(login: String) {
        val context = context ?: return
        // Cleared first so suggestions for earlier text never linger, even when none are offered
        // now.
        domainProvider.clear()
        // Suggestions stop once the text holds '@', as a login with a domain needs none.
        if (isSuggestionEnabled() && login.isNotEmpty() && !login.contains('@')) {
            createDomainSuggestionsProvider(login, context).getDomainSuggestions()?.let {
                // The pair's first value caps the list: a limit of 2 over [a, b, c] adds a and b.
                domainProvider.addAll(it.second.take(it.first))
            }
        }
    }

    /** A suggested address was picked; the cursor goes after it. */
    protected open fun onDomainSelected(position: Int) {
        mLoginView.setSelection(mLoginView.text.length)
    }

    override fun onNextClicked() {
        // The presenter decides whether this checks the login, refuses an empty password, or
        // starts the login.
        twoStepPresenter.onNextClicked(mPasswordView.text.toString())
    }

    override fun onBackPressed(): Boolean = twoStepPresenter.onBackPressed()

    override fun showStep(step: TwoStepAuthPresenter.View.Step) {
        mScreens[step]?.show()
        // Only the two plain password steps request code auth; the login and SMS steps do not.
        if (step == TwoStepAuthPresenter.View.Step.PASSWORD || step == TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE) {
            requestCodeAuth()
        }
    }

    override fun onLoginSet(login: String?, goNext: Boolean) {
        resetLoginState()
        // setText fires the text watcher, so the presenter stores this login before goNext's
        // onNextClicked checks it; a null login leaves the field empty.
        mLoginView.setText(login)
        mLoginField.setLogin(login)
        if (goNext) {
            onNextClicked()
        }
    }

    override fun onPasswordSet(password: String?) {
        mPasswordView.setText(password)
    }

    override fun canSwitchToCodeAuth(): Boolean =
            twoStepPresenter.step == TwoStepAuthPresenter.View.Step.PASSWORD || twoStepPresenter.step == TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE

    override fun switchToCodeAuth() {
        twoStepPresenter.showPasswordWithSms()
    }
}
