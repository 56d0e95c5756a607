/*
 * A collapsible mail plate that shows an abandoned cart's description and amount and switches
 * among default, awaiting and success payment states. The caller assigns presenter and then passes
 * a model to setCartData; bindCartData fills the texts, sets the collapsed or expanded height and
 * picks one of the show*State methods from the model's payment status. Those methods record
 * paymentStatus, which the click handlers read to choose a presenter call. A layout listener
 * shortens the description until it fits, and showPulsar/removePulsar add and remove a single
 * overlay on the buy button container.
 */
package ru.pelraro.ui.fragments.mailbox.plates.abandonedCart

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import com.my.mail.R
import kotlinx.android.synthetic.main.mailview_abandoned_cart_view.*
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarAnimation
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarStyle
import ru.pelraro.uikit.view.FontTextView

class AbandonedCartView : AbstractPlate {

    /**
     * Must be assigned before any click reaches the listeners set up in the constructor, since
     * every handler calls it and an unassigned lateinit property throws.
     */
    lateinit var presenter: AbandonedCartView2

    /**
     * Non-null only while a pulsar added by showPulsar is attached; showPulsar's guard and
     * isPulsarShown both rely on this.
     */
    private var pulsarView: View? = null

    constructor(context: Context) : this(context, null) {
    }

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0) {
    }

    constructor(context: Context, set: AttributeSet?, i: Int) : super(context, set, i) {
        // The inflated layout must be added first, because the synthetic view references used
        // below resolve against this view's children.
        addView(View.inflate(context, R.layout.mailview_abandoned_cart_view, null))
        // compoundDrawables returns left, top, right, bottom, so index 0 is the left drawable of
        // bought, tinted here with SRC_IN.
        val drawable = bought.compoundDrawables[0]
        drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)
        details_touch_area.setOnClickListener { presenter.hidePlate() }
        buyButton.setOnClickListener { presenter.setCartVisible(false) }
        // Default and success call onCartUpdated; awaiting shows progress before onPlateClosed;
        // any other status does nothing.
        show_order_or_update_status.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT, PlatePaymentStatus.SUCCESS -> presenter.onCartUpdated()
                PlatePaymentStatus.AWAITING -> {
                    showProgress()
                    presenter.onPlateClosed()
                }
                else -> {
                }
            }
        }
        // Only default and success react; the awaiting state hides this touch area through
        // hideMoreAboutPayment.
        more_about_payment_touch_area.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onDisappear()
                PlatePaymentStatus.SUCCESS -> presenter.onAppear()
                else -> {
                }
            }
        }
    }

    /**
     * JVM arrays are covariant, so the FontTextView array passes this cast at runtime.
     */
    @Suppress("UNCHECKED_CAST")
    override fun getAnimatedViews(): Array<View> = animatedTextViews() as Array<View>

    /**
     * Reports extra content only when main_content is taller than the collapsed contentHeight.
     */
    override fun hasContent() = main_content.height > contentHeight

    override fun getContentView(): ViewGroup = main_content

    override fun getArrowView(): View = arrow_expand_content

    override fun getContainerView(): View = hidden_content_divider

    fun animatedTextViews(): Array<FontTextView> = arrayOf(description_hidden, amount_hidden, show_order_or_update_status, more_about_payment_or_payment_receipt)

    private var cartData: AbandonedCartViewModel? = null

    private var descriptionLayoutListener: View.OnLayoutChangeListener? = null

    /**
     * Starts as DEFAULT and is changed only by the show*State methods.
     */
    private var paymentStatus = PlatePaymentStatus.DEFAULT

    /**
     * paymentStatus is set before showMoreAboutPayment because that method picks its label from
     * it; hideProgress re-enables the status button after a progress spinner started by a click.
     */
    fun showDefaultState() {
        paymentStatus = PlatePaymentStatus.DEFAULT
        hideProgress()
        buyButton.visibility = View.VISIBLE
        payment_in_progress.visibility = View.GONE
        bought.visibility = View.GONE
        show_order_or_update_status.setText(R.string.abandoned_cart_view_show_order)
        showMoreAboutPayment()
        expandIfVisible()
    }

    fun showAwaitingState() {
        paymentStatus = PlatePaymentStatus.AWAITING
        hideProgress()
        buyButton.visibility = View.GONE
        // The pulsar is removed in awaiting and success, so the buy button promo survives only in
        // the default state.
        removePulsar()
        payment_in_progress.visibility = View.VISIBLE
        bought.visibility = View.GONE
        show_order_or_update_status.setText(R.string.mailview_plate_update_payment_status)
        hideMoreAboutPayment()
        expandIfVisible()
    }

    fun showSuccessState(hasReceipt: Boolean) {
        paymentStatus = PlatePaymentStatus.SUCCESS
        hideProgress()
        buyButton.visibility = View.GONE
        removePulsar()
        payment_in_progress.visibility = View.GONE
        bought.visibility = View.VISIBLE
        show_order_or_update_status.setText(R.string.abandoned_cart_view_show_order)
        // With a receipt the link reads as the receipt label, because paymentStatus is already
        // SUCCESS.
        if (hasReceipt) {
            showMoreAboutPayment()
        } else {
            hideMoreAboutPayment()
        }
        expandIfVisible()
    }

    fun isPulsarShown() = pulsarView != null && pulsarView!!.isShown

    /**
     * Detaches the overlay if present and clears the reference, so a later showPulsar can add a
     * new one.
     */
    fun removePulsar() {
        pulsarView?.let {
            buy_button_container.removeView(it)
        }
        pulsarView = null
    }

    private fun bindCartData(model: AbandonedCartViewModel) {
        val amountDescriptionTemplate = context.getString(R.string.abandoned_cart_view_description_with_amount_template)
        // The full description is shown first; the listener below shortens it only if the laid-out
        // text is ellipsized.
        description_with_amount.text = String.format(amountDescriptionTemplate, model.description, model.amount)
        //Если текст не влазит, в цикле убираем из описания по одному символу перед многоточием
        descriptionLayoutListener?.let { description_with_amount.removeOnLayoutChangeListener(it) }
        // Any earlier listener is removed above so that rebinding leaves only one listener,
        // trimming the current model's description.
        descriptionLayoutListener = object : View.OnLayoutChangeListener {
            // The builder keeps the ellipsis at its end, and trimming always deletes the character
            // just before it.
            private val descriptionBuilder: StringBuilder = StringBuilder(model.description).append('…')
            // Counts as ellipsized only when the last line reports ellipsis characters; with no
            // layout yet it is false.
            private fun TextView.isEllipsized() = layout?.let { it.lineCount > 0 && it.getEllipsisCount(it.lineCount - 1) > 0 }
                    ?: false

            override fun onLayoutChange(view: View?, l: Int, t: Int, r: Int, b: Int,
                                        ol: Int, ot: Int, or: Int, ob: Int) {
                // For "Shoes", the builder "Shoes…" (length 6) loses index 4 and becomes "Shoe…";
                // this repeats until the text fits or only "…" is left, and the length check keeps
                // the index at zero or above.
                while (description_with_amount.isEllipsized() && descriptionBuilder.length >= 2) {
                    descriptionBuilder.deleteCharAt(descriptionBuilder.length - 2)
                    description_with_amount.text = String.format(amountDescriptionTemplate, descriptionBuilder.toString(), model.amount)
                }
            }
        }.also { description_with_amount.addOnLayoutChangeListener(it) }
        description_hidden.text = model.description
        amount_hidden.text = String.format(context.getString(R.string.abandoned_cart_view_amount), truncate(model.amount))
        // Expanded plates wrap their content and turn the arrow by -180 degrees; collapsed ones
        // get the fixed contentHeight.
        if (model.showExpanded) {
            main_content.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            arrow_expand_content.rotation = -180f
        } else {
            main_content.layoutParams.height = contentHeight
        }

        // Any status other than AWAITING or SUCCESS falls back to the default state.
        when (model.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> showAwaitingState()
            MailPaymentsMeta.Status.SUCCESS -> showSuccessState(model.hasPaymentReceipt)
            else -> showDefaultState()
        }
        // Applies the height change made to the layout params above.
        main_content.requestLayout()
    }

    /**
     * A null model clears cartData but leaves the views showing what was bound before.
     */
    fun setCartData(model: AbandonedCartViewModel?) {
        cartData = model
        cartData?.also { bindCartData(it) }
    }

    fun showPulsar() {
        // Keeps at most one pulsar attached.
        if (pulsarView != null) return

        (PulsarCircleView(context)).apply {
            val colorEffect: PulsarAnimation<PulsarStyle.PulsarRenderable> = PulsarAnimation.PulsarColorEffect(ContextCompat.getColor(context, R.color.promo_pulsar_color))
            val pulsarStyle = PulsarAnimation.PulsarAnimator(colorEffect, 350, resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border))
                    .build(0, context)

            // Fills the container and is centred in it, so the pulsar lies over the buy button.
            val buttonLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            buttonLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT)
            layoutParams = buttonLayoutParams

            // Tapping the pulsar removes it and calls setCartVisible(true); the buy button itself
            // passes false.
            setOnClickListener {
                removePulsar()
                presenter.setCartVisible(true)
            }

            setAnimator(pulsarStyle)
            // A boolean resource decides whether the overlay pulses.
            pulsingEnabled = context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse)

            id = R.id.promo_pulsar_in_button
            pulsarView = this
            buy_button_container.addView(this)
        }
    }

    private fun showMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.VISIBLE
        more_about_payment_touch_area.visibility = View.VISIBLE
        bottom_border.visibility = View.VISIBLE
        // Success shows the receipt label; every other status shows the more-about-payment label.
        when (paymentStatus) {
            PlatePaymentStatus.SUCCESS -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_show_payment_receipt)
            else -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_more_about_payment)
        }
    }

    private fun hideMoreAboutPayment() {
        more_about_payment_or_payment_receipt.visibility = View.GONE
        more_about_payment_touch_area.visibility = View.GONE
        bottom_border.visibility = View.GONE
    }

    /**
     * Hides all three status indicators and disables the status button in the secondary colour;
     * hideProgress restores only the button, and the state methods set the indicators again.
     */
    private fun showProgress() {
        buyButton.visibility = View.GONE
        payment_in_progress.visibility = View.GONE
        bought.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        show_order_or_update_status.isEnabled = false
        show_order_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
    }

    private fun hideProgress() {
        progress_bar.visibility = View.GONE
        show_order_or_update_status.isEnabled = true
        show_order_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }
}
