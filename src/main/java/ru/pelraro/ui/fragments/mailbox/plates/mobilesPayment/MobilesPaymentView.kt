/*
 * Builds the collapsible plate that shows a mobile operator's logo, a balance threshold and a
 * phone number, with an optional pulsing overlay on its refill button. Assigning model binds that
 * data and picks the collapsed or expanded height. Clicks on the header, the refill button and the
 * overlay are all forwarded to presenter. The overlay is created at most once by showPulsar and
 * kept in pulsarView until removePulsarView detaches it and clears the field.
 */
package ru.pelraro.ui.fragments.mailbox.plates.mobilesPayment

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.my.mail.R
import kotlinx.android.synthetic.main.mailview_mobiles_payment_view.view.*
import ru.pelraro.ui.fragments.mailbox.plates.AbstractPlate
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarAnimation
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarCircleView
import ru.pelraro.ui.fragments.tutorial.pulsarView.PulsarStyle
import ru.pelraro.uikit.view.FontTextView
import ru.pelraro.util.log.Level
import ru.pelraro.util.log.LogConfig

@LogConfig(logTag = "MobilesPaymentView", logLevel = Level.D)
class MobilesPaymentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : AbstractPlate(context, attrs, defStyleAttr) {

    /**
     * Must be assigned after construction and before the first tap, because the click listeners
     * set up in init read it and an unset lateinit throws.
     */
    lateinit var presenter: MobilesPaymentView2
    var model: MobilesPaymentViewModel? = null
            set(value) {
                field = value
                // Every non-null assignment rebinds the views; assigning null stores null but
                // leaves the views showing the previous data.
                value?.apply { bindModel(value) }
            }
    /**
     * Holds the overlay while it sits in refill_button_container; null means none is attached, and
     * showPulsar relies on this to avoid adding a second one.
     */
    private var pulsarView: View? = null

    init {
        // The synthetic references used below (header, refill_button, main_content and others)
        // resolve against this inflated tree, so the inflation must come before the listeners are
        // set.
        addView(View.inflate(context, R.layout.mailview_mobiles_payment_view, null))
        header.setOnClickListener { presenter.hidePlate() }
        // The refill button reports false, while the overlay's listener reports true, so the
        // presenter can tell which control started the payment.
        refill_button.setOnClickListener { presenter.setPaymentEnabled(false) }
    }

    override fun getContentView(): ViewGroup {
        return main_content
    }

    override fun getArrowView(): View {
        return arrow_expand_content
    }

    override fun getContainerView(): View {
        return hidden_content_divider
    }

    override fun getAnimatedViews(): Array<FontTextView> {
        return arrayOf(plate_title, phone_number)
    }

    override fun hasContent(): Boolean {
        val contentView = main_content
        // Content counts as present only when the measured content is taller than the collapsed
        // contentHeight, e.g. 300 px against 120 px gives true and 120 against 120 gives false.
        return contentView.height > contentHeight
    }

    fun isPulsarShown(): Boolean {
        // isShown needs the overlay and all its ancestors to be visible; with no overlay the
        // answer is false.
        return pulsarView?.isShown ?: false
    }

    fun showPulsar() {
        // Repeated calls return here, so only one overlay is ever stacked on the button.
        if (pulsarView != null) {
            return
        }
        val pulsarView = PulsarCircleView(context)
        val pulsarColor = ContextCompat.getColor(pulsarView.context, R.color.promo_pulsar_color)
        val colorEffect: PulsarAnimation<PulsarStyle.PulsarRenderable> = PulsarAnimation.PulsarColorEffect(pulsarColor)
        val borderDimen = pulsarView.resources.getDimensionPixelSize(R.dimen.mail_view_plate_pulsar_border)
        val pulsar = PulsarAnimation.PulsarAnimator(colorEffect,
                350L,
                borderDimen)
                .build(0, pulsarView.context)
        // The overlay fills the container and is centred in it, so it covers the whole refill
        // button area.
        val pulsarLayoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
                .apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
        pulsarView.layoutParams = pulsarLayoutParams
        // The overlay removes itself before starting the payment, then passes true to mark that
        // the click came through it.
        pulsarView.setOnClickListener {
            removePulsarView()
            presenter.setPaymentEnabled(true)
        }
        pulsarView.setAnimator(pulsar)
        // Whether it actually pulses is read from a resource boolean, so the overlay can be
        // attached without animating.
        pulsarView.pulsingEnabled =
                pulsarView.context.resources.getBoolean(R.bool.pay_from_letter_plates_promo_should_pulse)
        pulsarView.id = R.id.promo_pulsar_in_button
        this.pulsarView = pulsarView
        refill_button_container.addView(pulsarView)
    }

    fun removePulsarView() {
        pulsarView?.let {
            refill_button_container.removeView(it)
        }
        // Cleared even when nothing was attached, so a later showPulsar always builds a fresh
        // overlay.
        pulsarView = null
    }

    private fun bindModel(model: MobilesPaymentViewModel) {
        Glide.with(logo).load(model.providerLogoUrl).into(logo)
        amount.text = context.getString(R.string.mobiles_payment_view_balance_less_than, model.rechargeThreshold)
        phone_number.text = model.phoneNumber

        // Expanded uses WRAP_CONTENT and turns the arrow a half turn; collapsed clamps the height
        // to contentHeight.
        if (model.showExpanded) {
            main_content.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
            arrow_expand_content.rotation = -180f
        } else {
            main_content.layoutParams.height = contentHeight
        }
        // Editing layoutParams.height in place does not schedule a layout pass on its own, so one
        // is requested here.
        main_content.requestLayout()
    }

}
