/*
 * Shows a list of bonuses in a RecyclerView, and each row displays a cover photo, a partner logo,
 * the partner name, an expiry date and a discount label. setBonuses replaces the whole backing
 * list. createItemHolder builds each row and attaches a click handler that looks up the bonus by
 * its current adapter position and passes it to the optional OnBonusClickListener. bindItem fills
 * an existing holder from the same list, and Glide loads both images with drawable stubs as
 * fallbacks.
 */
package ru.pelraro.ui.bonus

import android.support.v7.widget.RecyclerView
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.my.mail.R
import ru.pelraro.ui.bonus.model.Bonus
import ru.pelraro.ui.fragments.view.RoundedImageView
import ru.pelraro.utils.SdkUtils
import java.text.SimpleDateFormat
import java.util.Locale

class BonusAdapter(private val listener: OnBonusClickListener? = null) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only setBonuses changes this list, and both binding and click handling index into it by
     * position.
     */
    private val bonuses = mutableListOf<Bonus>()
    /**
     * The date pattern gives day, abbreviated month name and four-digit year, and month names
     * follow the device locale at the time the adapter is created.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.getDefault())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) = bindItem(holder as BonusViewHolder, position)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createItemHolder(parent, viewType)

    fun createItemHolder(parent: ViewGroup, viewType: Int): BonusViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.bonus_list_item, parent, false)
        val holder = BonusViewHolder(view)
        // The position is read at click time instead of being captured at creation, so a recycled
        // holder reports the row it currently shows.
        view.setOnClickListener {
            val position = holder.adapterPosition
            // NO_POSITION comes back while the row is being removed or the data is being reset,
            // and indexing with it would throw.
            if (position != RecyclerView.NO_POSITION) {
                listener?.onBonusClicked(bonuses[position], position)
            }
        }
        return holder
    }

    fun bindItem(holder: BonusViewHolder, position: Int) {
        // The position must be in the range 0 until bonuses.size, which RecyclerView keeps by
        // using getItemCount.
        val bonus = bonuses[position]
        // The stub request is passed as the fallback request of the main one
        Glide.with(holder.itemView)
                .load(bonus.coverPhotoUrl)
                .apply(RequestOptions.centerCropTransform())
                .error(Glide.with(holder.itemView).load(R.drawable.bonus_cover_photo_stub)
                        .apply(RequestOptions.centerCropTransform()))
                .into(holder.coverPhoto)

        // The logo gets no crop transform, and on error it falls back to the avatar stub.
        Glide.with(holder.itemView)
                .load(bonus.partner.logoUrl)
                .error(Glide.with(holder.itemView).load(R.drawable.bonus_avatar_stub))
                .into(holder.companyLogo)


        holder.companyName.text = bonus.partner.name
        // endDate is formatted with the shared pattern and then inserted into the string template.
        holder.expiryDate.text = holder.itemView.context.getString(R.string.bonus_offline_date_to_template, dateFormat.format(bonus.endDate))
        holder.discountLabel.text = holder.itemView.context.getString(R.string.bonus_offline_discount_label_text, bonus.discount)
    }

    override fun getItemCount() = bonuses.size

    /**
     * The caller's elements are copied into the adapter's own list, so later changes to the
     * caller's list do not show up until setBonuses is called again. Every row is then rebound.
     */
    fun setBonuses(data: List<Bonus>) {
        bonuses.clear()
        bonuses.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * The view lookups run once per holder, so the layout must contain all these ids plus
     * container, or findViewById returns null and the non-null properties throw.
     */
    class BonusViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val coverPhoto: ImageView = itemView.findViewById(R.id.cover_photo)
        val companyLogo: RoundedImageView = itemView.findViewById(R.id.company_logo)
        val companyName: TextView = itemView.findViewById(R.id.company_name)
        val expiryDate: TextView = itemView.findViewById(R.id.expiry_date)
        val discountLabel: TextView = itemView.findViewById(R.id.discount_label)

        init {
            companyLogo.makeRound()
            applySelectableBackground()
        }

        /**
         * Resolves the theme's selectable item background to a resource id. It sets that resource
         * as the container's foreground where SdkUtils reports support, and otherwise as its
         * background, which replaces any background the layout gave the container.
         */
        private fun applySelectableBackground() {
            val typedValue = TypedValue()
            itemView.context.theme.resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true)
            val container = itemView.findViewById<ViewGroup>(R.id.container)
            if (SdkUtils.isForegroundSupported()) {
                container.foreground = itemView.context.getDrawable(typedValue.resourceId)
            } else {
                container.setBackgroundResource(typedValue.resourceId)
            }
        }
    }

    /**
     * Receives the clicked bonus together with its adapter position at the moment of the click.
     */
    interface OnBonusClickListener {
        fun onBonusClicked(bonus: Bonus, position: Int)
    }
}
