/*
 * Renders a fine's payment plate inside a mail view and forwards its taps to a presenter.
 * Assigning fineData fills the amount, document number, description, place and discount lines,
 * applies the skin, sets the collapsed or expanded height, and then picks one of three payment
 * states. Each state method rewrites the same buttons and labels and records paymentStatus, which
 * the click listeners read to choose a presenter call. Every view lookup goes through a per-id
 * cache. An optional pulsing circle can be laid over the pay button and removed again.
 */
package ru.pelraro.ui.fragments.mailbox.plates.fines

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout

import com.my.mail.R

import ru.pelraro.config.Configuration
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.mailapp.R.id as ViewIds
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarAnimation
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

/**
 * Plate state lives in three private fields (withDiscount, plateSkin, paymentStatus) plus the
 * cached views; like any view mutation, the state methods belong on the UI thread.
 */
class FinesView : AbstractPlate {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    /**
     * All three constructors end here. Kotlin runs property initializers such as viewCache and
     * pulsarView before this body, so findViewCached works at once. The layout is inflated without
     * a parent, so its root's layout params are dropped and addView gives it this view's defaults.
     * The "paid" label's left compound drawable is then tinted with the success color using
     * SRC_IN.
     */
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        View.inflate(getContext(), R.layout.mailview_fines_view, null).let { v -> addView(v) }


        (findViewCached(ViewIds.paid) as FontTextView).compoundDrawables[0]
                .setColorFilter(PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN))

        // The listeners only forward to presenter; because it is lateinit, a tap before it is
        // assigned throws UninitializedPropertyAccessException.
        findViewCached(ViewIds.expand_touch_area).setOnClickListener { presenter.hidePlate() }
        (findViewCached(ViewIds.payButton) as FontButton).setOnClickListener { presenter.setFinesVisible(false) }

        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setOnClickListener {
            // One label plays three roles, matching the text each state sets: show photo in
            // DEFAULT, update status in AWAITING, check fines in SUCCESS. paymentStatus is read at
            // tap time, not when the listener is created.
            when (paymentStatus) {
                AbstractPlate.PlatePaymentStatus.DEFAULT -> presenter.onFinesUpdated()
                AbstractPlate.PlatePaymentStatus.AWAITING -> {
                    // The spinner is shown and the label disabled before the presenter call; they
                    // stay that way until a show…State method runs hideLoading.
                    showLoading()
                    presenter.onPlateClosed()
                }
                AbstractPlate.PlatePaymentStatus.SUCCESS -> presenter.onFinesLoaded()
            }
        }

        // AWAITING falls to the else branch and does nothing; showAwaitingState also hides this
        // touch area.
        findViewCached(ViewIds.more_about_payment_touch_area).setOnClickListener {
            when (paymentStatus) {
                AbstractPlate.PlatePaymentStatus.DEFAULT -> presenter.onDisappear()
                AbstractPlate.PlatePaymentStatus.SUCCESS -> presenter.onAppear()
                else -> Unit
            }
        }
    }

    /**
     * Must be assigned by the owner before any listener fires, including the pulsar circle's.
     */
    lateinit var presenter: FinesView2

    /**
     * These overrides hand the base plate its cached views; each cast throws ClassCastException if
     * the layout changes the widget type.
     */
    override fun getContentView(): ViewGroup =
        findViewCached(ViewIds.main_content) as ConstraintLayout

    override fun getArrowView(): View =
        findViewCached(ViewIds.arrow_expand_content) as ImageView

    override fun getContainerView(): View =
        findViewCached(ViewIds.hidden_content_divider)

    /**
     * The cast succeeds because JVM arrays are covariant: the Array<FontTextView> is returned as
     * is, so storing a non-FontTextView into it would throw ArrayStoreException.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAnimatedViews(): Array<View> =
        getFontTextViews() as Array<View>

    /**
     * A new array is built on each call, but the entries come from the cache, so repeated calls
     * return the same instances in this fixed order.
     */
    fun getFontTextViews(): Array<FontTextView> = arrayOf(
            findViewCached(ViewIds.pay_with_discount_top) as FontTextView,
            findViewCached(ViewIds.for_document_label) as FontTextView,
            findViewCached(ViewIds.document_number) as FontTextView,
            findViewCached(ViewIds.description) as FontTextView,
            findViewCached(ViewIds.violation_place) as FontTextView,
            findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView,
            findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView,
            findViewCached(ViewIds.more_about_payment_or_payment_receipt) as FontTextView
    )

    /**
     * showDefaultState reads this flag to decide whether discount lines appear, and showPaidState
     * compares against it before rewriting the amount.
     */
    private var withDiscount: Boolean = false

    /**
     * Stays COMPACT until bindFineData copies the skin from the bound data; applySkinVisibility
     * reads it.
     */
    private var plateSkin: Configuration.GibddPlateSkin = Configuration.GibddPlateSkin.COMPACT

    /**
     * Written first in every show…State method and read by both click listeners.
     */
    private var paymentStatus: AbstractPlate.PlatePaymentStatus = AbstractPlate.PlatePaymentStatus.DEFAULT

    var fineData: FinesViewModel? = null
        set(value) {
            // Setting null stores null but leaves the views showing the previous data; any
            // non-null value rebinds everything, even one equal to the old value.
            field = value
            value?.let { bindFineData(it) }
        }

    /**
     * Compares the laid-out height of the content with contentHeight from the base plate, so it
     * reports whether the content is taller than that height.
     */
    override fun hasContent() = (findViewCached(ViewIds.main_content) as ConstraintLayout).height > contentHeight

    fun showPulsar() {
        // This guard keeps at most one circle: a second call while one is attached returns without
        // adding another.
        if (pulsarView != null) {
            return
        }

        val circleView = PulsarCircleView(context)
        val pulsarColor = ContextCompat.getColor(circleView.context, R.color.promo_pulsar_color)
        val pulsarEffect = PulsarAnimation.PulsarColorEffect(pulsarColor)
        val borderWidth = circleView.resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border)
        val pulsarAnimator = PulsarAnimation.PulsarAnimator(pulsarEffect,
                350L,
                borderWidth)

        val circleViewAnimator = pulsarAnimator.build(0,
                circleView.context)

        // MATCH_PARENT plus CENTER_IN_PARENT makes the circle fill the pay button container; being
        // added last, it is drawn after its siblings.
        val layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT)
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
        circleView.layoutParams = layoutParams

        // The circle is removed first, so pulsarView is already null when the presenter is called
        // and a later showPulsar can add a fresh circle.
        circleView.setOnClickListener {
            removePulsar()
            presenter.setFinesVisible(true)
        }

        circleView.setAnimator(circleViewAnimator)

        // A boolean resource decides whether it pulses, so this can vary by resource qualifiers;
        // the circle is still added and clickable when pulsing is off.
        val pay_from_letter_plates_promo_should_pulse = circleView.context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse)
        circleView.pulsingEnabled = pay_from_letter_plates_promo_should_pulse

        // The fixed id makes the circle findable in the hierarchy; it is never stored in
        // viewCache.
        circleView.id = R.id.promo_pulsar_in_button
        this.pulsarView = circleView

        (findViewCached(ViewIds.pay_button_container) as RelativeLayout).addView(this.pulsarView)
    }

    /**
     * The label, its touch area and the bottom border change visibility together, as in
     * hidePaymentLink; the text reads as a receipt link only in SUCCESS.
     */
    private fun showPaymentLink() {
        (findViewCached(ViewIds.more_about_payment_or_payment_receipt) as FontTextView).visibility = View.VISIBLE
        findViewCached(ViewIds.more_about_payment_touch_area).visibility = View.VISIBLE
        findViewCached(ViewIds.bottom_border).visibility = View.VISIBLE

        when (paymentStatus) {
            AbstractPlate.PlatePaymentStatus.SUCCESS -> (findViewCached(ViewIds.more_about_payment_or_payment_receipt) as FontTextView).setText(R.string.mailview_plate_show_payment_receipt)
            else -> (findViewCached(ViewIds.more_about_payment_or_payment_receipt) as FontTextView).setText(R.string.mailview_plate_more_about_payment)
        }
    }

    private fun hidePaymentLink() {
        (findViewCached(ViewIds.more_about_payment_or_payment_receipt) as FontTextView).visibility = View.GONE
        findViewCached(ViewIds.more_about_payment_touch_area).visibility = View.GONE
        findViewCached(ViewIds.bottom_border).visibility = View.GONE
    }

    /**
     * Every state method begins by storing paymentStatus and calling hideLoading, so a spinner
     * left by the AWAITING tap is cleared whichever state follows.
     */
    fun showDefaultState(withPhotos: Boolean) {
        paymentStatus = AbstractPlate.PlatePaymentStatus.DEFAULT
        hideLoading()

        val showFinesButton = findViewCached(ViewIds.payButton) as FontButton
        showFinesButton.visibility = View.VISIBLE
        (findViewCached(ViewIds.payment_in_progress) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.paid) as FontTextView).visibility = View.GONE

        // Without photos the label is hidden, so its DEFAULT tap branch can only run when photos
        // are enabled.
        if (withPhotos) {
            (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setText(R.string.fines_view_show_photo)
        } else {
            (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).visibility = View.GONE
        }

        //если скидка есть, то вывести информацию с дедлайном по скидке, иначе скрыть её
        if (withDiscount) {
            (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.VISIBLE
            // Both discount lines are first made visible, then the skin hides one: COMPACT leaves
            // only the bottom line, EXTENDED only the top line, and any other skin keeps both.
            applySkinVisibility()
        } else {
            (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.GONE
            (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.GONE
        }

        showPaymentLink()
        // Each state method ends with expandIfVisible, after all of its visibility changes are
        // made.
        expandIfVisible()
    }

    /**
     * The pulsar is removed here and in the paid state because the pay button it covers is hidden.
     */
    fun showAwaitingState() {
        paymentStatus = AbstractPlate.PlatePaymentStatus.AWAITING
        hideLoading()

        val showFinesButton = findViewCached(ViewIds.payButton) as FontButton
        showFinesButton.visibility = View.GONE
        removePulsar()
        (findViewCached(ViewIds.payment_in_progress) as FontTextView).visibility = View.VISIBLE
        (findViewCached(ViewIds.paid) as FontTextView).visibility = View.GONE

        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).visibility = View.VISIBLE
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setText(R.string.mailview_plate_update_payment_status)

        (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.GONE

        hidePaymentLink()
        expandIfVisible()
    }

    /**
     * The amount is rewritten only when the flag changes. If data was bound with withDiscount=true
     * and this is called with false, the flag becomes false and the amount switches to the
     * full-amount format; called from bindFineData with the same flag, the amount is left
     * untouched.
     */
    fun showPaidState(showPaymentLink: Boolean, newWithDiscount: Boolean) {
        paymentStatus = AbstractPlate.PlatePaymentStatus.SUCCESS

        if (withDiscount != newWithDiscount) {
            withDiscount = newWithDiscount
            if (withDiscount) {
                (findViewCached(ViewIds.amount) as FontTextView).text = String.format(context.getString(R.string.fines_view_amount_with_discount), fineData?.amountWithDiscount)
            } else {
                (findViewCached(ViewIds.amount) as FontTextView).text = String.format(context.getString(R.string.fines_view_amount), fineData?.amount)
            }
        }

        hideLoading()

        val showFinesButton = findViewCached(ViewIds.payButton) as FontButton
        showFinesButton.visibility = View.GONE
        removePulsar()
        (findViewCached(ViewIds.payment_in_progress) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.paid) as FontTextView).visibility = View.VISIBLE

        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).visibility = View.VISIBLE
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setText(R.string.fines_view_check_fines)

        (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.GONE

        // The receipt link appears only when the caller asks for it; otherwise it is hidden along
        // with its touch area and border.
        if (showPaymentLink) {
            showPaymentLink()
        } else {
            hidePaymentLink()
        }

        expandIfVisible()
    }

    /**
     * View.isShown is false when the circle is detached or an ancestor is not visible, so this can
     * be false while pulsarView is still set.
     */
    val isPulsarShown: Boolean
        get() {
            val pulsar = pulsarView
            return pulsar != null && pulsar.isShown
        }

    /**
     * Can be called when no circle exists; clearing the field lets showPulsar add a new one.
     */
    fun removePulsar() {
        pulsarView?.let { pulsar ->
            (findViewCached(ViewIds.pay_button_container) as RelativeLayout).removeView(pulsar)
        }

        pulsarView = null
    }

    /**
     * Order matters: withDiscount and plateSkin must be stored before the state call, because
     * showDefaultState reads both. The SUCCESS branch passes the freshly stored withDiscount, so
     * showPaidState sees no change and keeps the amount set here.
     */
    private fun bindFineData(fineData: FinesViewModel) {
        withDiscount = fineData.withDiscount
        if (withDiscount) {
            (findViewCached(ViewIds.amount) as FontTextView).text = String.format(context.getString(R.string.fines_view_amount_with_discount), fineData.amountWithDiscount)
            (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.VISIBLE
            // The deadline is inserted through getString's format argument; both discount lines
            // get the same text, and the skin decides which stays visible.
            val discountDeadlineString = context.getString(R.string.fines_view_pay_with_discount_until, fineData.discountDeadline)
            (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).text = discountDeadlineString
            (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).text = discountDeadlineString
        } else {
            (findViewCached(ViewIds.amount) as FontTextView).text = String.format(context.getString(R.string.fines_view_amount), fineData.amount)
            (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.GONE
            (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.GONE
        }

        // Null, empty and whitespace-only numbers all hide the label and the number together.
        if (!fineData.documentNumber.isNullOrBlank()) {
            (findViewCached(ViewIds.for_document_label) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.document_number) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.document_number) as FontTextView).text = String.format(context.getString(R.string.fines_view_document_number_template), fineData.documentNumber)
        } else {
            (findViewCached(ViewIds.for_document_label) as FontTextView).visibility = View.GONE
            (findViewCached(ViewIds.document_number) as FontTextView).visibility = View.GONE
        }

        if (!fineData.description.isNullOrBlank()) {
            (findViewCached(ViewIds.description) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.description) as FontTextView).text = fineData.description
        } else {
            (findViewCached(ViewIds.description) as FontTextView).visibility = View.GONE
        }

        if (!fineData.violationPlace.isNullOrBlank()) {
            (findViewCached(ViewIds.violation_place) as FontTextView).visibility = View.VISIBLE
            (findViewCached(ViewIds.violation_place) as FontTextView).text = fineData.violationPlace
        } else {
            (findViewCached(ViewIds.violation_place) as FontTextView).visibility = View.GONE
        }

        // The skin is applied after the optional fields, so in COMPACT the description and place
        // stay hidden even when the data has them.
        plateSkin = fineData.skin
        applySkinVisibility()

        // Expanded uses WRAP_CONTENT and rotates the arrow by -180; collapsed fixes the height at
        // contentHeight.
        if (fineData.showExpanded) {
            (findViewCached(ViewIds.main_content) as ConstraintLayout).layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            (findViewCached(ViewIds.arrow_expand_content) as ImageView).rotation = -180f
        } else {
            (findViewCached(ViewIds.main_content) as ConstraintLayout).layoutParams.height = contentHeight
        }

        // AWAITING and SUCCESS have their own states, and every other status falls to the default
        // state. The requestLayout that follows makes the height written into layoutParams take
        // effect, since changing those params does not trigger layout on its own.
        when (fineData.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> showAwaitingState()
            MailPaymentsMeta.Status.SUCCESS -> showPaidState(fineData.hasPaymentReceipt, withDiscount)
            else -> showDefaultState(fineData.showPhotosEnabled)
        }

        (findViewCached(ViewIds.main_content) as ConstraintLayout).requestLayout()
    }

    /**
     * It only hides views and never shows them, so callers set visibility first and let the skin
     * trim afterwards.
     */
    private fun applySkinVisibility() {
        when (plateSkin) {
            Configuration.GibddPlateSkin.COMPACT -> {
                (findViewCached(ViewIds.pay_with_discount_top) as FontTextView).visibility = View.GONE
                (findViewCached(ViewIds.description) as FontTextView).visibility = View.GONE
                (findViewCached(ViewIds.violation_place) as FontTextView).visibility = View.GONE
            }
            Configuration.GibddPlateSkin.EXTENDED -> {
                (findViewCached(ViewIds.for_document_label) as FontTextView).visibility = View.GONE
                (findViewCached(ViewIds.pay_with_discount_bottom) as FontTextView).visibility = View.GONE
            }
        }
    }

    /**
     * The multi-purpose label is disabled and greyed, so a disabled view ignores further clicks
     * while the spinner shows.
     */
    private fun showLoading() {
        (findViewCached(ViewIds.payButton) as FontButton).visibility = View.GONE
        (findViewCached(ViewIds.payment_in_progress) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.paid) as FontTextView).visibility = View.GONE
        (findViewCached(ViewIds.progress_bar) as ProgressBar).visibility = View.VISIBLE
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).isEnabled = false
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
    }

    /**
     * The pay button and status labels are not restored here; the calling state method sets them.
     */
    private fun hideLoading() {
        (findViewCached(ViewIds.progress_bar) as ProgressBar).visibility = View.GONE
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).isEnabled = true
        (findViewCached(ViewIds.show_photo_or_update_status_or_check_fines) as FontTextView).setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }


    /**
     * Non-null from the moment showPulsar adds a circle until removePulsar runs.
     */
    private var pulsarView: View? = null

    /**
     * Keyed by view id. The first lookup stores the findViewById result, and later lookups skip
     * the tree search.
     */
    private var viewCache = mutableMapOf<Int, View>()

    /**
     * Overrides the base lookup so every access in this class, including the base plate's hooks,
     * goes through the cache.
     */
    override fun findViewCached(id: Int): View {
        return viewCache.getOrPut(id) { findViewById(id) }
    }
}
