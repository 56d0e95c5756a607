/*
 * Configures the plate grid on top of BasePlateAdapter: three columns, an image that is hidden
 * when the view model has no image info, and holders whose sheet container is clipped to an
 * outline with rounded top corners.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Outline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.ImageView
import com.my.mail.R
import ru.pelraro.ui.presentation.PlatePresenter
import ru.pelraro.utils.DensityUtils

class PlateAdapter(presenter: PlatePresenter) : BasePlateAdapter(presenter) {

    class PlateViewHolder(itemView: View) : BasePlateAdapter.Holder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup?, context: Context): PlateViewHolder =
            PlateViewHolder(LayoutInflater.from(context).inflate(R.layout.bottom_plate, parent, false)).apply {
                getContentView().findViewById<View>(R.id.sheet_container).run {
                    // Clipping to the outline makes the shared provider's outline actually cut the
                    // container's content.
                    outlineProvider = RoundedOutlineProvider
                    clipToOutline = true
                }
            }

    override fun bindImage(image: ImageView, viewModel: PlatePresenter.PlateViewModel) {
        if (viewModel.hasImageInfo()) {
            super.bindImage(image, viewModel)
        } else {
            image.visibility = View.GONE
        }
    }

    override fun getSpanCount(context: Context): Int {
        return 3
    }

    /**
     * Rounds the top corners only: the outline extends below the view by the corner radius.
     */
    private object RoundedOutlineProvider : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline?) {
            outline?.apply {
                // For example, 12dp at density 2 gives 24px, so a view 300px tall gets a rect from
                // 0 to 324, and the rounded bottom corners lie outside the view.
                val borderRadius = DensityUtils.dpToPx(12, view.context)
                setRoundRect(0, 0, view.width, view.height + borderRadius, borderRadius.toFloat())
            }
        }
    }
}
