package ru.pelraro.ui.bottomdrawer.model

/** An item the user chose in a bottom drawer. */
data class BottomDrawerItem(val id: Long, val title: String)
