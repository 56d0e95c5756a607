/*
 * Binds an endless carousel of login-service logos. The item list is read once from the
 * LogoItemsProvider at construction, and every adapter position is mapped onto it by modulo. Each
 * row shows either the item's drawable at 65% of its intrinsic size or its text. A tap reports the
 * position, service and theme to the UniversalAuthListener.
 */
package ru.pelraro.ui.auth.universal

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.my.mail.R

class LogoAdapter(dataProvider: LogoItemsProvider,
                   val listener: UniversalAuthListener,
                   private val context: Context) : RecyclerView.Adapter<LogoViewHolder>() {

    private val items = dataProvider.logoItems

    override fun onBindViewHolder(holder: LogoViewHolder, position: Int) {
        bindLogo(holder, position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LogoViewHolder {
        return createLogoViewHolder(parent, viewType)
    }

    fun createLogoViewHolder(parent: ViewGroup, viewType: Int): LogoViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.leeloo_logo_item, parent, false)
        return LogoViewHolder(view)
    }

    fun bindLogo(holder: LogoViewHolder, position: Int) {
        // With 4 items, position 9 shows items[1]; an empty list makes the modulo throw
        // ArithmeticException.
        val collectionPosition = position % items.size
        val item = items[collectionPosition]
        when {
            // An icon of -1 means the item has no drawable, so the text branch is used.
            item.icon != -1 -> {
                holder.logoView.visibility = View.VISIBLE
                val logo = ContextCompat.getDrawable(context, item.icon)
                holder.logoView.setImageDrawable(logo)
                holder.logoView.layoutParams = RelativeLayout.LayoutParams(holder.logoView.layoutParams).apply {
                    // logo!! throws if the resource id cannot be resolved to a drawable.
                    height = (0.65 * logo!!.intrinsicHeight).toInt()
                    width = (0.65 * logo.intrinsicWidth).toInt()
                }

                holder.textView.visibility = View.GONE
            }
            else -> {
                holder.logoView.visibility = View.GONE
                holder.textView.text = item.text

                holder.textView.visibility = View.VISIBLE
            }
        }
        holder.rootLayout.setOnClickListener {
            // position is the raw adapter position, which can be far larger than the list, not the
            // index into items.
            listener.onAuthResult(position, item.service, item.theme)
        }
    }

    // Endless carousel: positions wrap around the item list
    override fun getItemCount(): Int {
        return Int.MAX_VALUE
    }
}
