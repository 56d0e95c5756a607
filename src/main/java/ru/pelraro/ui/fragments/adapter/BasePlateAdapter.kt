/*
 * Shows a single plate row driven by the presenter through the PlateView calls: bind and update
 * store the model and redraw, and unbind clears it. Subclasses create the holder and choose the
 * column count. Each action's button hands the presenter back to that action's click handler.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter

/**
 * The row of the plate that the presenter shows, over a list: picture, title, subtitle, and its
 * actions' buttons in rows of the span count. No row while no plate is bound.
 */
abstract class BasePlateAdapter(private val presenter: PlatePresenter) : RecyclerView.Adapter<BasePlateAdapter.Holder>(),
        PlatePresenter.PlateView {

    private var model: PlatePresenter.PlateViewModel? = null

    open class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun getContentView(): View = itemView
    }

    abstract fun onCreateViewHolder(parent: ViewGroup?, context: Context): Holder

    abstract fun getSpanCount(context: Context): Int

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = onCreateViewHolder(parent, parent.context)

    /**
     * A plate that is bound but not visible also gives no row.
     */
    override fun getItemCount() = if (model?.isVisible == true) 1 else 0

    override fun onBindViewHolder(holder: Holder, position: Int) {
        // Returns with the row unfilled when the plate was unbound before binding.
        val model = model ?: return
        val view = holder.getContentView()
        // A null text becomes empty, and the text is parsed as HTML markup.
        view.findViewById<TextView>(R.id.plate_title).text = Html.fromHtml(model.titleText ?: "")
        view.findViewById<TextView>(R.id.plate_subtitle).text = Html.fromHtml(model.subtitleText ?: "")
        bindImage(view.findViewById(R.id.plate_image), model)
        val actions = view.findViewById<GridLayout>(R.id.plate_actions)
        // Holders are reused, so the old buttons are removed before the current actions add
        // theirs.
        actions.removeAllViews()
        actions.columnCount = getSpanCount(view.context)
        // Missing actions are skipped. Example: primary and tertiary only give two buttons; with 2
        // columns, three actions fill one row and one button of the next.
        listOfNotNull(model.primaryAction, model.secondaryAction, model.tertiaryAction).forEach { action ->
            actions.addView(Button(view.context).apply {
                text = action.label
                setOnClickListener { action.clickHandler.onClick(presenter) }
            })
        }
    }

    open fun bindImage(image: ImageView, viewModel: PlatePresenter.PlateViewModel) {
        // Shown unconditionally here; subclasses override this to change that.
        image.visibility = View.VISIBLE
        image.setImageDrawable(viewModel.icon)
    }

    override fun bind(model: PlatePresenter.PlateViewModel) {
        this.model = model
        notifyDataSetChanged()
    }

    override fun update(model: PlatePresenter.PlateViewModel) = bind(model)

    override fun unbind() {
        model = null
        notifyDataSetChanged()
    }
}

/** Whether the plate has a picture to show. */
fun PlatePresenter.PlateViewModel.hasImageInfo() = imageInfo != PlatePresenter.ImageInfo.NONE
