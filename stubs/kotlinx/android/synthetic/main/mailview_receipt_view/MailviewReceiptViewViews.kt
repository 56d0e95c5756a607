/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of the layout
 * mailview_receipt_view (the compiler plugin is gone from Kotlin): each finds its view by the id of
 * the same name in the view that holds the layout (the receipt plate).
 */
package kotlinx.android.synthetic.main.mailview_receipt_view

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import com.my.mail.R
import ru.pelraro.uikit.view.FontButton
import ru.pelraro.uikit.view.FontTextView

val View.paid: FontTextView
    get() = findViewById(R.id.paid)

val View.expand_touch_area: View
    get() = findViewById(R.id.expand_touch_area)

val View.payBtn: FontButton
    get() = findViewById(R.id.payBtn)

val View.show_receipt_or_update_status: FontTextView
    get() = findViewById(R.id.show_receipt_or_update_status)

val View.more_about_payment_touch_area: View
    get() = findViewById(R.id.more_about_payment_touch_area)

val View.main_content: LinearLayout
    get() = findViewById(R.id.main_content)

val View.arrow_expand_content: ImageView
    get() = findViewById(R.id.arrow_expand_content)

val View.hidden_content_divider: View
    get() = findViewById(R.id.hidden_content_divider)

val View.period_label: FontTextView
    get() = findViewById(R.id.period_label)

val View.payer_label: FontTextView
    get() = findViewById(R.id.payer_label)

val View.account_label: FontTextView
    get() = findViewById(R.id.account_label)

val View.period: FontTextView
    get() = findViewById(R.id.period)

val View.payer: FontTextView
    get() = findViewById(R.id.payer)

val View.account: FontTextView
    get() = findViewById(R.id.account)

val View.amount_hidden: FontTextView
    get() = findViewById(R.id.amount_hidden)

val View.payment_in_progress: FontTextView
    get() = findViewById(R.id.payment_in_progress)

val View.payBtn_container: RelativeLayout
    get() = findViewById(R.id.payBtn_container)

val View.amount: FontTextView
    get() = findViewById(R.id.amount)

val View.bottom_border: View
    get() = findViewById(R.id.bottom_border)

val View.more_about_payment_or_payment_receipt: FontTextView
    get() = findViewById(R.id.more_about_payment_or_payment_receipt)

val View.progress_bar: ProgressBar
    get() = findViewById(R.id.progress_bar)
