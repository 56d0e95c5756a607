/*
 * Stand-in for the Kotlin Android Extensions' synthetic view accessors of the layout
 * bonus_welcome_fragment (the compiler plugin is gone from Kotlin): each finds its view by the id of
 * the same name in the fragment's view.
 */
package kotlinx.android.synthetic.main.bonus_welcome_fragment

import android.support.v4.app.Fragment
import android.widget.Button
import android.widget.TextView
import com.my.mail.R

/**
 * Unlike the plugin, which caches views and gives null when the fragment has no view, this stub
 * looks each one up again and throws.
 */
val Fragment.see_discounts_button: Button
    get() = view!!.findViewById(R.id.see_discounts_button)

val Fragment.terms_of_agreement: TextView
    get() = view!!.findViewById(R.id.terms_of_agreement)
