/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of the layout
 * mailview_mobiles_payment_view (the compiler plugin is gone from Kotlin): each finds its view by
 * the id of the same name under the view it is read from.
 */
package kotlinx.android.synthetic.main.mailview_mobiles_payment_view.view

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.uikit.view.FontTextView

val View.header: View get() = findViewById(R.id.header)
val View.refill_button: View get() = findViewById(R.id.refill_button)
val View.refill_button_container: ViewGroup get() = findViewById(R.id.refill_button_container)
val View.main_content: ViewGroup get() = findViewById(R.id.main_content)
val View.arrow_expand_content: View get() = findViewById(R.id.arrow_expand_content)
val View.hidden_content_divider: View get() = findViewById(R.id.hidden_content_divider)
val View.plate_title: FontTextView get() = findViewById(R.id.plate_title)
val View.phone_number: FontTextView get() = findViewById(R.id.phone_number)
val View.logo: ImageView get() = findViewById(R.id.logo)
val View.amount: TextView get() = findViewById(R.id.amount)
