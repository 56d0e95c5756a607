/*
 * Lets callers apply settings to the activity's bottom drawer through a block with the drawer as
 * receiver.
 */
package ru.pelraro.ui

import ru.pelraro.ui.bottomdrawer.BottomDrawer2

/** The activity whose bottom drawer, while it shows, can be set up by others. */
interface BottomDrawerResolver {
    fun configure(block: BottomDrawer2.() -> Unit)
}
