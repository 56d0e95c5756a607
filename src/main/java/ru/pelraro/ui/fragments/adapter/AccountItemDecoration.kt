/*
 * Gives each carousel item horizontal space, and widens the outer padding of the first and last
 * items.
 */
package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View
import com.my.mail.R

/** Spaces the avatars of the accounts carousel apart, and lets the first and the last stop in its middle. */
class AccountItemDecoration(context: Context) : RecyclerView.ItemDecoration() {

    private val space = context.resources.getDimensionPixelSize(R.dimen.account_item_space)
    private val avatarSize = context.resources.getDimensionPixelSize(R.dimen.leeloo_account_avatar_size_active)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // For example, with width 1080, avatar 160 and space 16, edge = max(16, 540 - 80) = 460,
        // so the first avatar spans 460 to 620, centred at 540. With width 0 before layout, edge
        // falls back to space.
        val edge = maxOf(space, parent.width / 2 - avatarSize / 2)
        outRect.set(if (position == 0) edge else space, 0, if (position == state.itemCount - 1) edge else space, 0)
    }
}
