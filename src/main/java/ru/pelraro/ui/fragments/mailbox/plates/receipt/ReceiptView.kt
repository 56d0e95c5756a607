/*
 * Shows a payment plate for a receipt in the mail view and moves it between three payment states.
 * Assigning receiptData binds the model: it fills the texts, hides empty period and payer rows,
 * sets the expanded or collapsed height, and then picks the DEFAULT, AWAITING or SUCCESS state
 * from the model's status. Each state method records paymentStatus, and the click listeners read
 * it to choose which presenter call to make. presenter is lateinit, so it must be assigned before
 * any listener fires. A pulsing promo view can be laid over the pay button and removed again.
 */
package ru.pelraro.ui.fragments.mailbox.plates.receipt

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.support.annotation.StringRes
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout

import com.my.mail.R

import kotlinx.android.synthetic.main.mailview_receipt_view.*
import ru.pelraro.logic.content.MailPaymentsMeta
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate.PlatePaymentStatus
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarAnimation
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.uikit.view.FontTextView

class ReceiptView : AbstractPlate {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, set: AttributeSet?) : this(context, set, 0)

    constructor(context: Context, set: AttributeSet?, defStyle: Int) : super(context, set, defStyle) {
        // The layout must be inflated before any synthetic view below is used, or those lookups
        // find nothing.
        addView(View.inflate(getContext(), R.layout.mailview_receipt_view, null))
        // SRC_IN tints the first compound drawable of paid with the success color, whatever the
        // icon's own color.
        paid.compoundDrawables[0].colorFilter = PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.mail_view_plate_operation_successful_color), PorterDuff.Mode.SRC_IN)

        expand_touch_area.setOnClickListener { presenter.hidePlate() }

        payBtn.setOnClickListener { presenter.setReceiptVisible(false) }

        // The action follows the last state set: DEFAULT calls onReceiptUpdated, and AWAITING
        // shows the spinner before calling onPlateClosed. In SUCCESS the button is GONE and the
        // branch does nothing.
        show_receipt_or_update_status.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onReceiptUpdated()
                PlatePaymentStatus.AWAITING -> {
                    showProgressIndicator()
                    presenter.onPlateClosed()
                }
                else -> Unit
            }
        }

        // In AWAITING the link is hidden, so only DEFAULT and SUCCESS lead to a presenter call.
        more_about_payment_touch_area.setOnClickListener {
            when (paymentStatus) {
                PlatePaymentStatus.DEFAULT -> presenter.onDisappear()
                PlatePaymentStatus.SUCCESS -> presenter.onAppear()
                else -> Unit
            }
        }
    }

    /**
     * Every non-null assignment rebinds at once. Assigning null leaves the previous content on
     * screen.
     */
    var receiptData: ReceiptViewModel? = null
        set(value) {
            field = value
            field?.let { bindReceipt(it) }
        }

    /**
     * This is non-null only while the pulsar is attached to payBtn_container. showPromo checks it
     * so that it never adds a second one.
     */
    private var promoPulsarView: View? = null

    /**
     * It starts as DEFAULT and changes only in the three show*State methods.
     */
    private var paymentStatus: PlatePaymentStatus = PlatePaymentStatus.DEFAULT

    lateinit var presenter: ReceiptView2

    /**
     * True when the measured content is taller than the collapsed height. Before the first layout
     * the height is 0, so this is false.
     */
    override fun hasContent(): Boolean = main_content.height > contentHeight

    override fun getContentView(): ViewGroup = main_content

    override fun getArrowView(): View = arrow_expand_content

    override fun getContainerView(): View = hidden_content_divider

    override fun getAnimatedViews(): Array<FontTextView> = arrayOf(
            period_label,
            payer_label,
            account_label,
            show_receipt_or_update_status,
            period,
            payer,
            account,
            amount_hidden,
            more_about_payment_or_payment_receipt
    )

    /**
     * A null text hides the secondary button. Otherwise the button shows that string resource.
     */
    fun showDefaultState(@StringRes showReceiptButtonText: Int?) {
        // The status is set first because showMoreLink reads it. Here that gives the "more about
        // payment" label.
        paymentStatus = PlatePaymentStatus.DEFAULT
        hideProgressIndicator()
        payBtn.visibility = View.VISIBLE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        if (showReceiptButtonText != null) {
            show_receipt_or_update_status.visibility = View.VISIBLE
            show_receipt_or_update_status.setText(showReceiptButtonText)
        } else {
            show_receipt_or_update_status.visibility = View.GONE
        }
        showMoreLink()
        expandIfVisible()
    }

    /**
     * The pay button and promo go away, the in-progress mark shows, and the secondary button turns
     * into the update-status action.
     */
    fun showAwaitingState() {
        paymentStatus = PlatePaymentStatus.AWAITING
        hideProgressIndicator()
        payBtn.visibility = View.GONE
        removePromo()
        payment_in_progress.visibility = View.VISIBLE
        paid.visibility = View.GONE
        show_receipt_or_update_status.visibility = View.VISIBLE
        show_receipt_or_update_status.setText(R.string.mailview_plate_update_payment_status)
        hideMoreLink()
        expandIfVisible()
    }

    /**
     * hasReceipt decides whether the bottom link appears. Because the status is already SUCCESS,
     * showMoreLink labels it as the payment receipt.
     */
    fun showSuccessState(hasReceipt: Boolean) {
        paymentStatus = PlatePaymentStatus.SUCCESS
        hideProgressIndicator()
        payBtn.visibility = View.GONE
        removePromo()
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.VISIBLE
        show_receipt_or_update_status.visibility = View.GONE
        if (hasReceipt) {
            showMoreLink()
        } else {
            hideMoreLink()
        }
        expandIfVisible()
    }

    /**
     * isShown also requires every ancestor to be visible and attached, so a promo inside a hidden
     * plate reports false.
     */
    val isPromoShown: Boolean
        get() = promoPulsarView?.isShown == true

    /**
     * With no promo attached, this only resets the field to null.
     */
    fun removePromo() {
        promoPulsarView?.let {
            payBtn_container.removeView(it)
        }
        promoPulsarView = null
    }

    private fun bindReceipt(receiptModel: ReceiptViewModel) {
        // The amount is formatted in full here. Only amount_hidden goes through truncate.
        amount.text = String.format(context.getString(R.string.receipt_view_bill_text), receiptModel.amount)
        // A blank value such as "  " hides both the label and the value, not just the value.
        if (receiptModel.period.isNullOrBlank()) {
            period_label.visibility = View.GONE
            period.visibility = View.GONE
        } else {
            period.text = receiptModel.period
            period_label.visibility = View.VISIBLE
            period.visibility = View.VISIBLE
        }

        if (receiptModel.payer.isNullOrBlank()) {
            payer_label.visibility = View.GONE
            payer.visibility = View.GONE
        } else {
            payer.text = receiptModel.payer
            payer_label.visibility = View.VISIBLE
            payer.visibility = View.VISIBLE
        }

        account.text = receiptModel.account
        amount_hidden.text = String.format(context.getString(R.string.receipt_view_amount), truncate(receiptModel.amount))

        // Expanded means wrap content with the arrow turned -180 degrees. Collapsed uses the fixed
        // contentHeight and leaves the arrow's rotation as it was.
        if (receiptModel.showExpanded) {
            main_content.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            arrow_expand_content.rotation = -180.0f
        } else {
            main_content.layoutParams.height = contentHeight
        }

        // Any status other than AWAITING or SUCCESS falls through to the default state.
        when (receiptModel.paymentStatus) {
            MailPaymentsMeta.Status.AWAITING -> showAwaitingState()
            MailPaymentsMeta.Status.SUCCESS -> showSuccessState(receiptModel.hasPaymentReceipt)
            else -> showDefaultState(receiptModel.showReceiptButtonText)
        }
        // This is needed because layoutParams.height was changed in place above.
        main_content.requestLayout()
    }

    fun showPromo() {
        // This early return means repeated calls attach at most one pulsar.
        if (promoPulsarView != null) return

        val promoPulsarView = PulsarCircleView(context)
        val pulsarAnimation = PulsarAnimation.PulsarColorEffect(ContextCompat.getColor(promoPulsarView.context, R.color.promo_pulsar_color))
        // Despite its name, color holds a pixel size read from a dimension resource. It is passed
        // to the animator beside 350.
        val color = promoPulsarView.resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border)
        val pulsarAnimator = PulsarAnimation.PulsarAnimator(pulsarAnimation, 350, color).build(0, promoPulsarView.context)
        val lp = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.addRule(RelativeLayout.CENTER_IN_PARENT)
        promoPulsarView.layoutParams = lp
        // A tap removes the pulsar before asking the presenter to show the receipt, so the promo
        // acts only once.
        promoPulsarView.setOnClickListener {
            removePromo()
            presenter.setReceiptVisible(true)
        }
        promoPulsarView.setAnimator(pulsarAnimator)
        // Whether it pulses comes from a boolean resource, so it can differ between
        // configurations.
        promoPulsarView.pulsingEnabled = promoPulsarView.context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse)
        promoPulsarView.id = R.id.promo_pulsar_in_button
        // The field is set before addView. The local variable shadows it, so this is needed.
        this.promoPulsarView = promoPulsarView
        payBtn_container.addView(promoPulsarView)
    }

    private fun showMoreLink() {
        more_about_payment_or_payment_receipt.visibility = View.VISIBLE
        more_about_payment_touch_area.visibility = View.VISIBLE
        bottom_border.visibility = View.VISIBLE

        // The label depends on paymentStatus, so callers must update the status before calling
        // this.
        when (paymentStatus) {
            PlatePaymentStatus.SUCCESS -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_show_payment_receipt)
            else -> more_about_payment_or_payment_receipt.setText(R.string.mailview_plate_more_about_payment)
        }
    }

    private fun hideMoreLink() {
        more_about_payment_or_payment_receipt.visibility = View.GONE
        more_about_payment_touch_area.visibility = View.GONE
        bottom_border.visibility = View.GONE
    }

    /**
     * This hides all three status indicators and disables the secondary button with a muted color.
     * hideProgressIndicator, which runs at the start of each state method, undoes it.
     */
    private fun showProgressIndicator() {
        payBtn.visibility = View.GONE
        payment_in_progress.visibility = View.GONE
        paid.visibility = View.GONE
        progress_bar.visibility = View.VISIBLE
        show_receipt_or_update_status.isEnabled = false
        show_receipt_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.secondary_text))
    }

    private fun hideProgressIndicator() {
        progress_bar.visibility = View.GONE
        show_receipt_or_update_status.isEnabled = true
        show_receipt_or_update_status.setTextColor(ContextCompat.getColor(context, R.color.contrast_primary))
    }
}
