/*
 * Looks up the logo image, root layout and label views of one logo list item once, when the holder
 * is created.
 */
package ru.pelraro.ui.auth.universal

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.my.mail.R

class LogoViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val logoView: ImageView = view.findViewById(R.id.logo)
    val rootLayout: RelativeLayout = view.findViewById(R.id.root)
    val textView: TextView = view.findViewById(R.id.text_logo)
}
