/*
 * Puts the same space on both sides of every item, whatever its position, reading it from
 * resources on each call.
 */
package ru.pelraro.ui.fragments.adapter

import android.graphics.Rect
import android.support.v7.widget.RecyclerView
import android.view.View

/** Spaces the accounts of the drawer's carousel apart. */
class AccountItemDecoration2 : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val space = view.resources.getDimensionPixelSize(com.my.mail.R.dimen.account_item_space)
        outRect.set(space, 0, space, 0)
    }
}
