/*
 * Shows one bonus offer, passed in as a Parcelable argument: its cover photo, discount text, promo
 * code with barcode image, action period, a description cut to three lines with a "read more"
 * link, and the partner's shop addresses separated by dividers. onViewCreated binds all views
 * through findViewCached, a per-view-hierarchy map of looked-up views that onDestroyView clears
 * after removing the scroll listener and restoring the toolbar. The barcode first loads with no
 * credentials; if that fails, a button retries it with an OAuth token or a cookie header, and
 * setBarcodeState switches the barcode area among loading, failed and loaded. The help menu item,
 * barcode taps, "read more" taps, address scrolling and image or barcode load errors each send
 * analytics events keyed by account login and partner name. The host activity must implement
 * BarcodeClickListener and is cast to ToolbarHost and AppCompatActivity.
 */
package ru.pelraro.ui.bonus

import android.accounts.Account
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.content.ContextCompat
import android.support.v4.view.animation.FastOutSlowInInterpolator
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.LazyHeaders
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.my.mail.R
import ru.pelraro.analytics.Analytics
import ru.pelraro.analytics.AnalyticsAware
import ru.pelraro.analytics.AnalyticsTracker
import ru.pelraro.auth.Authenticator
import ru.pelraro.auth.AuthenticatorConfig
import ru.pelraro.auth.CookieFactory
import ru.pelraro.config.ConfigurationRepository
import ru.pelraro.logic.content.impl.CommonDataManager
import ru.pelraro.logic.navigation.NavigationObserver
import ru.pelraro.logic.navigation.Navigator
import ru.pelraro.logic.navigation.target.ActivityNavigationTarget
import ru.pelraro.mailapp.R.id as ViewIds
import ru.pelraro.mailbox.cmd.CommandContext
import ru.pelraro.ui.CustomToolbar
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.bonus.model.PromoCode
import ru.pelraro.ui.fragments.view.toolbar.style.BaseToolbarPresenter
import ru.pelraro.ui.fragments.view.toolbar.style.ToolbarHost
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.AuthenticatedUrl
import ru.pelraro.util.TrustedUrlChecker
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.Log
import ru.pelraro.util.log.LogConfig
import ru.pelraro.utils.CastUtils
import ru.pelraro.utils.Locator
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.HashMap
import java.util.LinkedHashMap
import java.util.Locale

@LogConfig(logLevel = Level.D, logTag = "BonusScreenFragment")
class BonusScreenFragment : Fragment() {
    /**
     * Holds the logger and the factory that packs the bonus into the fragment arguments.
     */
    companion object {
        private val log = Log.getLog(BonusScreenFragment::class.java)

        /**
         * Stores the bonus under "bonus_extra", the same key onCreate reads, so changing one key
         * without the other makes onCreate throw.
         */
        fun newInstance(bonus: Bonus): BonusScreenFragment {
            val args = Bundle()
            args.putParcelable("bonus_extra", bonus)
            return BonusScreenFragment().apply {
                arguments = args
            }
        }
    }

    /**
     * Set only in onCreate from the arguments; as a lateinit, reading it before onCreate throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bonus: Bonus

    /**
     * Assigned in onCreateView and read by setupToolbar, restoreToolbar and onCreateOptionsMenu,
     * which all run after it.
     */
    private lateinit var toolbarManager : BaseToolbarPresenter

    /**
     * Kept so onDestroyView can unregister the scroll tracker; null when no listener is
     * registered.
     */
    private var scrollListener: ViewTreeObserver.OnScrollChangedListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument fails at once, so every later method can use bonus with no null
        // check.
        bonus = arguments?.getParcelable<Bonus>("bonus_extra") ?: throw IllegalArgumentException("Bonus extra can't be null!")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        // Fails at attach time instead of later, when the barcode click handler casts the activity
        // to BarcodeClickListener.
        if (context !is BonusScreenFragment.BarcodeClickListener) {
            throw IllegalStateException("Activity must implement callback interface!")
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(R.layout.bonus_screen_fragment, container, false)
        // Fetched before the menu is requested, because onCreateOptionsMenu reads the menu
        // resource from this presenter's style.
        toolbarManager = CastUtils.checkedCastTo<ToolbarHost>(activity, ToolbarHost::class.java).toolbarPresenter
        setHasOptionsMenu(true)
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Order matters: addShopAddresses must run before setupScrollTracking, because
        // getAddressViews snapshots the children of addresses_block at that moment; an empty block
        // gives an empty list.
        setupToolbar()
        (findViewCached(ViewIds.discount_description) as TextView).text = bonus.discountDescription
        // Starts both the cover load and the first barcode load, which sends no credentials.
        loadImages()
        (findViewCached(ViewIds.code) as TextView).text = bonus.promoCode.code
        bindBonusDetails()
        addShopAddresses()
        setClickListeners()
        setupScrollTracking()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The observer is used only while alive, since ViewTreeObserver throws
        // IllegalStateException when a dead observer is changed.
        scrollListener?.let { listener ->
            (findViewCached(ViewIds.scroll_view) as ScrollView?)?.viewTreeObserver?.takeIf { it.isAlive }?.removeOnScrollChangedListener(listener)
        }
        scrollListener = null
        restoreToolbar()
        // Cleared last because the steps above still look views up through the cache; the next
        // view hierarchy is then resolved afresh.
        clearFindViewCache()
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu comes from the current toolbar style; onOptionsItemSelected handles only the
        // feedback item.
        inflater.inflate(toolbarManager.style.getFilterMenu(), menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the feedback item is consumed here; trackHelpClick both opens the feedback page and
        // sends the analytics events.
        return if (item.itemId != R.id.toolbar_action_bonus_feedback) {
            super.onOptionsItemSelected(item)
        } else {
            trackHelpClick(bonus.partner.name)
            true
        }
    }

    @Suppress("UNNECESSARY_SAFE_CALL")
    private fun setupToolbar() {
        // Swaps the home indicator to the style's search icon and sets the title to the partner
        // name; restoreToolbar undoes both with the navigation icon and a fixed title.
        val toolbar = (activity as AppCompatActivity).supportActionBar
        toolbar?.setHomeAsUpIndicator(toolbarManager.style.searchIcon)
        val activity = activity
        if (activity != null) {
            val customToolbar = activity.findViewById<CustomToolbar>(ViewIds.toolbar)
            customToolbar?.title = bonus.partner.name
        }
    }

    @Suppress("UNNECESSARY_SAFE_CALL")
    private fun restoreToolbar() {
        val toolbar = (activity as AppCompatActivity).supportActionBar
        toolbar?.setHomeAsUpIndicator(toolbarManager.style.navigationIcon)
        val activity = activity
        if (activity != null) {
            val customToolbar = activity.findViewById<CustomToolbar>(ViewIds.toolbar)
            customToolbar?.title = getString(R.string.bonus_offline_toolbar_title)
        }
    }

    private fun bindBonusDetails() {
        // Gives a two-digit day, an abbreviated month name in the device's default locale and a
        // four-digit year.
        val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())
        (findViewCached(ViewIds.action_period) as TextView).text = getString(R.string.bonus_offline_action_period_template, dateFormat.format(bonus.startDate), dateFormat.format(bonus.endDate))
        (findViewCached(ViewIds.discount_label) as TextView).text = getString(R.string.bonus_offline_discount_label_text, bonus.discount)
        (findViewCached(ViewIds.action_description) as TextView).text = bonus.actionDescription
        // The layout listener runs after the first layout, when the line count is known; it
        // truncates the text at most once and then unregisters itself.
        val readMoreText = getString(R.string.bonus_offline_read_more)
        (findViewCached(ViewIds.action_description) as TextView).viewTreeObserver.addOnGlobalLayoutListener(
            TruncatingLayoutListener(readMoreText)
        )
    }

    private fun addShopAddresses() {
        // For n shops this adds n address rows and n-1 dividers, interleaved; for example 3 shops
        // give row, divider, row, divider, row, which is 5 children. An empty list adds nothing.
        val shopAddresses = bonus.partner.shops
        // Reused as the divider's left margin so dividers are indented by the screen padding.
        val padding = resources.getDimensionPixelSize(R.dimen.bonus_offline_bonus_screen_padding)
        val height = resources.getDimensionPixelSize(R.dimen.bonus_offline_divider_height)

        for (i in 0 until shopAddresses.size) {
            val addressContainer = layoutInflater.inflate(R.layout.bonus_shop_address_layout, findViewCached(ViewIds.addresses_block) as LinearLayout, false)
            addressContainer.findViewById<FontTextView>(ViewIds.short_address).text = shopAddresses[i].shortAddress
            val streetText = shopAddresses[i].longAddress
            // A blank long address or blank hours hides that field instead of leaving an empty
            // line.
            if (streetText.isBlank()) {
                addressContainer.findViewById<FontTextView>(ViewIds.long_address).visibility = View.GONE
            } else {
                addressContainer.findViewById<FontTextView>(ViewIds.long_address).text = streetText
            }
            val workingHoursText = shopAddresses[i].hours
            if (workingHoursText.isBlank()) {
                addressContainer.findViewById<FontTextView>(ViewIds.hours).visibility = View.GONE
            } else {
                addressContainer.findViewById<FontTextView>(ViewIds.hours).text = workingHoursText
            }
            (findViewCached(ViewIds.addresses_block) as LinearLayout).addView(addressContainer)
            // No divider follows the last row.
            if (i != shopAddresses.size - 1) {
                (findViewCached(ViewIds.addresses_block) as LinearLayout).addView(createDivider(padding, height))
            }
        }
    }

    /**
     * Full-width grey line of the given height, with a left margin only; context!! requires the
     * fragment to be attached.
     */
    private fun createDivider(leftMargin: Int, height: Int): View {
        return View(activity).apply {
            setBackgroundColor(ContextCompat.getColor(this@BonusScreenFragment.context!!, R.color.divider_grey))
            val lp = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height)
            lp.setMargins(leftMargin, 0, 0, 0)
            layoutParams = lp
        }
    }

    private fun setClickListeners() {
        (findViewCached(ViewIds.barcode) as ImageView).setOnClickListener {
            (activity as BonusScreenFragment.BarcodeClickListener).onPromoCodeSelected(bonus.promoCode)
            trackBarcodeClick(bonus.partner.name, context)
        }
        (findViewCached(ViewIds.load_barcode_button) as FontButton).setOnClickListener {
            // The retry button shows the progress bar first, then starts the authenticated load.
            setBarcodeState(BarcodeState.LOADING)
            loadBarcode()
        }
    }

    /**
     * Both loads skip the memory cache. A failed cover hides its view; the first barcode load
     * shows no toast because its failure only reveals the retry button.
     */
    private fun loadImages() {
        Glide.with(this)
            .load(bonus.coverPhotoUrl)
            .apply(RequestOptions.centerCropTransform().skipMemoryCache(true))
            .listener(createCoverImageListener(findViewCached(ViewIds.bonus_screen_cover_photo) as ImageView))
            .into(findViewCached(ViewIds.bonus_screen_cover_photo) as ImageView)
        Glide.with(this)
            .load(bonus.promoCode.barcodeUrl)
            .apply(RequestOptions().skipMemoryCache(true))
            .listener(createBarcodeListener(false))
            .into(findViewCached(ViewIds.barcode) as ImageView)
    }

    /**
     * Builds credentials for the account: with OAuth enabled it peeks an access token, otherwise
     * it adds a cookie header. A non-empty token goes into the URL as an access_token parameter;
     * otherwise the header builder is used, which holds no cookie when OAuth is enabled. The load
     * happens only when TrustedUrlChecker returns a URL; trustedUrl only gates the load, and the
     * request uses url.
     */
    private fun loadBarcode() {
        val url = bonus.promoCode.barcodeUrl
        val context = context
        // The account name comes from accountLogin, which reads the current mailbox profile each
        // time.
        val account = Account(accountLogin, "com.my.mail")
        val authenticator = Authenticator.from(context!!)
        val builder = LazyHeaders.Builder()

        var token: String? = null
        val config = AuthenticatorConfig.getInstance()
        if (config.isOAuthEnabled()) {
            token = authenticator.peekAuthToken(account, "ru.pelraro.oauth2.access")
        } else {
            val cookie = authenticator.peekAuthToken(account, "ru.pelraro")
            val accountType = Authenticator.ValidAccountTypes.getEnumByValue(account.type)
            // The cookie domain is taken from the account type that matches the account.
            builder.addHeader("Cookie", CookieFactory.buildCookie(cookie, accountType.cookieDomain))
        }

        //check URL before
        val urlChecker = TrustedUrlChecker(context)
        val trustedUrl = urlChecker.getTrustedUrl(url)
        if (trustedUrl != null) {
            val glideUrl: GlideUrl
            // An empty token is treated the same as no token.
            if (token != null && !token.isEmpty()) {
                glideUrl = AuthenticatedUrl(url, "access_token", token)
            } else {
                glideUrl = GlideUrl(url, builder.build())
            }

            // This listener shows a toast on failure, unlike the first load in loadImages.
            Glide.with(this)
                .load(glideUrl)
                .listener(createBarcodeListener(true))
                .into(findViewCached(ViewIds.barcode) as ImageView)
        } else {
            log.e("You have to add URL $url into trusted URLs!")
            Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast, Toast.LENGTH_SHORT).show()
            // An untrusted URL ends in the failed state, so the retry button appears again.
            setBarcodeState(BarcodeState.LOADING_FAILED)
        }
    }

    /**
     * The loading and failed states both hide the barcode and code with INVISIBLE, which keeps
     * their space so the layout does not jump; only the loaded state shows and enables the
     * barcode. Loading shows only the progress bar, and failed shows the button and its label.
     */
    private fun setBarcodeState(state: BarcodeState) {
        when (state) {
            BarcodeState.LOADING -> {
                (findViewCached(ViewIds.barcode) as ImageView).visibility = View.INVISIBLE
                (findViewCached(ViewIds.code) as TextView).visibility = View.INVISIBLE
                (findViewCached(ViewIds.barcode) as ImageView).isEnabled = false
                (findViewCached(ViewIds.load_barcode_button) as FontButton).visibility = View.GONE
                (findViewCached(ViewIds.click_to_load_barcode_label) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.load_barcode_progress) as ProgressBar).visibility = View.VISIBLE
            }
            BarcodeState.LOADING_FAILED -> {
                (findViewCached(ViewIds.barcode) as ImageView).visibility = View.INVISIBLE
                (findViewCached(ViewIds.code) as TextView).visibility = View.INVISIBLE
                (findViewCached(ViewIds.barcode) as ImageView).isEnabled = false
                (findViewCached(ViewIds.load_barcode_button) as FontButton).visibility = View.VISIBLE
                (findViewCached(ViewIds.click_to_load_barcode_label) as TextView).visibility = View.VISIBLE
                (findViewCached(ViewIds.load_barcode_progress) as ProgressBar).visibility = View.GONE
            }
            BarcodeState.LOADED_SUCCESSFULLY -> {
                (findViewCached(ViewIds.barcode) as ImageView).visibility = View.VISIBLE
                (findViewCached(ViewIds.code) as TextView).visibility = View.VISIBLE
                (findViewCached(ViewIds.barcode) as ImageView).isEnabled = true
                (findViewCached(ViewIds.load_barcode_button) as FontButton).visibility = View.GONE
                (findViewCached(ViewIds.click_to_load_barcode_label) as TextView).visibility = View.GONE
                (findViewCached(ViewIds.load_barcode_progress) as ProgressBar).visibility = View.GONE
            }
        }
    }

    /**
     * Restores the full description, which also drops the "read more" span. It then measures the
     * text at its current exact width with unspecified height and animates the height from the
     * truncated value to the full one over 200 ms; for example 150 px to 400 px.
     */
    private fun animateDescription() {
        // Read before the text is replaced, so it is the truncated height.
        val textHeight = (findViewCached(ViewIds.action_description) as TextView).height
        (findViewCached(ViewIds.action_description) as TextView).text = bonus.actionDescription
        (findViewCached(ViewIds.action_description) as TextView).measure(
            View.MeasureSpec.makeMeasureSpec((findViewCached(ViewIds.action_description) as TextView).measuredWidth, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.UNSPECIFIED
        )
        // TextView.setHeight pins both minimum and maximum height on each animation frame.
        ValueAnimator.ofInt(textHeight, (findViewCached(ViewIds.action_description) as TextView).measuredHeight).apply {
            addUpdateListener { valueAnimator -> (findViewCached(ViewIds.action_description) as TextView).height = valueAnimator.animatedValue as Int }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationStart(animator: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    val textView = findViewCached(ViewIds.action_description) as TextView
                    // These undo the pinning left by setHeight, and WRAP_CONTENT lets the view
                    // size to its content on later layouts.
                    textView.maxHeight = Integer.MAX_VALUE
                    textView.minHeight = 0
                    val layoutParams = textView.layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    textView.layoutParams = layoutParams
                }
            })
            interpolator = FastOutSlowInInterpolator()
            duration = 200
            start()
        }
    }

    /**
     * Sends one swipe event once scrolling brings more of the address block into view than at the
     * first scroll, then unregisters.
     */
    private fun setupScrollTracking() {
        val addressViews = getAddressViews()
        (findViewCached(ViewIds.scroll_view) as ScrollView).viewTreeObserver.addOnScrollChangedListener(
            object : ViewTreeObserver.OnScrollChangedListener {
                // Index of the first address not visible on the first scroll, -1 when all were visible
                private var firstHiddenIndex: Int = -1

                // The first call records the index of the first hidden child; if all are visible
                // (-1), there is nothing to track and the listener is removed. On later calls, the
                // event fires when that index grows or everything is visible. Example: with 5
                // children and indices 0 and 1 visible at the first scroll, firstHiddenIndex is 2;
                // once child 2 is visible the index becomes 3 and the event fires.
                override fun onScrollChanged() {
                    // Stops quietly when the view is gone.
                    val scrollView = findViewCached(ViewIds.scroll_view) as ScrollView? ?: return
                    if (firstHiddenIndex == -1) {
                        val currentShownStartIndex = addressViews.indexOfFirst { !isViewShown(it) }
                        firstHiddenIndex = currentShownStartIndex
                        if (firstHiddenIndex == -1) {
                            scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
                        }
                        return
                    }
                    val currentIndex = addressViews.indexOfFirst { !isViewShown(it) }
                    if (currentIndex > firstHiddenIndex || currentIndex == -1) {
                        trackAddressSwipe(bonus.partner.name, context)
                        scrollView.viewTreeObserver.removeOnScrollChangedListener(this)
                    }

                }

                // isShown also checks ancestor visibility; getGlobalVisibleRect is false when the
                // view is fully clipped or off screen, so a partly visible child counts as shown.
                private fun isViewShown(view: View): Boolean {
                    if (!view.isShown) {
                        return false
                    }
                    val actualPosition = Rect()
                    val isVisible = view.getGlobalVisibleRect(actualPosition)

                    return isVisible
                }
            }.also { scrollListener = it })
    }

    /**
     * Dividers are children too, so scroll-tracking indices count them as well as address rows.
     */
    private fun getAddressViews(): List<View> {
        val views = ArrayList<View>()
        for (i in 0 until (findViewCached(ViewIds.addresses_block) as LinearLayout).childCount) {
            views.add((findViewCached(ViewIds.addresses_block) as LinearLayout).getChildAt(i))
        }
        return views
    }

    /**
     * Returning true from onLoadFailed tells Glide the listener handled the target, so Glide sets
     * no error drawable; returning false on success lets Glide set the image.
     */
    private fun createCoverImageListener(view: View): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                log.d("Loading image has successfully finished!")
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                view.visibility = View.GONE
                log.e("Loading image failed!", e)
                trackImageError(bonus.partner.name, context)
                return true
            }
        }
    }

    /**
     * On success the barcode area switches to the loaded state; on failure it switches back to
     * failed, so the retry button is visible again.
     */
    private fun createBarcodeListener(showToast: Boolean): RequestListener<Drawable> {
        return object : RequestListener<Drawable> {
            override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                setBarcodeState(BarcodeState.LOADED_SUCCESSFULLY)
                log.d("Loading barcode has successfully finished!")
                return false
            }

            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                // The toast is shown only for loads started from the retry button.
                if (showToast) {
                    Toast.makeText(context, R.string.bonus_offline_barcode_loading_failed_toast, Toast.LENGTH_SHORT).show()
                }

                setBarcodeState(BarcodeState.LOADING_FAILED)
                log.e("Loading barcode failed!", e)
                trackBarcodeError(bonus.partner.name, context)
                return true
            }
        }
    }

    /**
     * Builds the feedback URL from the configured base with the promo code and partner name as
     * query parameters plus two fixed flags. It resolves the URL through the Navigator and
     * observes the result on the main thread to open it in the activity.
     */
    @Analytics
    private fun trackHelpClick(partner: String) {
        log.d("Opening help...")
        activity?.let {
            val configurationRepository = ConfigurationRepository.from(it)
            val configuration = configurationRepository.configuration
            val bonusConfig = configuration.bonusOfflineSettings
            val navigator = Locator.from(it).locate(Navigator::class.java)
            val urlWithQueryParams = Uri.parse(bonusConfig.feedbackUrl).buildUpon()
                .appendQueryParameter("fb.question.53191", bonus.promoCode.code)
                .appendQueryParameter("fb.question.53193", bonus.partner.name)
                .appendQueryParameter("not_submit", "1")
                .appendQueryParameter("not_validate", "1")
                .build()
            log.d("URL for feedback: $urlWithQueryParams")
            navigator.resolve(urlWithQueryParams.toString())
                .observe(CommandContext.mainThread(), NavigationObserver(ActivityNavigationTarget(it)))
        }
        // When the fragment is not added, a fresh AnalyticsAware stands in, so the check below
        // skips both events.
        val tracker: ContextWrapper? = if (isAdded) activity else AnalyticsAware()

        // Insertion order is kept: account first, then partner.
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())

        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                // Each tracking method sends two events with the same name: a plain one with no
                // parameters and a banner event carrying account and partner.
                requestEvent("Bonus_Offline_Help_Clicked_Action", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Help_Clicked_Action", params)
            }
        }
    }

    /**
     * Like the other tracking methods below, this sends nothing when the given context implements
     * AnalyticsAware.
     */
    @Analytics
    private fun trackBarcodeClick(partner: String, context: Context?) {
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())
        val tracker = context
        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                requestEvent("Bonus_Offline_Card_Barcode_Clicked_Action", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Card_Barcode_Clicked_Action", params)
            }
        }
    }

    @Analytics
    private fun trackCardDetailsClick(partner: String, context: Context?) {
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())
        val tracker = context
        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                requestEvent("Bonus_Offline_Card_Details_Clicked_Action", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Card_Details_Clicked_Action", params)
            }
        }
    }

    @Analytics
    private fun trackAddressSwipe(partner: String, context: Context?) {
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())
        val tracker = context
        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                requestEvent("Bonus_Offline_Swipe_Address_Action", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Swipe_Address_Action", params)
            }
        }
    }

    @Analytics
    private fun trackImageError(partner: String, context: Context?) {
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())
        val tracker = context
        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                requestEvent("Bonus_Offline_Loading_Image_Error", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Loading_Image_Error", params)
            }
        }
    }

    @Analytics
    private fun trackBarcodeError(partner: String, context: Context?) {
        val params = linkedMapOf("account" to accountLogin.toString(), "partner" to partner.toString())
        val tracker = context
        if (tracker !is AnalyticsAware) {
            AnalyticsTracker.from(tracker).apply {
                requestEvent("Bonus_Offline_Loading_Barcode_Error", LinkedHashMap<String, String>())
                requestBannerEvent("Bonus_Offline_Loading_Barcode_Error", params)
            }
        }
    }

    /**
     * Not cached: each read looks up the data manager from the current context and returns the
     * profile's login.
     */
    private val accountLogin: String
        get() {
            val dataManager = CommonDataManager.from(context)
            val mailbox = dataManager.mailboxContext.profile
            return mailbox.login
        }

    /**
     * The three states setBarcodeState renders.
     */
    private enum class BarcodeState {
        LOADING,
        LOADED_SUCCESSFULLY,
        LOADING_FAILED
    }

    /**
     * If the description takes more than three lines, the third line is shortened from its end one
     * character at a time until "…", a space and the link text fit in the remaining width.
     * Example: in a 600 px view, a third line using 550 px leaves 50; if the suffix needs 120 px,
     * characters are dropped until at least 120 px are free.
     */
    private inner class TruncatingLayoutListener(private val readMoreText: String) : ViewTreeObserver.OnGlobalLayoutListener {

        override fun onGlobalLayout() {
            // Returns without unregistering when the view is gone.
            val descriptionTextView = findViewCached(ViewIds.action_description) as TextView? ?: return
            val layout = descriptionTextView.layout
            if (layout.lineCount > 3) {
                val readMoreSpan = readMoreText.asLinkSpan {
                    animateDescription()
                    trackCardDetailsClick(bonus.partner.name, context)
                }
                // Concatenating the span with a string uses its plain text, so only the width of
                // the characters is measured.
                val readMoreWidth = descriptionTextView.paint.measureText("…" + " " + readMoreSpan)
                // Line index 2 is the third line; the kept text is the first two lines plus the
                // shortened third.
                val thirdLineStart = descriptionTextView.layout.getLineStart(2)
                var thirdLineEnd = descriptionTextView.layout.getLineEnd(2)
                var restWidthThirdLine = descriptionTextView.width - descriptionTextView.paint.measureText(
                    descriptionTextView.text,
                    thirdLineStart,
                    thirdLineEnd
                )
                while (restWidthThirdLine < readMoreWidth) {
                    thirdLineEnd--
                    restWidthThirdLine = descriptionTextView.width - descriptionTextView.paint.measureText(
                        descriptionTextView.text,
                        thirdLineStart,
                        thirdLineEnd
                    )
                }
                val descriptionTextViewTruncated = descriptionTextView.text.subSequence(0, thirdLineEnd).toString() + "…"
                descriptionTextView.text = descriptionTextViewTruncated
                descriptionTextView.append(" ")
                descriptionTextView.append(readMoreSpan)
                // Needed for taps on the ClickableSpan to reach its onClick.
                descriptionTextView.movementMethod = LinkMovementMethod.getInstance()
            }
            // Removed in every case so the truncation runs once; later layouts would otherwise
            // truncate the already shortened text again.
            descriptionTextView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Keeps the link colour from the default draw state but removes the underline.
     */
    private class ClickSpan(private val onClick: () -> Unit) : ClickableSpan() {
        override fun updateDrawState(tp: TextPaint) {
            super.updateDrawState(tp)
            tp.isUnderlineText = false
        }

        override fun onClick(widget: View) {
            onClick.invoke()
        }
    }

    /**
     * The span covers the whole string; INCLUSIVE_EXCLUSIVE lets text inserted at the start join
     * the span, while text appended at the end does not.
     */
    fun String.asLinkSpan(onClick: () -> Unit): SpannableString {
        val result = SpannableString(this)
        result.setSpan(ClickSpan(onClick), 0, result.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        return result
    }

    /**
     * Implemented by the host activity, as onAttach requires; receives the promo code when the
     * barcode is tapped.
     */
    interface BarcodeClickListener {
        fun onPromoCodeSelected(promoCode: PromoCode)
    }

    /**
     * Creates the map on first use. On a miss it searches the current root view and stores the
     * result; it returns null when there is no root view. A stored null is looked up again on the
     * next call.
     */
    private fun findViewCached(viewId: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![viewId]
        if (view == null) {
            val root = getView() ?: return null
            view = root.findViewById<View>(viewId)
            viewCache!![viewId] = view
        }
        return view
    }

    private fun clearFindViewCache() {
        viewCache?.clear()
    }

    /**
     * Keyed by view id; valid for one view hierarchy and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

}
