package ru.pelraro.ui.fragments.adapter

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.LinearSnapHelper

/** Stops the accounts carousel with an account in its middle. */
class CarouselSnapHelper(layoutManager: LinearLayoutManager,
                         adapter: AccountsAdapter) : LinearSnapHelper()
