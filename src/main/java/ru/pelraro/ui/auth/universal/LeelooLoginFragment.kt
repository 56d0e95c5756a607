/*
 * Builds a login screen with a horizontally scrolling row of mail-service logos and a large icon
 * above the login field. Tapping a logo reaches onAuthResult, which scrolls to it, logs the tap,
 * switches the theme through changeThemeResolver and rewrites the domain part of the login. The
 * icon does the same with the MAILRU defaults. While the login is typed, DomainSuggestionWatcher
 * asks dataProvider for a theme matching the text from '@' on. initScreens maps each auth step to
 * a screen, and PasswordScreen installs KeyboardIconAnimator, which hides the icon or fades it
 * back in as keyboard visibility changes.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.FacebookSdk
import com.my.mail.R
import kotlin.properties.Delegates
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.AuthAccount
import ru.pelraro.auth.EmailServiceResources
import ru.pelraro.ui.KeyboardVisibilityHelper
import ru.pelraro.ui.auth.TwoStepAuthPresenter
import ru.pelraro.auth.LoginScreenFragment.BaseHiddenScreen
import ru.pelraro.auth.LoginScreenFragment.BaseInputScreen
import ru.pelraro.auth.LoginScreenFragment.BaseScreen
import ru.pelraro.ui.auth.universal.authDesign.ChangeThemeResolver
import ru.pelraro.utils.CastUtils
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "LeelooUniversalLoginScreenFragment", logLevel = Level.D)
class LeelooLoginFragment : UniversalLoginScreenFragment(), UniversalAuthListener {
    /**
     * Built in onCreateView, and it must exist before scrollToCenter runs because that method
     * reads its item count.
     */
    private lateinit var dataProvider: LogoItemsProvider

    private var iconView: ImageView? = null
    private lateinit var changeThemeResolver: ChangeThemeResolver
    private var backButton: ImageView? = null
    private var logoRecyclerView: RecyclerView? = null
    private var container: FrameLayout? = null
    /**
     * Delegates.notNull has no default, so reading this before onCreateView assigns it throws.
     */
    private var offset: Int by Delegates.notNull<Int>()
    /**
     * lazy creates one KeyboardIconAnimator on first use, and every later getKeyboardListener call
     * returns that same instance.
     */
    private val keyboardListenerLazy: Lazy<KeyboardVisibilityHelper.KeyboardVisibilityListener> = lazy { KeyboardIconAnimator() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        iconView = view!!.findViewById(R.id.icon)
        backButton = view.findViewById(R.id.back_button)
        this.container = view.findViewById(R.id.container)
        offset = context!!.resources.getDimensionPixelSize(R.dimen.leeloo_logo_login_recycleview_offset)
        changeThemeResolver = CastUtils.checkedCastTo(activity, ChangeThemeResolver::class.java)
        logoRecyclerView = view.findViewById(R.id.logo_recycleview)
        // dataProvider is created before the adapter and before scrollToCenter, because both of
        // them read it.
        dataProvider = LogoItemsProvider(context!!)
        val logoAdapter = LogoAdapter(dataProvider, this, context!!)
        logoRecyclerView?.adapter = logoAdapter
        val manager = CenterLayoutManager(FacebookSdk.getApplicationContext(), RecyclerView.HORIZONTAL, false)
        logoRecyclerView?.layoutManager = manager
        scrollToCenter()
        backButton?.setOnClickListener {
            onBackPressed()
        }
        iconView?.setOnClickListener {
            trackLogoMailClick(context)
            // The tap is logged every time, but the login is only rewritten while the first-step
            // layout is not GONE.
            if (mFirstStepLayout.visibility != View.GONE) {
                val defaultDomain = EmailServiceResources.MailServiceResources.MAILRU.defaultDomain
                val theme = EmailServiceResources.MailServiceResources.MAILRU.theme
                fillLoginWithDomain(defaultDomain, theme)
            }
        }
        return view
    }

    // Starts in the middle of the looped logo list, aligned to its first item, so it can be scrolled both ways
    private fun scrollToCenter() {
        val middle = Integer.MAX_VALUE / 2
        // With 5 logos, middle is 1073741823 and 1073741823 % 5 is 3, so the start is 1073741820,
        // a multiple of 5. An empty list makes the modulo throw.
        val startValusue = middle - middle % dataProvider.logoItems.size
        // Jumps to the position just before the start, so the smooth scroll that follows moves
        // only one item.
        logoRecyclerView?.scrollToPosition(startValusue - 1)
        logoRecyclerView?.smoothScrollToPosition(startValusue)
    }

    override fun onLoginSet(login: String?, goNext: Boolean) {
        // State is reset before the new login is written to both the input view and the login
        // field.
        resetLoginState()
        mInputView.setValue(login)
        mLoginField.setLogin(login)
    }

    override fun onPasswordSet(password: String?) {
        mInputView.setValue(password)
    }

    override fun getKeyboardListener(): KeyboardVisibilityHelper.KeyboardVisibilityListener {
        return getKeyboardListenerLazy()
    }

    @Analytics
    private fun trackLogoListClick(context: Context?, service: String) {
        val params = LinkedHashMap<String, String>()
        params["service"] = service
        // A null context also passes this check, because null is not AnalyticsAware.
        if (context !is AnalyticsAware) {
            AnalyticsTracker.getInstance(context).logEvent("Logo_List_Click_Action", params)
        }
    }

    @Analytics
    private fun trackLogoMailClick(context: Context?) {
        val params = LinkedHashMap<String, String>()
        if (context !is AnalyticsAware) {
            AnalyticsTracker.getInstance(context).logEvent("Logo_Mail_Click_Action", params)
        }
    }

    override fun initScreens() {
        // Each step gets its own screen. LOGIN uses the nested LoginScreen, so typing in it
        // switches the theme by domain.
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD] = PasswordScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITHOUT_RESTORE] = PasswordWithoutRestoreScreen()
        mScreens[TwoStepAuthPresenter.View.Step.PASSWORD_WITH_SMS] = PasswordWithSmsScreen()
        mScreens[TwoStepAuthPresenter.View.Step.LOGIN] = LoginScreen()
    }

    inner class PasswordScreen : BaseScreen() {
        override fun show() {
            super.show()
            val errorDescription = getErrorDescriptionView()
            errorDescription?.visibility = View.VISIBLE
            // Of the screens here, only this one installs the keyboard listener that hides and
            // restores the icon.
            visibilityHelper.setListener(getKeyboardListener())
        }
    }

    inner class PasswordWithoutRestoreScreen : BaseHiddenScreen() {
        override fun show() {
            super.show()
            val errorDescription = getErrorDescriptionView()
            // Unlike the other password screens here, this one hides the error description.
            errorDescription?.visibility = View.GONE
        }
    }

    inner class PasswordWithSmsScreen : BaseInputScreen() {
        override fun show() {
            super.show()
            val errorDescription = getErrorDescriptionView()
            errorDescription?.visibility = View.VISIBLE
        }
    }

    inner class LoginScreen : UniversalLoginScreenFragment.LoginScreen() {
        override fun createTextWatcher(): TextWatcher {
            return DomainSuggestionWatcher()
        }
    }

    /**
     * Reached through UniversalAuthListener, since this fragment is passed to LogoAdapter as its
     * listener. position is the adapter position that is scrolled to.
     */
    override fun onAuthResult(position: Int, service: String, theme: AuthAccount) {
        logoRecyclerView?.smoothScrollToPosition(position)
        trackLogoListClick(context, service)
        fillLoginWithDomain(service, theme)
    }

    private fun fillLoginWithDomain(domain: String, theme: AuthAccount) {
        changeThemeResolver.onAccountChanged(theme)
        val currentPart = mLoginView.text.toString()
        val index = currentPart.indexOf('@')
        val insertPosition: Int
        if (index == -1) {
            insertPosition = currentPart.length
        } else {
            insertPosition = index
        }
        val newDomainEditText = currentPart.substring(0, insertPosition) + domain
        mLoginView.setText(newDomainEditText)
        // The cursor goes to the end of the local part, so the user can keep editing the name.
        mLoginView.setSelection(insertPosition)
        showKeyboard(mLoginView)
    }

    private fun getKeyboardListenerLazy(): KeyboardVisibilityHelper.KeyboardVisibilityListener = keyboardListenerLazy.value

    /**
     * Paired with PasswordScreen, which sets this listener on visibilityHelper.
     */
    private inner class KeyboardIconAnimator : KeyboardVisibilityHelper.KeyboardVisibilityListener {
        override fun hideIconIfOverlapped() {
            val bButton = backButton ?: return
            val ivIcon = iconView ?: return

            // A back-button top at or below the icon's top counts as overlap. Setting alpha to 0
            // lets showIconAnimated fade the icon in from transparent.
            if (bButton.top >= ivIcon.top) {
                ivIcon.visibility = View.GONE
                ivIcon.alpha = 0.0f
            }
        }

        override fun showIconAnimated() {
            val icon = iconView ?: return
            // Acts only while the icon is GONE, so calls made while it is visible start no
            // animation.
            if (icon.visibility == View.GONE) {
                val animator = icon.animate()
                animator.setInterpolator(LinearInterpolator())
                animator.duration = 400
                animator.alpha(1.0f)
                animator.startDelay = 0
                // Visibility is restored as the 400 ms linear fade to alpha 1 begins.
                animator.withStartAction {
                    iconView?.visibility = View.VISIBLE
                }
                animator.start()
            }
        }
    }

    inner class DomainSuggestionWatcher : EmailTextWatcher() {
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            // super runs before the domain check, so the base EmailTextWatcher handling is kept.
            super.onTextChanged(s, start, before, count)
            val login = s.toString()
            val indexOfDomainStart = login.indexOf('@')
            if (indexOfDomainStart != -1) {
                val indexOfDomainEnd = login.length
                // Passes the text from '@' to the end, e.g. "@pelraro.ru", which is the form
                // findThemeForLogin compares against. Typing without '@' keeps the current theme.
                val domain = login.substring(indexOfDomainStart, indexOfDomainEnd)
                // Domains with no match get AuthAccount.DEFAULT, so typing an unknown domain
                // resets the theme.
                val authAccountTheme = dataProvider.findThemeForLogin(domain)
                changeThemeResolver.onAccountChanged(authAccountTheme)
            }
        }
    }
}
