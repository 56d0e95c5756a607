/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of the layout
 * mailview_abandoned_cart_view (the compiler plugin is gone from Kotlin) that the abandoned-cart
 * plate reads: each finds its view by the id of the same name under the plate.
 */
package kotlinx.android.synthetic.main.mailview_abandoned_cart_view

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.uikit.view.FontTextView

val View.main_content: ViewGroup get() = findViewById(R.id.main_content)
val View.details_touch_area: View get() = findViewById(R.id.details_touch_area)
val View.arrow_expand_content: View get() = findViewById(R.id.arrow_expand_content)
val View.hidden_content_divider: View get() = findViewById(R.id.hidden_content_divider)
val View.description_with_amount: TextView get() = findViewById(R.id.description_with_amount)
val View.description_hidden: FontTextView get() = findViewById(R.id.description_hidden)
val View.amount_hidden: FontTextView get() = findViewById(R.id.amount_hidden)
val View.buy_button_container: ViewGroup get() = findViewById(R.id.buy_button_container)
val View.buyButton: View get() = findViewById(R.id.buyButton)
val View.payment_in_progress: View get() = findViewById(R.id.payment_in_progress)
val View.bought: TextView get() = findViewById(R.id.bought)
val View.progress_bar: View get() = findViewById(R.id.progress_bar)
val View.show_order_or_update_status: FontTextView get() = findViewById(R.id.show_order_or_update_status)
val View.more_about_payment_touch_area: View get() = findViewById(R.id.more_about_payment_touch_area)
val View.more_about_payment_or_payment_receipt: FontTextView get() = findViewById(R.id.more_about_payment_or_payment_receipt)
val View.bottom_border: View get() = findViewById(R.id.bottom_border)
