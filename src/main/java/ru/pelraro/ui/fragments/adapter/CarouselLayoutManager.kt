package ru.pelraro.ui.fragments.adapter

import android.content.Context
import android.support.v7.widget.LinearLayoutManager

/** Lays the drawer's accounts out in a row that scrolls sideways. */
class CarouselLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
        LinearLayoutManager(context, orientation, reverseLayout)
