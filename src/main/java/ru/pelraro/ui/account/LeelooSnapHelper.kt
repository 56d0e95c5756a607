package ru.pelraro.ui.account

import android.support.v7.widget.LinearSnapHelper

/** Stops the accounts carousel with an avatar in its middle. */
class LeelooSnapHelper : LinearSnapHelper()
